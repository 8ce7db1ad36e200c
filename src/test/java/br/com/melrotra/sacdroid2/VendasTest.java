/*
 * Robolectric tests of the sales screen, reached from the main screen after a password login and a
 * click on the sales button. One test checks the three tabs' tags, titles, icons and target
 * activities, plus the seller data on the first tab. Another seeds the ARTIGOS table and follows
 * the article list to the product and price screens. The last checks that the receipt tab's PIX
 * button needs a value before it starts the PIX screen.
 */
package br.com.melrotra.sacdroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class VendasTest {

	/**
	 * The tab is set in ParametrosSingleton before the sales button is clicked; the first test
	 * expects the sales screen to open on that tab.
	 */
	private VendasActivity vendas(int aba) throws Exception {
		Apoio.vendedor();
		MainActivity main = Apoio.abre(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("senha", "1234"));
		ParametrosSingleton.getInstance().setMyTab(aba);
		Apoio.clica(main, R.id.btVendas);
		return Apoio.abre(Apoio.proxima(main));
	}

	/**
	 * This switches the host's current tab as a side effect, so any check of the opening tab must
	 * run before it.
	 */
	private ShadowTabHost.ShadowTabSpec spec(VendasActivity vendas, int aba) {
		vendas.getTabHost().setCurrentTab(aba);
		return shadowOf(shadowOf(vendas.getTabHost()).getCurrentTabSpec());
	}

	private Intent aba(VendasActivity vendas, int aba) {
		return spec(vendas, aba).getContentAsIntent();
	}

	@Test
	public void abasAbremNaAbaDosParametros() throws Exception {
		VendasActivity vendas = vendas(2);
		// This runs before the loop because spec() moves the current tab.
		assertEquals(2, vendas.getTabHost().getCurrentTab());
		String[] titulos = {"Principal", "Artigos", "Recebimento"};
		Class<?>[] telas = {Vendas_PrincipalActvity.class, ListarArtigosVendasActivity.class, Vendas_PagamentoActvity.class};
		for (int i = 0; i < 3; i++) {
			ShadowTabHost.ShadowTabSpec spec = spec(vendas, i);
			assertEquals("Tab" + (i + 1), shadowOf(vendas.getTabHost()).getCurrentTabSpec().getTag());
			assertEquals(titulos[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.titulo)).getText());
			assertNotNull(((ImageView) spec.getIndicatorAsView().findViewById(R.id.icon)).getDrawable());
			assertEquals(telas[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		Vendas_PrincipalActvity principal = Apoio.abre(aba(vendas, 0));
		assertEquals("JOAO DA SILVA", Apoio.texto(principal, R.id.lbVendedor));
		assertEquals("Ano/Sem Ped.: 2026/2", Apoio.texto(principal, R.id.lbAnoSemPed));
	}

	@Test
	public void artigosMostramProdutoEPrecos() throws Exception {
		// There are three rows but only two distinct first values ('10' and '20'), so the list
		// below expects two entries, and the two prices for '10' show up as two table rows.
		Apoio.sql("INSERT INTO ARTIGOS VALUES ('10', '1', 1234.5, 'CANETA'), ('10', '2', 1300, 'CANETA'), ('20', '1', 5, 'LAPIS')");
		ListarArtigosVendasActivity artigos = Apoio.abre(aba(vendas(0), 1));
		ListView lista = artigos.getListView();
		ListAdapter linhas = lista.getAdapter();
		assertEquals(2, linhas.getCount());
		assertEquals("10", ((TextView) linhas.getView(0, null, lista).findViewById(android.R.id.text1)).getText());

		lista.performItemClick(null, 0, 0);
		Produtos_PrincipalActvity produto = Apoio.abre(Apoio.proxima(artigos));
		assertEquals("10", Apoio.texto(produto, R.id.edCod));
		assertEquals("CANETA", Apoio.texto(produto, R.id.edNome));

		// A long click on the same row opens the price tables instead of the product.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		Produtos_PrecosActvity precos = Apoio.abre(Apoio.proxima(artigos));
		ListView tabelas = precos.findViewById(android.R.id.list);
		assertEquals(2, tabelas.getAdapter().getCount());
		TextView linha = (TextView) tabelas.getAdapter().getView(0, null, tabelas).findViewById(R.id.edCodTab);
		assertEquals("Tabela 1", linha.getText().toString());
		// 1234.5 is shown in Brazilian format, with a dot for thousands and a comma for decimals:
		// "1.234,50".
		assertEquals("1.234,50", ((TextView) ((android.view.View) linha.getParent()).findViewById(R.id.edPreco)).getText().toString());
	}

	@Test
	public void recebimentoAbreOPix() throws Exception {
		Vendas_PagamentoActvity pagamento = Apoio.abre(aba(vendas(0), 2));
		Apoio.digita(pagamento, R.id.edPedido, "12");
		Apoio.clica(pagamento, R.id.btPix);
		// With no value typed, an alert is shown and no activity is started.
		assertEquals("É necessário informar o Valor!", Apoio.alerta());
		assertNull(Apoio.proxima(pagamento));

		// The comma decimal "150,75" must arrive as the double 150.75.
		Apoio.digita(pagamento, R.id.edValor, "150,75");
		Apoio.clica(pagamento, R.id.btPix);
		Intent pix = Apoio.proxima(pagamento);
		assertEquals(PixActivity.class.getName(), pix.getComponent().getClassName());
		assertEquals("12", pix.getStringExtra("pedido"));
		assertEquals(150.75, pix.getDoubleExtra("vldeposito", 0), 0);
	}
}
