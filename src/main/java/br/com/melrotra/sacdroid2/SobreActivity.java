/*
 * Shows an information screen with the vendor, app version, last sync, screen size, Android
 * release and a device identifier. onCreate measures the default display and binds the labels,
 * then getParametros fills the rest from ParametrosSingleton and Funcoes.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class SobreActivity extends Activity {

	private TextView lbVendedor;
	private TextView lbPraca;
	private TextView lbAnoSemPed;
	private TextView lbAnoSemCob;
	private TextView lbVersao;
	private TextView lbTela;
	private TextView lbAndroid;
	private TextView lbSerie;
	private TextView lbSincronismo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre);
		WindowManager w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		// Raw pixel size of the default display, shown as height and then width.
		int altura = d.getHeight();
		int largura = d.getWidth();

		lbVendedor = findViewById(R.id.lbVendedor);
		lbPraca = findViewById(R.id.lbPraca);
		lbAnoSemPed = findViewById(R.id.lbAnoSemPed);
		lbAnoSemCob = findViewById(R.id.lbAnoSemCob);
		lbVersao = findViewById(R.id.lbVersao);
		lbTela = findViewById(R.id.lbTela);
		lbAndroid = findViewById(R.id.lbAndroid);
		lbSerie = findViewById(R.id.lbSerie);
		lbSincronismo = findViewById(R.id.lbSincronismo);

		lbTela.setText("Altura: "+altura+" | Largura: "+largura);

		// Must run after every findViewById above, because it writes to those labels.
		getParametros();
	}

	public void Sair_Click(View v){
		onDestroy();
		finish();
	}

	public void getParametros(){
		ParametrosSingleton mParametros = ParametrosSingleton.getInstance();
		lbVendedor.setText(mParametros.getMyNomeVendedor());
		lbPraca.setText("Praça: "+ mParametros.getMyPraca());
		lbAnoSemPed.setText("Ano/Sem Ped.: "+ mParametros.getMyAnoSemPed());
		lbAnoSemCob.setText("Ano/Sem Cob.: "+ mParametros.getMyAnoSemCob());
		lbVersao.setText(mParametros.getMyVersao());
		lbSincronismo.setText("Últ.Sincronismo: "+ Funcoes.ExibirData(mParametros.getMyDataSinc())+" "+mParametros.getMyHoraSinc());

		String Android = "";
		// Maps known API levels to release names; any other level, including 20, falls to the
		// default, so level 31 shows "Android 31".
		switch (android.os.Build.VERSION.SDK_INT) {
			case 16: Android = "Android 4.1"; break;
			case 17: Android = "Android 4.2"; break;
			case 18: Android = "Android 4.3"; break;
			case 19: Android = "Android 4.4"; break;
			case 21: Android = "Android 5.0"; break;
			case 22: Android = "Android 5.1"; break;
			case 23: Android = "Android 6.0"; break;
			case 24: Android = "Android 7.0"; break;
			case 25: Android = "Android 7.1"; break;
			case 26: Android = "Android 8.0"; break;
			case 27: Android = "Android 8.1"; break;
			case 28: Android = "Android 9.0"; break;
			case 29: Android = "Android 10"; break;
			case 30: Android = "Android 11"; break;
			default: Android = "Android "+android.os.Build.VERSION.SDK_INT;
		}
		lbAndroid.setText("SO: "+ Android);

		//------------------------------------------
		//permite acesso à rede na thread principal
		//------------------------------------------
		String vs=Funcoes.VersaoAPI();
		// The policy is relaxed only when Funcoes.VersaoAPI() is not "8", and the lookup below
		// then runs on the main thread.
		if (!vs.equals("8")){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Stays empty if Funcoes.getMacAddr throws, so the label then shows "NS: " with nothing
		// after it.
		String macAddress="";
		try {
			macAddress=Funcoes.getMacAddr(this);
		} catch (Exception e) {
		}

		lbSerie.setText("NS: "+ macAddress);

	}


}
