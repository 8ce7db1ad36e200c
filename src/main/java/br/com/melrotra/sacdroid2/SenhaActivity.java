/*
 * Login screen for the seller's app password, with a menu path for wiping the local database.
 * OK_Click validates the typed password and looks it up in VENDEDORES.SENHADROID through DBHelper;
 * a match starts MainActivity with the password as an extra. The "Limpar Dados" item asks for an
 * unlock code, and ValidaExcluir compares it with one derived from the current date, hour, company
 * and seller. After a confirmation, Excluir_BD closes the helper, deletes the database file and
 * its journal, and finishes with result MENULIMPAR.
 */
package br.com.melrotra.sacdroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class SenhaActivity extends Activity {
	
	private final static int PERMISSION_REQUEST_CODE = 200;
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    
//	PARÂMETROS DA TELA DE SENHA
	private EditText edSenha;
	private TextView lbInfo;
	private String PRI_Senha = "";
	
	private DBHelper helper;
	ParametrosSingleton mParametros = ParametrosSingleton.getInstance();

    /**
     * Equals Menu.FIRST + 1, the same id as the "Limpar Dados" item; it is also the result code
     * sent after the database is deleted.
     */
    private static final int MENULIMPAR = Menu.FIRST+1;
    static final int REQ_CODE = 1;
    private View view;
    
    public int keyboard;
    public int keyboardHidden;
    public int hardKeyboardHidden;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senha);
		// Opened here because OK_Click queries it; Desconecta closes it before the file is
		// deleted.
		helper = DBHelper.getInstance(mParametros.getMyContext());
		helper.openDataBase();

		edSenha = findViewById(R.id.edSenha);
		lbInfo = findViewById(R.id.lbInfo);
	
		getParametros();
		// Hides the soft keyboard now and keeps it hidden whenever this window gains focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edSenha.getWindowToken(), 0);
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reacts when a physical keyboard, such as a barcode scanner acting as one, becomes
		// available; the picker lets the user switch input method.
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.showInputMethodPicker();
			  Toast.makeText(this,	"Barcode Scanner detectado. Por favor desligue o Teclado Fisico.", Toast.LENGTH_LONG).show();
		}
	}

	public void Sair_Click(View v) {
    	// Ends the whole app process, not just this activity.
    	int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public void OK_Click(View v){
		Cursor cursor;
    	
		if(!ValidarDados(v)){
			return;
		}

		try{
			// The password is bound as a parameter, and only whether some seller row matches
			// matters; ID_PRACA itself is not read.
			cursor = helper.rawQuery("SELECT ID_PRACA FROM VENDEDORES WHERE SENHADROID = ?", new String[] {PRI_Senha});
			
			if(cursor.getCount() <= 0){
				Funcoes.MsgAlerta("Atenção", "Senha Inválida!", v);
				edSenha.setText("");
				cursor.close();
			}else{
				cursor.close();
				
				// The password travels as the "senha" extra, and finish removes this screen from
				// the back stack.
				Intent it = new Intent(getBaseContext(), MainActivity.class);
			    it.putExtra("senha", PRI_Senha);
			    startActivity(it);
			    finish();
			}
		}catch (Exception e) {
			edSenha.setText("");
			Funcoes.MsgAlerta("Atenção", "Não foi possível validar a Senha!"+ e.getMessage(), v);
		}
     }

	public boolean ValidarDados(View v){
		PRI_Senha 	= edSenha.getText().toString();
		
		// Both an empty field and "0" count as no password.
		if(PRI_Senha.equals("") || PRI_Senha.equals("0")){
			Funcoes.MsgAlerta("Atenção", "É necessário informar a Senha!", v);
	        return false;
	    }
		
		return true;
	}

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Branches on resultCode, not requestCode. Result 1 opens CriarSenhaActivity and closes this
	  // screen; 2 or 3 send the last validated password back with result 1.
	  if (resultCode == REQ_CODE){
	      Intent it = new Intent(getBaseContext(), CriarSenhaActivity.class);
	      startActivity(it);
	      finish();
	  }
	  if(resultCode == 2 || resultCode == 3){
		  Intent it = new Intent();
		  it.putExtra("senha", PRI_Senha);
		  setResult(1, it);
	   }

   }
	
	public void getParametros(){

		lbInfo.setText("");
		// One info line made of the seller name, the praça, the two AnoSem values and the version.
		lbInfo.setText(mParametros.getMyNomeVendedor() +" - Praça: "+ mParametros.getMyPraca() +" -> "+ mParametros.getMyAnoSemPed() +" - "+
					                                              mParametros.getMyAnoSemCob() +" -> "+ mParametros.getMyVersao());
	}  
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int base = Menu.FIRST;
		try{
			// Only this item, with id Menu.FIRST + 1, is added; any exception while adding it is
			// swallowed.
			MenuItem item2 = menu.add(base+1, base+1, 0, "Limpar Dados").setShortcut('2', 'L');
			item2.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}catch (Exception e) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()) {
			case Menu.FIRST: {
					startActivityForResult(new Intent(getBaseContext(), Servidor_Activity.class), REQ_CODE);
			}
			break;
			case Menu.FIRST + 1: {
				LayoutInflater factory = LayoutInflater.from(this);          
				final View view = factory.inflate(R.layout.senha_restaura, null);

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setView(view);

				// The edSenha inside the inflated senha_restaura dialog, separate from the login
				// field.
				final EditText Senha = view.findViewById(R.id.edSenha); 
				Senha.setInputType(InputType.TYPE_CLASS_TEXT);

				dialog.setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The positive button checks the typed code; the negative one just closes
						// the dialog.
						ValidaExcluir(Senha.getText().toString());
					}
				}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				AlertDialog alert = dialog.create();
				alert.show();
			}
			break;
		}
		return true;
	}
	
	/**
	 * Builds the unlock code from three sums joined as text: month + hour, company + hour and
	 * seller + day. The month is characters 4–5 and the day characters 6–7 of Funcoes.DataAtual,
	 * and the hour is the first two characters of Funcoes.HoraAtual. For month 03, hour 14,
	 * company 1, seller 25 and day 09, the sums are 17, 15 and 34, so the code is "171534".
	 * Company and seller must parse as integers, or parseInt throws. One fixed literal is also
	 * accepted.
	 */
	public void ValidaExcluir(String espiao){
		ParametrosSingleton mParametros = ParametrosSingleton.getInstance();
		String cVendedor = mParametros.getMyVendedor();
		String cEmpresa  = mParametros.getMyEmpresa();
		String cData 	 = Funcoes.DataAtual();
		String cHora 	 = Funcoes.HoraAtual().substring(0, 2);
		String cDia 	 = cData.substring(6, 8);
		String cMes 	 = cData.substring(4, 6);

		final int soma1 = Integer.parseInt(cMes) + Integer.parseInt(cHora);
		final int soma2 = Integer.parseInt(cEmpresa) + Integer.parseInt(cHora);
		final int soma3 = Integer.parseInt(cVendedor) + Integer.parseInt(cDia);

		String Condicao = String.valueOf(soma1) + String.valueOf(soma2) + String.valueOf(soma3);
		
		if(!Condicao.equals(espiao) && !espiao.equals("<MASTER_PASSWORD>")){
			ToastManager.show(getBaseContext(), "Senha inválida!", ToastManager.ERROR, ToastManager.SHORT);
		}else{
			Excluir_BD();
		}
	}
	
	public void Excluir_BD(){
	      DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	               case DialogInterface.BUTTON_POSITIVE:
	            	  // The helper is closed first so that no open connection holds the file being
	            	  // deleted.
	            	  Desconecta();
	            	  try {
							// getDBPath is concatenated directly, so it must end with a path
							// separator.
							File banco = new File(helper.getDBPath()+ "SacDroid.db");

							if(banco.exists())
								banco.delete();

							// The journal file is removed along with the database file.
							banco = new File(helper.getDBPath() + "SacDroid.db-journal");

							if(banco.exists())
								banco.delete();

		   	            	Intent iLimpar = new Intent();
		   	            	
		   	            	// The caller receives MENULIMPAR (Menu.FIRST + 1) and this screen
		   	            	// closes.
		   	            	setResult(MENULIMPAR, iLimpar);
		   	            	finish();
	            			return;
	            	 }catch (Exception e){
	            		 Toast.makeText(getBaseContext(),"não foi possivel excluir o Banco de Dados", Toast.LENGTH_SHORT ).show();
	            	 }
	                  break;
	               case DialogInterface.BUTTON_NEGATIVE:
	                  break;
	            }
	         }
	      };
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setTitle("Atenção");
	      builder.setIcon(android.R.drawable.ic_dialog_info);
	      builder.setMessage("Deseja realmente excluir o Banco de Dados?").
	                          setPositiveButton("Sim", dialogOnClick).
	                             setNegativeButton("Não", dialogOnClick).show();
	}

	public boolean Desconecta(){
		helper.close();
		return true;
	}
}
