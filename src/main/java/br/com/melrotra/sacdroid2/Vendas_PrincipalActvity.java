/*
 * Fills the sales header with the cached vendor name, area id and name, and order year/semester,
 * so CarregaParametros must have run first.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Vendas_PrincipalActvity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendas_principal);
		ParametrosSingleton mParametros = ParametrosSingleton.getInstance();
		((TextView) findViewById(R.id.lbVendedor)).setText(mParametros.getMyNomeVendedor());
		((TextView) findViewById(R.id.lbPraca)).setText("Praça: " + mParametros.getMyPraca() + " - " + mParametros.getMyNomePraca());
		((TextView) findViewById(R.id.lbAnoSemPed)).setText("Ano/Sem Ped.: " + mParametros.getMyAnoSemPed());
	}
}
