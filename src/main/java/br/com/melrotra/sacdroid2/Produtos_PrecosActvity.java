/*
 * Lists the sale price of one product in each price table. The product id comes from
 * ProdutosSingleton and is bound into a query on ARTIGOS. That query's cursor feeds a
 * SimpleCursorAdapter, whose ViewBinder formats the table and price columns while the id column
 * uses the adapter's default binding. The cursor stays open while the adapter uses it and is
 * closed in onDestroy.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Produtos_PrecosActvity extends Activity {

	private DBHelper helper;
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();
	private Cursor cursor;
  	private String cCodigo	= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produtos_precos);
		helper = DBHelper.getInstance(mParametros.getMyContext());
		helper.openDataBase();

		// Must come before the query, which binds cCodigo as its only parameter.
		getParametros();
		
		// ID_ARTIGO is aliased to _id because CursorAdapter requires a column with that name.
		cursor = helper.rawQuery("SELECT ID_ARTIGO '_id', ID_TABELA, VLVENDA FROM ARTIGOS  WHERE ID_ARTIGO = ?", new String[] {String.valueOf(cCodigo)});
		
		ListView list = findViewById(android.R.id.list);
        String[] from = new String[] {"_id", "ID_TABELA", "VLVENDA"};
        int[] to	  = new int[] {R.id.edCod, R.id.edCodTab, R.id.edPreco};
        		
	    SimpleCursorAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.produtos_precos_itens, cursor, from, to);
	    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			// Returning true marks the view as bound here, so a table value 3 shows as "Tabela 3"
			// and prices go through Funcoes.FormataDouble. Returning false, as for _id, lets the
			// adapter set the text itself.
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	             if (columnIndex == cursor.getColumnIndex("ID_TABELA")) { 
	                 TextView texto = view.findViewById(R.id.edCodTab);
		                texto.setText("Tabela "+ cursor.getString(cursor.getColumnIndex("ID_TABELA")));
		                return true;
	             }
	            
	             if (columnIndex == cursor.getColumnIndex("VLVENDA")) { 
	                 TextView texto = view.findViewById(R.id.edPreco);
		                texto.setText(Funcoes.FormataDouble(cursor.getDouble(cursor.getColumnIndex("VLVENDA"))));
		                return true;
	             }

	             return false;
	        }
	    });
	    
        list.setAdapter(adapter);
	}
	
	public void getParametros() {
		cCodigo = ProdutosSingleton.getInstance().getId();
	}

    public void Sair_Click(View v) {
        onDestroy();
        finish();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
		      cursor.close();
		}
	}
	
    /**
     * Requests landscape when the display is at least 800 pixels wide, and portrait otherwise.
     */
    public void Tela(){
    	WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        int width = d.getWidth();
        if (width >= 800) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
     		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
