/*
 * Lets the user set the login password for the vendor already loaded into ParametrosSingleton. An
 * empty field only raises an alert; otherwise the password is written to VENDEDORES.SENHADROID and
 * the screen is replaced by SenhaActivity.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class CriarSenhaActivity extends Activity {

	private EditText edSenha;
	/**
	 * The singleton's context and vendor id are filled only by CarregaParametros, so that must
	 * have run before Gravar_Click is pressed.
	 */
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.criar_senha);
		edSenha = findViewById(R.id.edSenha);
	}

	public void Gravar_Click(View v) {
		String senha = edSenha.getText().toString();
		// An empty field stops here, so nothing is written and the screen stays open.
		if (senha.equals("")) {
			Funcoes.MsgAlerta("Atenção", "É necessário informar a Senha!", v);
			return;
		}
		// Bound arguments carry the typed password and the vendor id, and only the row with that
		// ID_VENDEDOR is updated.
		DBHelper.getInstance(mParametros.getMyContext()).getWritableDatabase()
				.execSQL("UPDATE VENDEDORES SET SENHADROID = ? WHERE ID_VENDEDOR = ?", new Object[]{senha, mParametros.getMyVendedor()});
		startActivity(new Intent(getBaseContext(), SenhaActivity.class));
		// Finishing here means Back from the login screen does not return to password creation.
		finish();
	}
}
