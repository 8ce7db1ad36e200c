/*
 * On open, pulls SQL from the server and applies it to the local database on a background task,
 * showing a non-cancelable progress dialog. Sincroniza downloads one command per line, then runs
 * them all plus a sync timestamp update in one transaction. Its outcome is recorded in PRI_OK and
 * PRI_Erro. onPostExecute returns these with the caller's "fechar" extra under result code 1 and
 * finishes the activity.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SincronizaActivity extends Activity {

	/**
	 * PRI_Fechar is echoed back unchanged, so the caller can tell which way it started the sync.
	 */
	private String PRI_Fechar = "";
	private String PRI_Erro = "";
	/**
	 * Set only after the transaction is marked successful; every failure path leaves it false and
	 * fills PRI_Erro.
	 */
	private boolean PRI_OK = false;
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PRI_Fechar = getIntent().getStringExtra("fechar");
		// The integer arguments are not read by doInBackground.
		new Processo(this).execute(0, 0, 0);
	}

	public class Processo extends AsyncTask<Integer, String, Integer> {
		private ProgressDialog progress;
		private Context context;

		public Processo(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(context);
			progress.setMessage("Aguarde\nSincronizando...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Sincroniza();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progress != null) progress.dismiss();
			Intent it = new Intent();
			it.putExtra("ok", PRI_OK);
			it.putExtra("erro", PRI_Erro);
			it.putExtra("fechar", PRI_Fechar);
			// The result code is 1 whether or not the sync worked, so callers must check the "ok"
			// extra.
			setResult(1, it);
			finish();
		}
	}

	//o servidor responde SQL, um comando por linha
	public void Sincroniza() {
		List<String> comandos = new ArrayList<>();
		try {
			// Server address and vendor id come from the cache and are joined straight into the
			// query string.
			URL url = new URL(mParametros.getMyServidor() + "/sincroniza.php?vendedor=" + mParametros.getMyVendedor());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, at 120 seconds.
			con.setConnectTimeout(120000);
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String linha;
			while ((linha = br.readLine()) != null) {
				// Blank or whitespace-only lines are skipped; every other line goes to execSQL
				// exactly as received.
				if (!linha.trim().equals("")) comandos.add(linha);
			}
			br.close();
			con.disconnect();
		} catch (Exception e) {
			// A network failure returns before the database is touched, so local data stays as it
			// was.
			PRI_Erro = "ERRO004 - Não foi possível conectar ao Servidor! " + e.getMessage();
			return;
		}
		SQLiteDatabase db = DBHelper.getInstance(mParametros.getMyContext()).getWritableDatabase();
		// Everything until endTransaction is all or nothing: one failing command rolls back the
		// earlier commands and the timestamp, and reports ERRO001.
		db.beginTransaction();
		try {
			for (String comando : comandos) db.execSQL(comando);
			// Applies to every vendor row and runs after the server's commands, so a script that
			// deletes and reinserts the vendor still gets the timestamp.
			db.execSQL("UPDATE VENDEDORES SET DATASINC = ?, HORASINC = ?", new Object[]{Funcoes.DataAtual(), Funcoes.HoraAtual()});
			db.setTransactionSuccessful();
			PRI_OK = true;
		} catch (Exception e) {
			PRI_Erro = "ERRO001 - Falha ao gravar os dados! " + e.getMessage();
		} finally {
			db.endTransaction();
		}
	}
}
