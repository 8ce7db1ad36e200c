/*
 * Collects an order number and an amount and opens PixActivity with them as "pedido" and
 * "vldeposito". Only the amount is required.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Vendas_PagamentoActvity extends Activity {

	private EditText edPedido, edValor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendas_pagamento);
		edPedido = findViewById(R.id.edPedido);
		edValor = findViewById(R.id.edValor);
	}

	public void Pix_Click(View v) {
		// Replacing the comma lets an amount typed as "150,75" parse as 150.75.
		String valor = edValor.getText().toString().replace(",", ".");
		if (valor.equals("")) {
			Funcoes.MsgAlerta("Atenção", "É necessário informar o Valor!", v);
			return;
		}
		Intent it = new Intent(getBaseContext(), PixActivity.class);
		it.putExtra("pedido", edPedido.getText().toString());
		// Sent as a double, which PixActivity reads under the "vldeposito" key.
		it.putExtra("vldeposito", Double.parseDouble(valor));
		startActivity(it);
	}
}
