package br.com.melrotra.sacdroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void novaInstalacaoMostraOMenuEIniciaAAtualizacao() throws Exception {
		MainActivity main = Apoio.abre(MainActivity.class);
		assertFalse(main.isFinishing());
		assertNotNull(main.findViewById(R.id.btSincronizar));
		assertEquals(UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginAbreOMenu() throws Exception {
		Apoio.vendedor();
		MainActivity main = Apoio.abre(MainActivity.class);
		assertTrue(main.isFinishing());
		SenhaActivity senha = Apoio.abre(Apoio.proxima(main));
		assertEquals("JOAO DA SILVA - Praça: 3 -> 2026/2 - 2026/1 -> Versão 1.00", Apoio.texto(senha, R.id.lbInfo));

		((EditText) senha.findViewById(R.id.edSenha)).setText("1234");
		Apoio.clica(senha, R.id.btOK);
		MainActivity menu = Apoio.abre(Apoio.proxima(senha));
		assertFalse(menu.isFinishing());
		assertNotNull(menu.findViewById(R.id.btVendas));
	}

	@Test
	public void senhaErradaOuVaziaAlerta() throws Exception {
		Apoio.vendedor();
		SenhaActivity senha = Apoio.abre(Apoio.proxima(Apoio.abre(MainActivity.class)));
		((EditText) senha.findViewById(R.id.edSenha)).setText("9999");
		Apoio.clica(senha, R.id.btOK);
		assertEquals("Senha Inválida!", Apoio.alerta());
		assertNull(Apoio.proxima(senha));

		((EditText) senha.findViewById(R.id.edSenha)).setText("");
		Apoio.clica(senha, R.id.btOK);
		assertEquals("É necessário informar a Senha!", Apoio.alerta());
		assertNull(Apoio.proxima(senha));
	}
}
