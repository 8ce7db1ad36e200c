/*
 * Shows the code and description of the product whose id ProdutosSingleton holds. onCreate binds
 * the views first, then reads the id, runs a single-row query on ARTIGOS and appends both columns
 * into the two EditTexts.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class Produtos_PrincipalActvity extends Activity {

	private DBHelper helper;
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();
	private Cursor cursor;
	private EditText edCod, edNome; 
  	private String cCodigo	= "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produtos_principal);
		helper = DBHelper.getInstance(mParametros.getMyContext());
		helper.openDataBase();

		ComponentesPrincipal();
		// Runs after ComponentesPrincipal because the query results go into edCod and edNome.
		getParametros();
		
		// LIMIT 1 means the loop below runs at most once, so each field receives one value; with
		// no matching row both fields keep their layout text.
		cursor = helper.rawQuery("SELECT ID_ARTIGO '_id', DESCRICAODOARTIGO FROM ARTIGOS  WHERE ID_ARTIGO = ? LIMIT 1 ", new String[] {String.valueOf(cCodigo)});	

		if ((cursor != null) && cursor.moveToFirst()) {
	         do {
		            // append adds to any text already in the field rather than replacing it.
		            edCod.append(cursor.getString(cursor.getColumnIndex("_id")));
		            edNome.append(cursor.getString(cursor.getColumnIndex("DESCRICAODOARTIGO")));
	         } while (cursor.moveToNext());
	      }     
	      // Closed as soon as the values are copied, since nothing else reads this cursor.
	      cursor.close();
	}	
	
	public void ComponentesPrincipal(){
		edCod 		= findViewById(R.id.edCod);
		edNome		= findViewById(R.id.edNome);
		
		edCod.setTypeface(Typeface.DEFAULT_BOLD);
		edNome.setTypeface(Typeface.DEFAULT_BOLD);
	}

    public void Sair_Click(View v) {
        onDestroy();
        finish();
    }
    
	public void getParametros() {
		cCodigo = ProdutosSingleton.getInstance().getId();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
		      cursor.close();
		}
	}
	
    /**
     * Landscape at 800 or more pixels of display width, portrait below that.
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
