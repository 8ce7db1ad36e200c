/*
 * Shows a PIX QR code for collecting an order's amount. onCreate reads the order number and amount
 * from the launching Intent, and the company's PIX key type and key from ParametrosSingleton. It
 * starts the Processo task only when both the type and the key are non-empty and a connection is
 * available. That task asks the PIX server for the payment string and a base64 PNG, then decodes
 * the image. Results come back through the activity fields Pri_Codigo, Pri_Imagem and Pri_bmp,
 * which the background thread writes and onPostExecute reads on the UI thread.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PixActivity extends Activity  {
	private ImageView imageView;
	private Processo processo;
	private Button btnCopiar;
	private TextView txtCode, txtPix;
	private String PRI_Pedido = "";
	private double PRI_vldeposito = 0;
	private String PRI_Vendedor = "";
	private String PRI_NomeDaEmpresa = "";
	private String PRI_Praca = "";
	private String PRI_TipoPix = "";
	private String PRI_ChavePix = "";
	/**
	 * Filled by QrImagem on the background thread; it stays null if the request or the decoding
	 * failed, and then nothing is shown.
	 */
	private Bitmap Pri_bmp = null;
	/**
	 * Payment string returned by the server; it is reset to empty on any request failure, which
	 * also makes doInBackground skip image decoding.
	 */
	private String Pri_Codigo = "";
	private String Pri_Imagem = "";
	private ParametrosSingleton mParametros = ParametrosSingleton.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pix);
		
		Intent it = getIntent();
		PRI_Pedido = it.getStringExtra("pedido");
		// Defaults to 0 when the caller passes no amount; both the title and the server request
		// use this value.
		PRI_vldeposito = it.getDoubleExtra("vldeposito", 0);
		setTitle("VL. RECEBER: "+ Funcoes.FormataDouble(PRI_vldeposito));

		// Must run before the check below, since it loads the PIX type and key that decide whether
		// a request is made at all.
		getParametros();
		Componentes();
	
		if(!PRI_TipoPix.equals("") && !PRI_ChavePix.equals("") ){
			// Without a connection the task is never started, so the screen stays without a code,
			// an image or a copy button.
			if(!Funcoes.VerificaConexao(getBaseContext())){
				Toast.makeText(getBaseContext(), "Verifique sua conexão com a internet desligando e ligando o Wifi/3g!", Toast.LENGTH_LONG).show();
				return;
			}
			txtPix.setText(PRI_TipoPix.toUpperCase() + ": " + PRI_ChavePix);
			processo = new Processo(this);
			processo.execute(0,0,0);
		}else
			Toast.makeText(getBaseContext(), "Empresa sem Chave PIX Cadastrada!", Toast.LENGTH_LONG).show();
	}

	public void Componentes(){
		imageView = findViewById(R.id.imageView1);
		btnCopiar = findViewById(R.id.btnCopiar);
		txtCode = findViewById(R.id.txtCode);
		txtPix = findViewById(R.id.txtPix);
		txtCode.setTypeface(Typeface.DEFAULT_BOLD); 
		btnCopiar.setTypeface(Typeface.DEFAULT_BOLD);
		txtPix.setText("");
		btnCopiar.setVisibility(View.GONE);
	}
  
	public void getParametros(){
		PRI_Vendedor	   = mParametros.getMyVendedor();
		PRI_NomeDaEmpresa  = mParametros.getMyNomeEmpresa();
		PRI_Praca 		   = mParametros.getMyPraca();
		PRI_TipoPix	   	   = mParametros.getMyTipoPix();
		PRI_ChavePix       = mParametros.getMyChavePix();
	}
	
	/**
	 * Copies the displayed payment string, not the PIX key, because it reads txtCode, which is
	 * filled only after a successful request.
	 */
	public void Copiar_Click(View v){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("simple text",txtCode.getText().toString());
		//Chamada do método para colocar o texto (label + clip) no clipboard principal
		clipboard.setPrimaryClip(clip);
   	 	
		Toast.makeText(getApplicationContext(),"Chave Copiada.", Toast.LENGTH_LONG).show(); 
	}
	
	public void Sair_Click(View v){
		Intent intent = new Intent();
       	intent.putExtra("gravar", "NAO");
       	intent.putExtra("historico", "NAO");
       	// The caller receives RESULT_CANCELED with both the "gravar" and "historico" extras set to
       	// "NAO".
       	setResult(RESULT_CANCELED, intent);
		finish();
		onDestroy();
	}
	
	/**
	 * Runs the server request off the UI thread, with a non-cancelable progress dialog shown from
	 * onPreExecute until onPostExecute dismisses it.
	 */
	public class Processo extends AsyncTask<Integer, String, Integer> {
		private ProgressDialog progress;
		private Context context;
	 
		public Processo(Context context) {
			this.context = context;
		}
	 
		@Override
   	    protected void onPreExecute() {
   	    	progress = new ProgressDialog(this.context);
   	    	progress.setMessage("Aguarde\nIniciando Processo...");
   	    	progress.setCancelable(false);
   		    progress.show();
   	    }
		
		@Override
		protected Integer doInBackground(Integer... params) {
			try{
				// Goes through onProgressUpdate to change the dialog text before the blocking
				// request starts.
				publishProgress("Aguarde\nGerando QRCode...");
				QrCode();
				// An empty code means QrCode failed, so there is no image to decode.
				if(!Pri_Codigo.equals("")){
					QrImagem();
				}
			}catch(Exception e) {
			   Log.d("Atenção", e.getMessage());
			}catch(Throwable e) {
				e.printStackTrace();
			}
			// The returned value is not used; onPostExecute decides what to show from the shared
			// fields.
			return 1;
		}
	 
		@Override
		protected void onPostExecute(Integer result) {
			if (progress != null) {
				progress.dismiss();
			}
			// Both a bitmap and a code are required; otherwise the screen stays as Componentes
			// left it, with the copy button hidden.
			if(Pri_bmp != null ){
				if(!Pri_Codigo.equals("")){
					txtCode.setText(Pri_Codigo);
					imageView.setImageBitmap(Pri_bmp);
					btnCopiar.setVisibility(View.VISIBLE);
				}
			}
		}
	 
		@Override
		protected void onProgressUpdate(String... values) {
			progress.setMessage(values[0]);
		}
		
		/**
		 * Builds a POST to the configured PIX server with everything in the query string. The key,
		 * name and note are URL-encoded, while the type and amount are appended as they are. The
		 * amount comes from String.valueOf(double), so 150.5 becomes "150.5", and a type of
		 * "Telefone" is lowercased and sent as "celular". Only the first response line is read, so
		 * the JSON must arrive on one line; its qrstring and qrbase64 fields fill Pri_Codigo and
		 * Pri_Imagem.
		 */
		private void QrCode(){
			try { 
					String nome 	= PRI_NomeDaEmpresa;
					String valor 	= String.valueOf(PRI_vldeposito);
					String chavepix = PRI_ChavePix;
					String tipopix 	= PRI_TipoPix.toLowerCase();
					String obs 		= "Pedido: "+ PRI_Pedido;
					
					if(tipopix.equals("telefone")){
						tipopix = "celular";
					}
			
					String url = mParametros.getMyServidorPix() + "?chave="+ URLEncoder.encode(chavepix, "UTF-8") +"&tipo="+ tipopix +"&nome="+ URLEncoder.encode(nome, "UTF-8") +"&valor="+ valor +"&info="+ URLEncoder.encode(obs, "UTF-8");
				
					URL obj = new URL(url);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			
					con.setRequestMethod("POST");
					con.setDoInput(true);
			        con.setDoOutput(true);
			        // 120000 ms, that is two minutes, to establish the connection.
			        con.setConnectTimeout(120000);
			        
			        // Getting the input stream sends the request; an HTTP error status throws here
			        // and ends in the catch below.
			        InputStream in = con.getInputStream();
			        
			        InputStreamReader is = new InputStreamReader(in);
			        BufferedReader br=new BufferedReader(is);
			        
			        String read = br.readLine();
			        br.close();
			        con.disconnect();
			        
			        JSONObject jsonObject = (JSONObject) new JSONTokener(read).nextValue();
			    	
			        Pri_Codigo = jsonObject.getString("qrstring");
				    Pri_Imagem = jsonObject.getString("qrbase64");
				    // Drops the data-URI prefix so Base64.decode receives only the encoded bytes.
				    Pri_Imagem = Pri_Imagem.replace("data:image/png;base64,", "");

			}catch (Exception e) {
				// Any failure, including a missing JSON field, clears both values, so
				// doInBackground skips decoding.
				Pri_Codigo = "";
				Pri_Imagem = "";
				Log.d("Atenção", e.getMessage());
			}
		}
		
		/**
		 * Decodes the base64 PNG into Pri_bmp; BitmapFactory returns null for bytes it cannot
		 * decode, which keeps the result hidden.
		 */
		private void QrImagem(){
			try{
				byte[] imageAsBytes = Base64.decode(Pri_Imagem, Base64.DEFAULT);
				Pri_bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
			}catch(Exception e) {
				Log.d("Atenção", e.getMessage());
			}
		}
	}
}
