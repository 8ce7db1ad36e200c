/*
 * Main menu. It loads parameters first. If a vendedor is set and the intent lacks a "senha" extra,
 * it opens SenhaActivity and closes. Otherwise it shows the menu and starts UpdateService.
 * Synchronization is opened for a result so parameters are reloaded when it returns.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

	static final int REQ_CODE = 1;
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParametros.CarregaParametros(this);

		if (!mParametros.getMyVendedor().equals("") && getIntent().getStringExtra("senha") == null) {
			startActivity(new Intent(getBaseContext(), SenhaActivity.class));
			finish();
			// The return skips setContentView and the service start, because this instance is
			// already finishing.
			return;
		}
		setContentView(R.layout.main);
		startService(new Intent(getBaseContext(), UpdateService.class));
	}

	public void Vendas_Click(View v) {
		startActivity(new Intent(getBaseContext(), VendasActivity.class));
	}

	public void Sincronizar_Click(View v) {
		Intent intent = new Intent(getBaseContext(), SincronizaPrincipalActivity.class);
		intent.putExtra("fechar", "nao");
		startActivityForResult(intent, REQ_CODE);
	}

	public void Servidor_Click(View v) {
		startActivity(new Intent(getBaseContext(), Servidor_Activity.class));
	}

	public void Sobre_Click(View v) {
		startActivity(new Intent(getBaseContext(), SobreActivity.class));
	}

	public void Sair_Click(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every requestCode and resultCode, including a cancelled return.
		mParametros.CarregaParametros(this);
	}
}
