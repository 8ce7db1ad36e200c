/*
 * Robolectric tests for the data screens. They cover clearing the database from the login menu
 * behind a code, creating a password and logging in with it, and the warning when a hardware
 * keyboard appears. They also cover showing, validating and saving the server address, and the
 * device and vendor details on the about screen.
 */
package br.com.melrotra.sacdroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DadosTest {

	@Test
	public void limparDadosPedeOCodigoEExcluiOBanco() throws Exception {
		Apoio.vendedor();
		// With a vendor on file, MainActivity redirects to login, and that intent is launched as
		// the SenhaActivity under test.
		SenhaActivity senha = Apoio.abre(Apoio.proxima(Apoio.abre(MainActivity.class)));
		File banco = new File(DBHelper.getInstance(senha).getDBPath() + "SacDroid.db");

		// The second options menu item asks for a code in a dialog before clearing data.
		shadowOf(senha).clickMenuItem(Menu.FIRST + 1);
		AlertDialog codigo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) codigo.findViewById(R.id.edSenha)).setText("0");
		codigo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong code only shows a toast from a custom layout, and the database file is still
		// there.
		assertEquals("Senha inválida!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTexto)).getText().toString());
		assertTrue(banco.exists());

		// past the check
		senha.Excluir_BD();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(banco.exists());
		assertTrue(senha.isFinishing());
		// With the database gone there is no vendor, so MainActivity stays open instead of
		// redirecting to login.
		assertFalse(Apoio.abre(MainActivity.class).isFinishing());
	}

	@Test
	public void criarSenhaGravaASenhaDoLogin() throws Exception {
		Apoio.vendedor();
		// Loads the vendor id and context that CriarSenhaActivity needs for its UPDATE.
		ParametrosSingleton.getInstance().CarregaParametros(RuntimeEnvironment.getApplication());
		CriarSenhaActivity criar = Apoio.abre(CriarSenhaActivity.class);
		Apoio.clica(criar, R.id.btGravar);
		assertEquals("É necessário informar a Senha!", Apoio.alerta());

		Apoio.digita(criar, R.id.edSenha, "5678");
		Apoio.clica(criar, R.id.btGravar);
		SenhaActivity senha = Apoio.abre(Apoio.proxima(criar));
		// The password just written unlocks the login and leads to the menu.
		assertEquals(MainActivity.class.getName(), Apoio.entra(senha, "5678").getComponent().getClassName());
	}

	@Test
	public void tecladoFisicoAvisa() throws Exception {
		Apoio.vendedor();
		ParametrosSingleton.getInstance().CarregaParametros(RuntimeEnvironment.getApplication());
		ActivityController<SenhaActivity> tela = Robolectric.buildActivity(SenhaActivity.class).setup();
		Configuration config = new Configuration(tela.get().getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		// A configuration change reporting a visible hardware keyboard should trigger the barcode
		// scanner toast.
		tela.configurationChange(config);
		assertEquals("Barcode Scanner detectado. Por favor desligue o Teclado Fisico.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void servidorMostraEGravaOEndereco() throws Exception {
		MainActivity main = Apoio.abre(MainActivity.class);
		Apoio.clica(main, R.id.btServidor);
		Servidor_Activity servidor = Apoio.abre(Apoio.proxima(main));
		// With no saved file and no vendor row, the screen shows the default address.
		assertEquals("http://nuvem.example", Apoio.texto(servidor, R.id.edServidor));

		Apoio.digita(servidor, R.id.edServidor, "");
		Apoio.clica(servidor, R.id.btGravar);
		assertEquals("É necessário informar o Servidor!", Apoio.alerta());

		Apoio.digita(servidor, R.id.edServidor, "http://empresa.teste");
		Apoio.clica(servidor, R.id.btGravar);
		assertEquals("http://empresa.teste", ParametrosSingleton.getInstance().getMyServidor());
		// Clearing the cached value and reopening MainActivity proves the address was reloaded
		// from the saved file.
		ParametrosSingleton.getInstance().setMyServidor("");
		Apoio.abre(MainActivity.class);
		assertEquals("http://empresa.teste", ParametrosSingleton.getInstance().getMyServidor());

		// Inserts a vendor with an empty Pix key and gives every row a server address, which
		// CarregaParametros then loads and the server screen displays.
		Apoio.sql(String.format(Apoio.VENDEDOR, "ABERTO", "", ""));
		Apoio.sql("UPDATE VENDEDORES SET SERVIDOR = 'http://vendedor.teste'");
		ParametrosSingleton.getInstance().CarregaParametros(RuntimeEnvironment.getApplication());
		assertEquals("http://vendedor.teste", Apoio.texto(Apoio.abre(Servidor_Activity.class), R.id.edServidor));
	}

	@Test
	public void sobreMostraOsDadosDoAparelho() throws Exception {
		Apoio.vendedor();
		Apoio.sql("UPDATE VENDEDORES SET DATASINC = '20261217', HORASINC = '10:20:30'");
		SenhaActivity senha = Apoio.abre(Apoio.proxima(Apoio.abre(MainActivity.class)));
		MainActivity main = Apoio.abre(Apoio.entra(senha, "1234"));
		Apoio.clica(main, R.id.btSobre);
		SobreActivity sobre = Apoio.abre(Apoio.proxima(main));
		assertEquals("JOAO DA SILVA", Apoio.texto(sobre, R.id.lbVendedor));
		// The about screen shows only the area id, not its name.
		assertEquals("Praça: 3", Apoio.texto(sobre, R.id.lbPraca));
		assertEquals("Ano/Sem Ped.: 2026/2", Apoio.texto(sobre, R.id.lbAnoSemPed));
		assertEquals("Ano/Sem Cob.: 2026/1", Apoio.texto(sobre, R.id.lbAnoSemCob));
		assertEquals("Versão 1.00", Apoio.texto(sobre, R.id.lbVersao));
		assertTrue(Apoio.texto(sobre, R.id.lbTela).startsWith("Altura: "));
		assertEquals("SO: Android 35", Apoio.texto(sobre, R.id.lbAndroid));
		assertTrue(Apoio.texto(sobre, R.id.lbSerie).matches("NS: ..:..:..:..:..:.."));
		// DATASINC in yyyyMMdd comes out in dd/MM/yyyy through ExibirData, followed by HORASINC.
		assertEquals("Últ.Sincronismo: 17/12/2026 10:20:30", Apoio.texto(sobre, R.id.lbSincronismo));
	}
}
