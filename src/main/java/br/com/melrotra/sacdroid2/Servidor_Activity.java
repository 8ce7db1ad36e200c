/*
 * Lets the user view and save the server address the app talks to. onCreate opens the shared
 * database and reads the vendor ID and stored server from ParametrosSingleton. It then fills the
 * field from the VENDEDORES row for that vendor, falling back in turn to the singleton value,
 * Funcoes.LeServidor() and a fixed default. Gravar_Click writes a non-empty address to the
 * singleton and to Funcoes.FileServidor before closing, while Sair_Click closes with result code 2
 * and saves nothing.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Servidor_Activity extends Activity  {

	private EditText edServidor;
	private Cursor cursor;
	private String _id = "";
	private String PRI_Servidor = "";
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();

	private DBHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servidor);
		// The database must be open before CarregaDados runs its query.
		helper = DBHelper.getInstance(mParametros.getMyContext());
		helper.openDataBase();

		edServidor = findViewById(R.id.edServidor);
		edServidor.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);

		// Must run before CarregaDados, which binds _id as the vendor ID in its query.
		getParametros();

		CarregaDados();

		// Each fallback applies only while the field is still empty, so a database value wins over
		// the singleton value, which wins over Funcoes.LeServidor().
		if (edServidor.getText().toString().equals("")) {
			edServidor.setText(PRI_Servidor);
			if (PRI_Servidor.equals("")){
				edServidor.setText(Funcoes.LeServidor());
			}
		}
		if (edServidor.getText().toString().equals("")) {
			edServidor.setText("http://nuvem.example");
		}

		edServidor.requestFocus();

	}

	public void Sair_Click(View v){
		setResult(2, new Intent());
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) cursor.close();
	}

	public void getParametros(){
		_id = mParametros.getMyVendedor();
		PRI_Servidor = mParametros.getMyServidor();
	}

	/**
	 * Picks landscape when the display is at least 800 pixels wide and portrait otherwise: a width
	 * of 1280 gives landscape, 720 gives portrait.
	 */
	public void Tela() {
		WindowManager w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		int largura = d.getWidth();
		if (largura >= 800) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void CarregaDados(){
		String Sql = "SELECT SERVIDOR FROM VENDEDORES WHERE ID_VENDEDOR = ?";
		Cursor cursor = helper.rawQuery(Sql, new String[]{_id});
		// If several rows match, each one overwrites the field, so the last row's SERVIDOR is
		// shown; with no row the field stays empty for the fallbacks in onCreate.
		if(null != cursor && cursor.moveToFirst()) {
			do {
				edServidor.setText(cursor.getString(cursor.getColumnIndex("SERVIDOR")));
			} while(cursor.moveToNext());
		}
		cursor.close();
	}

	public void Gravar_Click(View v){

		// An empty address is refused with an alert, and the screen stays open.
		if (edServidor.getText().toString().equals("")) {
			Funcoes.MsgAlerta("Atenção", "É necessário informar o Servidor!", v);
		} else {
			mParametros.setMyServidor(edServidor.getText().toString());
			//-----------------------------------
			Funcoes.FileServidor(edServidor.getText().toString(),v.getContext());
			//-----------------------------------
			finish();
		}
		
	}

}
