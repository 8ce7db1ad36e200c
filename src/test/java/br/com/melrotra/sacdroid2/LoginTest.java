/*
 * Robolectric tests of startup. With no vendor, the menu opens directly and UpdateService is
 * started. With a vendor, MainActivity hands off to the login screen, where the right password
 * opens the menu and a wrong or empty one only raises an alert.
 */
package br.com.melrotra.sacdroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void novaInstalacaoMostraOMenuEIniciaAAtualizacao() throws Exception {
		// A fresh database has no vendor, so there is no login redirect.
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
		// MainActivity finishes itself after starting the login screen.
		assertTrue(main.isFinishing());
		SenhaActivity senha = Apoio.abre(Apoio.proxima(main));
		// The login label joins vendor name, area id, order and collection year/semester, and the
		// version label.
		assertEquals("JOAO DA SILVA - Praça: 3 -> 2026/2 - 2026/1 -> Versão 1.00", Apoio.texto(senha, R.id.lbInfo));

		MainActivity menu = Apoio.abre(Apoio.entra(senha, "1234"));
		assertFalse(menu.isFinishing());
		assertNotNull(menu.findViewById(R.id.btVendas));
	}

	@Test
	public void senhaErradaOuVaziaAlerta() throws Exception {
		Apoio.vendedor();
		SenhaActivity senha = Apoio.abre(Apoio.proxima(Apoio.abre(MainActivity.class)));
		// A null from entra means no screen was opened.
		assertNull(Apoio.entra(senha, "9999"));
		assertEquals("Senha Inválida!", Apoio.alerta());

		assertNull(Apoio.entra(senha, ""));
		assertEquals("É necessário informar a Senha!", Apoio.alerta());
	}
}
