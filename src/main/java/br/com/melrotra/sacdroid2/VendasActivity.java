package br.com.melrotra.sacdroid2;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class VendasActivity extends TabActivity
{
	   private String PRI_Status="";
	   private String PRI_SugerirPedido="";
	   private TabHost tabHost;
	   private int Tab;
	   private ParametrosSingleton mParametros= ParametrosSingleton.getInstance();
	    
	    /** Called when the activity is first created. */
		@Override
	    public void onCreate(Bundle icicle)
	    {
	        super.onCreate(icicle);
	        setContentView(R.layout.tabs);
	        
	        getParametros();
	        
	        Tab= mParametros.getMyTab();
	        
	       addTab1(Vendas_PrincipalActvity.class);
	       addTab2(ListarArtigosVendasActivity.class);	
	       addTab3(Vendas_PagamentoActvity.class);
	       
	       tabHost = getTabHost();
	       tabHost.setCurrentTab(Tab);
	    }
	    
	    private void addTab1(Class<?> classe) {
          try {
           tabHost = getTabHost();
           
           // Criamos uma Intent para chamar uma activity que será aberta ao clicarmos na Tab
           Intent intent = new Intent(this, classe);
           
           // Criamos uma nova configuração de Tab com a sua própria id
           // e setamos seu layoutIndicator e seu layoutContent
           TabSpec tab_menu = tabHost.newTabSpec("Tab1");
           
           // Infla o arquivo que customiza nossa Tab e retorna ela inflada
           // de modo que possamos setar as propriedades de título e ícone
           View layout = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
           
           TextView titulo = layout.findViewById(R.id.titulo);
           titulo.setText("Principal");
           
           ImageView icone = layout.findViewById(R.id.icon);
           icone.setImageResource(R.drawable.principal);
            
           tab_menu.setIndicator(layout);
           tab_menu.setContent(intent);
           
           // Adicionamos LTab
           tabHost.addTab(tab_menu);
          } catch(Exception e) {
          tabHost.setCurrentTab(Tab);
          }
         }
	    
	    private void addTab2(Class<?> classe) {
	          try {
	           tabHost = getTabHost();
	           
	           // Criamos uma Intent para chamar uma activity que será aberta ao clicarmos na Tab
	           Intent intent = new Intent(this, classe);
	           
	           // Criamos uma nova configuração de Tab com a sua própria id
	           // e setamos seu layoutIndicator e seu layoutContent
	           TabSpec tab_menu = tabHost.newTabSpec("Tab2");
	           
	           // Infla o arquivo que customiza nossa Tab e retorna ela inflada
	           // de modo que possamos setar as propriedades de título e ícone
	           View layout = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	           
	           TextView titulo = layout.findViewById(R.id.titulo);
	           titulo.setText("Artigos");
	           
	           ImageView icone = layout.findViewById(R.id.icon);
	           icone.setImageResource(R.drawable.detalhes);
	            
	           tab_menu.setIndicator(layout);
	           tab_menu.setContent(intent);
	           
	           // Adicionamos LTab
	           tabHost.addTab(tab_menu);
	          } catch(Exception e) {
	          tabHost.setCurrentTab(Tab);
	          }
	         }
	    
	    private void addTab3(Class<?> classe) {
	          try {
	           tabHost = getTabHost();
	           
	           // Criamos uma Intent para chamar uma activity que será aberta ao clicarmos na Tab
	           Intent intent = new Intent(this, classe);
	           
	           // Criamos uma nova configuração de Tab com a sua própria id
	           // e setamos seu layoutIndicator e seu layoutContent
	           TabSpec tab_menu = tabHost.newTabSpec("Tab3");
	           
	           // Infla o arquivo que customiza nossa Tab e retorna ela inflada
	           // de modo que possamos setar as propriedades de título e ícone
	           View layout = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	           
	           TextView titulo = layout.findViewById(R.id.titulo);
	           titulo.setText("Recebimento");
	           
	           ImageView icone = layout.findViewById(R.id.icon);
	           icone.setImageResource(R.drawable.pagamento);
	            
	           tab_menu.setIndicator(layout);
	           tab_menu.setContent(intent);
	           
	           // Adicionamos LTab
	           tabHost.addTab(tab_menu);
	          } catch(Exception e) {
	          tabHost.setCurrentTab(Tab);
	          }
	         }
	    
	   public void onDestroy()
	    {
	        super.onDestroy();
	        mParametros.setMyTab(0);
	    }
	    
	    public void getParametros(){
	    	
	    	      PRI_Status= mParametros.getMyStatusPed();
	    	      PRI_SugerirPedido= mParametros.getMySugerirPedido();
	    }
}
