/*
 * Lists articles from the ARTIGOS table, one row per ID_ARTIGO sorted by description, showing the
 * id and the description. A tap opens Produtos_PrincipalActvity and a long press opens
 * Produtos_PrecosActvity. Both first store the chosen id in ProdutosSingleton. The cursor stays
 * open for the adapter's lifetime and is closed in onDestroy.
 */
package br.com.melrotra.sacdroid2;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ListarArtigosVendasActivity extends ListActivity {

	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBHelper helper = DBHelper.getInstance(ParametrosSingleton.getInstance().getMyContext());
		helper.openDataBase();
		// ID_ARTIGO is aliased to _id because SimpleCursorAdapter requires a column with that
		// name.
		cursor = helper.rawQuery("SELECT ID_ARTIGO '_id', DESCRICAODOARTIGO FROM ARTIGOS GROUP BY ID_ARTIGO ORDER BY DESCRICAODOARTIGO", null);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[]{"_id", "DESCRICAODOARTIGO"}, new int[]{android.R.id.text1, android.R.id.text2}));
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Abrir(position, Produtos_PrecosActvity.class);
				// Returning true consumes the long press, so onListItemClick does not also fire.
				return true;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Abrir(position, Produtos_PrincipalActvity.class);
	}

	private void Abrir(int position, Class<?> classe) {
		// List positions match cursor rows, so after this move column 0 holds the selected
		// article's id.
		cursor.moveToPosition(position);
		ProdutosSingleton.getInstance().setId(cursor.getString(0));
		startActivity(new Intent(getBaseContext(), classe));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) cursor.close();
	}
}
