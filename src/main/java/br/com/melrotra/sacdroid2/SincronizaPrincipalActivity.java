/*
 * Runs a synchronization round, then checks for and installs app updates. When a connection
 * exists, onCreate deletes any earlier downloaded APK and starts SincronizaActivity for a result.
 * A result code of 1 carries ok, erro and fechar back; Totais shows the summary and ChecaVersao
 * runs on a background thread. ChecaVersao reads the vendor status, asks the server for a newer
 * version and, if one is allowed, starts InstallActivity. A RESULT_OK reply then runs Processo,
 * which downloads the APK into APP_DIR and hands it to the package installer. The PRI_ fields hold
 * the state these steps share.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class SincronizaPrincipalActivity extends Activity {

	private Processo processo;

	private static final int BUFFER_SIZE = 4096;
	/**
	 * The APK path is APP_DIR plus PRI_NomeDoApp plus ".apk". onCreate deletes this file, and
	 * DownloadToURL and InstallPackage write and open the same path.
	 */
	private final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download" + File.separator;
	/**
	 * SincronizaActivity and InstallActivity are both started with this code, so onActivityResult
	 * tells them apart only by result code.
	 */
	static final int REQ_CODE = 1;

	private TextView lbStatus;
	private TextView lbTempo;
	private TextView lbErro;
	private TextView lbAviso;
	private TableRow trErro;
	private TableRow trAviso;
	private TextView lbEmpresa;
	private TextView lbVendedor;
	private TextView lbPraca;
	private TextView lbAnoSemCob;

	private String PRI_Fim = "";
	private String PRI_Inicio = "";
	private String PRI_Erro = "";
	private String PRI_Fechar = "";
	/**
	 * Set from SincronizaActivity's result, possibly overridden by the LOGS table, and returned in
	 * the Bundle when the screen closes.
	 */
	private boolean PRI_OK = false;
	/**
	 * Set true only by DownloadToURL after its copy loop finishes; onPostExecute installs only
	 * when it is true.
	 */
	private boolean PRI_Update = false;
	private String PRI_Versao = "";
	private String PRI_NewVersao = "";
	private String PRI_Servidor = "";
	/**
	 * Holds the text after the dash in the server's version reply; "FECHADO" limits updates to
	 * vendors whose status is FECHADO or empty.
	 */
	private String PRI_Quando = "";
	private String PRI_StatusVend = "";
	private String PRI_NomeDoApp = "";
	ParametrosSingleton mParametros;

	DBHelper helper;

	public SincronizaPrincipalActivity(){
		mParametros = ParametrosSingleton.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sincroniza_principal);
		helper = DBHelper.getInstance(mParametros.getMyContext());
		helper.openDataBase();

		// Passed on unchanged to SincronizaActivity and returned to the caller on exit, where
		// "sim" selects result code 5.
		PRI_Fechar = getIntent().getStringExtra("fechar");

		lbStatus = findViewById(R.id.lbStatus);
		lbTempo = findViewById(R.id.lbTempo);
		lbErro = findViewById(R.id.lbErro);
		lbAviso = findViewById(R.id.lbAviso);

		trErro = findViewById(R.id.trErro);
		trAviso = findViewById(R.id.trAviso);

		// The error and advice rows stay hidden until Totais finds an error.
		trErro.setVisibility(View.GONE);
		trAviso.setVisibility(View.GONE);

		lbEmpresa = findViewById(R.id.lbEmpresa);
		lbVendedor = findViewById(R.id.lbVendedor);
		lbPraca = findViewById(R.id.lbPraca);
		lbAnoSemCob = findViewById(R.id.lbAnoSemCob);

		lbStatus.setText("Status: ");
		lbTempo.setText("Início e Fim: ");
		lbErro.setText("");
		lbAviso.setText("");

		//-----------------------------------------------------------------------
		//VERSAO
		setTitle(getTitle() + " " + mParametros.getMyVersao().substring(7, mParametros.getMyVersao().length()));
		//-----------------------------------------------------------------------

		boolean CONECTADO =Funcoes.VerificaConexao(getBaseContext());
		// Without a connection only the alert is shown: no sync starts and processo stays null.
		if (!CONECTADO){
			MsgAlerta("Atenção","Verifique sua conexão com a internet desligando e ligando o Wifi/3G!");
			return;
		} else {
			// Start time that Totais pairs with PRI_Fim to compute the elapsed time through
			// Funcoes.DiferencaHoras.
			PRI_Inicio = Funcoes.DataHoraAtualCompleta();
			getParametros();
			//-----------------------------------------------------------------------
			//REMOVE FILE.APK
			File file = new File(APP_DIR + PRI_NomeDoApp  + ".apk");
			// Clears any APK left from an earlier update before this round begins.
			if(file.exists()) {
				file.delete();
			}
			//-----------------------------------------------------------------------
			//SINCRONISMO
			Intent intent = new Intent(this.getBaseContext(),SincronizaActivity.class);
			intent.putExtra("fechar", PRI_Fechar); //repasse
			startActivityForResult(intent,REQ_CODE);
			// Processo is only built here; onActivityResult executes it when a child activity
			// returns RESULT_OK.
			processo = new Processo(this);
		}

	}

	public void getParametros(){
		lbEmpresa.setText("Empresa: "+ mParametros.getMyEmpresa());
		lbVendedor.setText("Vendedor: "+ mParametros.getMyVendedor());
		lbPraca.setText("Praça: "+ mParametros.getMyPraca() + " - "+mParametros.getMyNomePraca());
		lbAnoSemCob.setText("Sem Cob: "+ mParametros.getMyAnoSemCob());
		PRI_Servidor = mParametros.getMyServidor();
		PRI_Versao = mParametros.getMyVersao();
		// Keeps characters 7 to 10 of the version string, trimmed, so an 11-character string
		// yields its last four; a shorter string makes substring throw
		// StringIndexOutOfBoundsException.
		PRI_Versao  = PRI_Versao.substring(7,11).trim();
		//-----------------------------------------------------------------------
		//NOME DO APP
		PRI_NomeDoApp = Funcoes.AppName(this);
	}

	public void MsgAlerta(String Titulo,String Msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(Titulo);
		dialog.setMessage(Msg);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setNeutralButton("OK", null);
		dialog.show();
	}

	public void Sair_Click(View v){
		Bundle gBundle = new Bundle();
		gBundle.putBoolean("ok", PRI_OK);
		gBundle.putString("erro", PRI_Erro);
		gBundle.putString("fechar", PRI_Fechar);
		Intent mIntent = new Intent();
		mIntent.putExtras(gBundle);
		// Result code 5 is returned when the caller asked to close ("sim") and 1 otherwise; the
		// Bundle carries ok, erro and fechar in both cases.
		if (PRI_Fechar.equals("sim")){
			setResult(5, mIntent);
		} else {
			setResult(1, mIntent);
		}
		onDestroy();
		finish();
	}

	@Override
	public void onBackPressed() {
		Bundle gBundle = new Bundle();
		gBundle.putBoolean("ok", PRI_OK);
		gBundle.putString("erro", PRI_Erro);
		gBundle.putString("fechar", PRI_Fechar);
		Intent mIntent = new Intent();
		mIntent.putExtras(gBundle);
		// Back returns the same Bundle and result codes as Sair_Click.
		if (PRI_Fechar.equals("sim")){
			setResult(5, mIntent);
		} else {
			setResult(1, mIntent);
		}
		onDestroy();
		finish();
	}

	public void Totais(){
		// End time, paired with PRI_Inicio for the elapsed-time label.
		PRI_Fim = Funcoes.DataHoraAtualCompleta();
		if (PRI_OK){
			lbStatus.setText("Status-> Sincronização Concluída");
		} else {
			lbStatus.setText("Status-> Sincronização não concluída");
		}
		lbErro.setText(PRI_Erro);
		if (!PRI_Erro.equals("")){
			trErro.setVisibility(View.VISIBLE);
		}

		if (!PRI_Erro.equals("")){
			// These three codes get extra advice to restart the connection; the test compares the
			// first seven characters of PRI_Erro.
			if (PRI_Erro.substring(0, 7).equals("ERRO004") || PRI_Erro.substring(0, 7).equals("ERRO010") || PRI_Erro.substring(0, 7).equals("ERRO011")){
				trErro.setVisibility(View.VISIBLE);
				lbAviso.setText("Deslique e ligue o Wifi/3G do seu Tablet/Smartphone e sincronize novamente. Caso ainda não funcione tente reiniciando o seu aparelho!");
				trAviso.setVisibility(View.VISIBLE);
			}
		}

		String tempo = Funcoes.DiferencaHoras(PRI_Inicio, PRI_Fim); 
		lbTempo.setText("Tempo: "+tempo);

		//FONTE DO TEXTO
		WindowManager w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		int largura = d.getWidth();
		// On displays at least 800 pixels wide the labels switch to the medium text appearance,
		// with the status in white and the time in black.
		if (largura >= 800) {
			lbStatus.setTextAppearance(lbStatus.getContext(), android.R.style.TextAppearance_Medium);
			lbStatus.setTextColor(Color.parseColor("#FFFFFF"));
			lbErro.setTextAppearance(lbErro.getContext(), android.R.style.TextAppearance_Medium);
			lbTempo.setTextAppearance(lbTempo.getContext(), android.R.style.TextAppearance_Medium);
			lbTempo.setTextColor(Color.parseColor("#000000"));
		}

	}

	/**
	 * Runs on a background thread, so the database and network work below stays off the UI thread.
	 * Both outputs are cleared first, so a failed check leaves PRI_NewVersao empty and no update
	 * is offered.
	 */
	private void ChecaVersao(){
		PRI_NewVersao = "";
		PRI_StatusVend = "";
		// -----------------------------------------------------------------------------------
		// STATUS DO VENDEDOR
		StatusdoVendedor();
		// -----------------------------------------------------------------------------------
		//VERIFICA VERSÃO
		VerificaVersao();
		// -----------------------------------------------------------------------------------
		//FECHADO: SÓ ATUALIZA COM O VENDEDOR FECHADO
		if ( PRI_Quando.equals("FECHADO") ){
			// When the server marks the update "FECHADO", it is offered only if the vendor status
			// is FECHADO or empty; any other status offers nothing.
			if ( PRI_StatusVend.equals("FECHADO")  || PRI_StatusVend.equals("")) {
				if (!PRI_NewVersao.equals("")) {
					NovaVersao();
				}
			}
		} else {
			// Any other PRI_Quando, including an empty one, offers every non-empty new version.
			if (!PRI_NewVersao.equals("")) {
				NovaVersao();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent dados) {
		super.onActivityResult(requestCode, resultCode, dados);
		// A RESULT_OK reply starts the download; doInBackground ignores the three integer
		// parameters.
		if (resultCode == RESULT_OK) processo.execute(0, 0, 0);
		// Code 1 carries the sync outcome from SincronizaActivity in its extras.
		if (resultCode == 1) {
			if (dados != null) {
				Bundle extra = dados.getExtras();
				PRI_Erro = extra.getString("erro");
				PRI_OK = extra.getBoolean("ok", false);
				PRI_Fechar = extra.getString("fechar");
				if (PRI_OK){
					// When the LOGS table exists, its STATUS column overrides the ok flag the
					// child returned.
					if (TabelaExiste("LOGS")){
						Log();
					}
					Totais();
					//VERIFICA NOVA VERSAO
					AsyncTask.execute(new Runnable() { public void run() { ChecaVersao(); } });
				} else {
					Totais();
					//VERIFICA NOVA VERSAO
					AsyncTask.execute(new Runnable() { public void run() { ChecaVersao(); } });
				}
			}
		}
	}

	/**
	 * Looks the name up in sqlite_master and returns true when a matching row has a non-empty
	 * name, false when no row matches.
	 */
	public boolean TabelaExiste(String TABELA){
		boolean existe = false;
		String Sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=? ";
		Cursor cursor = helper.rawQuery(Sql, new String[]{TABELA});
		if(null != cursor && cursor.moveToFirst()) {
			do {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (!name.equals("")){
					existe = true;
				} else{ 
					existe = false;
				}
			} while(cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		return existe;
	}

	public void Log(){
		String Sql = "SELECT * FROM LOGS LIMIT 1 ";
		Cursor cursor = helper.rawQuery(Sql, null);
		// With LIMIT 1 only the first row is read; PRI_OK becomes true only when its STATUS is
		// exactly "ok".
		if(cursor.moveToFirst()) {
			do {
				PRI_OK = cursor.getString(cursor.getColumnIndex("STATUS")).equals("ok");
			}  while(cursor.moveToNext());
		}
		cursor.close();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads STATUS from the first VENDEDORES row; with no row PRI_StatusVend stays empty, which
	 * ChecaVersao treats like FECHADO.
	 */
	public void StatusdoVendedor(){
		String Sql = "SELECT STATUS FROM VENDEDORES LIMIT 1";
		Cursor cursor = helper.rawQuery(Sql, null);
		if(cursor != null){
			if(cursor.moveToFirst()) {
				do {
					PRI_StatusVend = cursor.getString(cursor.getColumnIndex("STATUS"));		

				}  while(cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Requests checa_versao.php with the current PRI_Versao and reads one line. It returns "" when
	 * there is no connection, when the URL fails Funcoes.isValidURL or when any exception occurs,
	 * and those paths leave PRI_NewVersao as ChecaVersao set it.
	 */
	public String VerificaVersao(){
		HttpURLConnection httpConnection = null;
		URL url = null;
		try {
			String vs=Funcoes.VersaoAPI();
			// Unless Funcoes.VersaoAPI() returns "8", the thread policy is relaxed so StrictMode
			// does not flag the network call on this thread.
			if (!vs.equals("8")){
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			}
			boolean CONECTADO =Funcoes.VerificaConexao(getBaseContext());
			if (CONECTADO){
				StringBuilder urlVersao = new StringBuilder();
				urlVersao.append(PRI_Servidor+"/checa_versao.php?versao="+PRI_Versao);
				if (!Funcoes.isValidURL(urlVersao.toString())) {
					return "";
				}
				url = new URL(urlVersao.toString());
				httpConnection = (HttpURLConnection) url.openConnection();
				int iTimeOutInMs = 120000;
				httpConnection.setConnectTimeout(iTimeOutInMs);

				InputStreamReader isr = new InputStreamReader(httpConnection.getInputStream());

				BufferedReader buffer = new BufferedReader(isr);

				String lineaTexto = buffer.readLine();
				buffer.close();
				httpConnection.disconnect();

				// A reply of "2.0-FECHADO" gives PRI_NewVersao "2.0" and PRI_Quando "FECHADO". A
				// reply with no dash, or one that starts with a dash, becomes the new version in
				// full with PRI_Quando empty.
				if ((lineaTexto == null) || lineaTexto.equals("")){
					PRI_NewVersao = "";
				} else{
					if (lineaTexto.indexOf("-") > 0 ){
						try {
							PRI_NewVersao = lineaTexto.substring(0, lineaTexto.indexOf("-"));
							PRI_Quando = lineaTexto.substring(lineaTexto.indexOf("-") + 1, lineaTexto.length());
						} catch (Exception e){
							PRI_NewVersao = "";
							PRI_Quando = "";
						}
					} else {
						PRI_NewVersao = lineaTexto;
						PRI_Quando = "";
					}
				}
				return PRI_NewVersao;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public void NovaVersao(){
		Intent intent = new Intent(this.getBaseContext(), InstallActivity.class);
		intent.putExtra("versao_atual", PRI_Versao); 
		intent.putExtra("versao_nova", PRI_NewVersao);
		// ChecaVersao runs off the UI thread, so the activity start is posted to the UI thread
		// with runOnUiThread.
		runOnUiThread(new Runnable() { public void run() { startActivityForResult(intent, REQ_CODE); } });
	}

	//--------------------------------------------------------------
	//DOWNLOAD APP
	public class Processo extends AsyncTask<Integer, String, Integer> {

		/**
		 * Context the progress dialog is built on.
		 */
		private Context context;
		private ProgressDialog pDialog;

		/**
		 * Construtor.
		 *
		 * @param context Contexto para o diálogo de progresso
		 */
		public Processo( Context context ) {
			this.context = context;
		}
		/**
		 * Inicializa a Progress Bar
		 */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is showing before any
			// progress messages arrive.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Aguarde...");
			pDialog.show();
		}


		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				publishProgress("Aguarde\nPreparando Download...");
				// Reset so that install is enabled only by a DownloadToURL call in this run.
				PRI_Update = false;
				DownloadToURL( PRI_Servidor+"/update/"+PRI_NomeDoApp+".apk", APP_DIR);
				publishProgress("Aguarde\nFinalizando Download...");
			} catch (Exception e) {
				PRI_Update = false;
			} 
			// onPostExecute ignores this value and decides by PRI_Update instead.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pDialog!=null) pDialog.dismiss();
			// Install only after DownloadToURL has set PRI_Update.
			if(PRI_Update){
				InstallPackage();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {		
			// Shows the text passed to publishProgress in doInBackground.
			pDialog.setMessage(values[0]);
		}

		public boolean DownloadToURL(String urlArquivo, String localArquivoSaida) throws IOException {
			boolean sucesso = true;
			try {
				URL url = new URL(urlArquivo);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				int iTimeOutInMs = 120000;
				urlConnection.setConnectTimeout(iTimeOutInMs);
				// A response other than 200 writes no file and clears PRI_Update.
				int responseCode = urlConnection.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK){
					String nomeAPK = PRI_NomeDoApp  + ".apk";
					InputStream inputStream = urlConnection.getInputStream();
					FileOutputStream outputStream = new FileOutputStream(localArquivoSaida + nomeAPK);
					int bytesRead = -1;
					byte[] buffer = new byte[BUFFER_SIZE];
					// Copies the body in BUFFER_SIZE chunks of 4096 bytes until read returns -1.
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
					outputStream.close();
					inputStream.close();
					urlConnection.disconnect();
					// The loop exits normally only with bytesRead at -1, so this test reaches the
					// else branch and marks the download usable.
					if (bytesRead >= 0) {
						sucesso = false;
						PRI_Update = false;
					} else {
						sucesso = true;
						PRI_Update = true;
					}
				} else{
					sucesso = false; //PROBLEMAS COM O SERVIDOR
					urlConnection.disconnect();
					PRI_Update = false;
				}
			} catch (SocketTimeoutException e) {
				// Only timeouts are caught here; other IOExceptions go to doInBackground, which
				// also clears PRI_Update.
				sucesso = false;
				PRI_Update = false;
			}
			return sucesso;
		}

		private  void InstallPackage() {
			String vs=Funcoes.VersaoAPI();
			if (!vs.equals("8")){
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			}
			String nomeAPK = PRI_NomeDoApp + ".apk";
			String caminho = APP_DIR+nomeAPK;
			// From API 24 the installer gets a FileProvider content URI with read permission
			// granted, and older versions get a plain file URI with the APK MIME type; the
			// activity finishes after the launch in both cases.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				final Uri caminhoURI = FileProvider.getUriForFile(SincronizaPrincipalActivity.this, "br.com.melrotra.sacdroid2.fileprovider", new File(caminho));

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(caminhoURI);
				startActivity(intent);
				SincronizaPrincipalActivity.this.finish();
			} else {
				Uri caminhoURI = Uri.fromFile(new File(APP_DIR, nomeAPK));

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(caminhoURI, "application/vnd.android.package-archive");
				startActivity(intent);
				SincronizaPrincipalActivity.this.finish();
			}
		}

	}

}
