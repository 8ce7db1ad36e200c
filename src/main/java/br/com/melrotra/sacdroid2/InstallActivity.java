/*
 * Shows the current and new version numbers passed in as intent extras, and tells the caller
 * whether the user accepted the update.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InstallActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install);
		((TextView) findViewById(R.id.lbVersaoAtual)).setText("Versão Atual: " + getIntent().getStringExtra("versao_atual"));
		((TextView) findViewById(R.id.lbVersaoNova)).setText("Nova Versão: " + getIntent().getStringExtra("versao_nova"));
	}

	public void Atualizar_Click(View v) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Finishing without setResult leaves the result as RESULT_CANCELED, so the caller sees a
	 * refusal.
	 */
	public void Sair_Click(View v) {
		finish();
	}
}
