/*
 * Robolectric tests of syncing and updating against a local stub server. The stub serves files the
 * tests write into a temporary folder: a SQL script, an optional version file, and a package file.
 * The tests cover a successful sync and its effect on login and the about screen, an unreachable
 * server, and a version server that never answers. They also cover downloading and installing a
 * newer version, versions marked for closed vendors only, and the background update notification.
 */
package br.com.melrotra.sacdroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class SincronizaTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	private ServidorStub servidor;
	private final byte[] apk = {'P', 'K', 3, 4, 1, 0, 0, 0};

	@Before
	public void inicia() throws Exception {
		// Each test gets a fresh stub and the default script with an open vendor.
		servidor = new ServidorStub(pasta.getRoot(), 0);
		arquivo("sincroniza.sql", sql("ABERTO"));
		Files.write(new File(pasta.getRoot(), "SacDroid2.apk").toPath(), apk);
		// Saving the stub's address to the server file makes every later CarregaParametros point
		// at it.
		Funcoes.FileServidor("http://127.0.0.1:" + servidor.getPorta(), RuntimeEnvironment.getApplication());
	}

	@After
	public void encerra() throws Exception {
		servidor.close();
	}

	private void arquivo(String nome, String conteudo) throws Exception {
		Files.write(new File(pasta.getRoot(), nome).toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The script replaces the vendor with the given status, changes the password to 4321, reloads
	 * one article, and creates and fills an extra table, one command per line as Sincroniza
	 * expects.
	 */
	private static String sql(String status) {
		return "DELETE FROM VENDEDORES\n" + String.format(Apoio.VENDEDOR, status, "", "") + "\n"
				+ "UPDATE VENDEDORES SET SENHADROID = '4321'\nDELETE FROM ARTIGOS\n"
				+ "INSERT INTO ARTIGOS VALUES ('10', '1', 12.5, 'CANETA AZUL')\n"
				+ "CREATE TABLE IF NOT EXISTS LOGS (STATUS TEXT)\nDELETE FROM LOGS\nINSERT INTO LOGS VALUES ('ok')\n";
	}

	private MainActivity menu() throws Exception {
		// Opens the menu with the post-sync password, skipping the login redirect.
		return Apoio.abre(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("senha", "4321"));
	}

	/** Sincronizar from the menu, as the user does; returns the sync screen once it shows the result. */
	private SincronizaPrincipalActivity sincroniza(MainActivity main) throws Exception {
		Apoio.clica(main, R.id.btSincronizar);
		Intent it = Apoio.proxima(main);
		assertEquals("nao", it.getStringExtra("fechar"));
		SincronizaPrincipalActivity principal = Apoio.abre(it);
		Intent pedido = Apoio.proxima(principal);
		SincronizaActivity sinc = Apoio.abre(pedido);
		Apoio.espera(sinc::isFinishing);
		// Robolectric does not deliver activity results, so the sync screen's result code and
		// intent are handed to SincronizaPrincipalActivity by hand.
		shadowOf(principal).receiveResult(pedido, shadowOf(sinc).getResultCode(), shadowOf(sinc).getResultIntent());
		// the version check runs in the background, on AsyncTask's serial executor: wait for it, then for what it posts
		CountDownLatch verificada = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(verificada::countDown);
		verificada.await(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return principal;
	}

	@Test
	public void sincronizaCarregaOsDadosDoServidor() throws Exception {
		MainActivity main = Apoio.abre(MainActivity.class);
		SincronizaPrincipalActivity principal = sincroniza(main);
		assertEquals("Status-> Sincronização Concluída", Apoio.texto(principal, R.id.lbStatus));
		// A local sync takes under a minute, so only the seconds vary.
		assertTrue(Apoio.texto(principal, R.id.lbTempo).matches("Tempo: 00:00:\\d\\d"));
		// No started activity means no newer version was offered.
		assertNull(Apoio.proxima(principal));

		Apoio.clica(principal, R.id.btSair);
		// Returning the result makes MainActivity reload its parameters, so the about screen shows
		// today's sync date.
		shadowOf(main).receiveResult(new Intent(main, SincronizaPrincipalActivity.class), shadowOf(principal).getResultCode(), shadowOf(principal).getResultIntent());
		Apoio.clica(main, R.id.btSobre);
		String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertTrue(Apoio.texto(Apoio.abre(Apoio.proxima(main)), R.id.lbSincronismo).startsWith("Últ.Sincronismo: " + hoje + " "));

		SenhaActivity senha = Apoio.abre(Apoio.proxima(Apoio.abre(MainActivity.class)));
		// The script set the password to 4321, which now opens the menu.
		assertEquals(MainActivity.class.getName(), Apoio.entra(senha, "4321").getComponent().getClassName());
	}

	@Test
	public void servidorForaDoArAvisaDoWifi() throws Exception {
		// With the stub closed the download fails, giving ERRO004 and the Wi-Fi hint.
		servidor.close();
		SincronizaPrincipalActivity principal = sincroniza(Apoio.abre(MainActivity.class));
		assertEquals("Status-> Sincronização não concluída", Apoio.texto(principal, R.id.lbStatus));
		assertTrue(Apoio.texto(principal, R.id.lbErro).startsWith("ERRO004"));
		assertEquals(View.VISIBLE, principal.findViewById(R.id.trAviso).getVisibility());
		assertTrue(Apoio.texto(principal, R.id.lbAviso).startsWith("Deslique e ligue o Wifi/3G"));
	}

	@Test
	public void servidorLentoNaVersaoNaoPrendeATela() throws Exception {
		// A listening socket that never replies, closed by another thread after three seconds.
		ServerSocket mudo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				Thread.sleep(3000);
				mudo.close();
			} catch (Exception e) {
			}
		}).start();
		Funcoes.FileServidor("http://127.0.0.1:" + mudo.getLocalPort(), RuntimeEnvironment.getApplication());
		MainActivity main = Apoio.abre(MainActivity.class);
		Apoio.clica(main, R.id.btSincronizar);
		SincronizaPrincipalActivity principal = Apoio.abre(Apoio.proxima(main));
		Intent resultado = new Intent().putExtra("ok", true).putExtra("erro", "").putExtra("fechar", "nao");
		// A successful result is fed directly, so only the version check talks to the silent
		// socket.
		shadowOf(principal).receiveResult(Apoio.proxima(principal), 1, resultado);
		// The socket is still open, so the status below was set without waiting for the server.
		assertFalse("the screen waited for the server", mudo.isClosed());
		assertEquals("Status-> Sincronização Concluída", Apoio.texto(principal, R.id.lbStatus));
	}

	@Test
	public void novaVersaoBaixaEInstala() throws Exception {
		// A version file newer than the installed version triggers the update offer.
		arquivo("versao.txt", "1.01");
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
		SincronizaPrincipalActivity principal = sincroniza(Apoio.abre(MainActivity.class));
		Intent pedido = Apoio.proxima(principal);
		InstallActivity install = Apoio.abre(pedido);
		assertEquals("Versão Atual: 1.00", Apoio.texto(install, R.id.lbVersaoAtual));
		assertEquals("Nova Versão: 1.01", Apoio.texto(install, R.id.lbVersaoNova));

		Apoio.clica(install, R.id.btAtualizar);
		shadowOf(principal).receiveResult(pedido, shadowOf(install).getResultCode(), shadowOf(install).getResultIntent());
		Apoio.espera(principal::isFinishing);
		Intent instalador = Apoio.proxima(principal);
		assertEquals(Intent.ACTION_VIEW, instalador.getAction());
		// The installer intent opens the file through the app's FileProvider authority.
		assertEquals("br.com.melrotra.sacdroid2.fileprovider", instalador.getData().getAuthority());
		// The downloaded file must match the bytes the stub served.
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/SacDroid2.apk").toPath()));
	}

	@Test
	public void versaoFechadaSoComVendedorFechado() throws Exception {
		// Without a version file nothing is offered.
		assertNull(Apoio.proxima(sincroniza(Apoio.abre(MainActivity.class))));
		arquivo("versao.txt", "1.01-FECHADO");
		// A version ending in -FECHADO is not offered to an open vendor.
		assertNull(Apoio.proxima(sincroniza(menu())));
		arquivo("sincroniza.sql", sql("FECHADO"));
		// Once the script makes the vendor FECHADO, the same file offers the version with the
		// suffix removed.
		Intent nova = Apoio.proxima(sincroniza(menu()));
		assertEquals("1.01", nova.getStringExtra("versao_nova"));
	}

	@Test
	public void atualizacaoEmSegundoPlanoNotifica() throws Exception {
		Apoio.abre(MainActivity.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Calling run directly performs one update check on the test thread, with no scheduling.
		Robolectric.buildService(UpdateService.class).get().run();
		// No newer version, so no notification is posted.
		assertEquals(0, shadowOf(nm).size());

		arquivo("versao.txt", "1.01");
		Robolectric.buildService(UpdateService.class).get().run();
		List<Notification> avisos = shadowOf(nm).getAllNotifications();
		assertEquals("Atualizar Versão!", avisos.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The background update saves the package to the download folder on the SD card path.
		assertArrayEquals(apk, Files.readAllBytes(new File("/mnt/sdcard/download/SacDroid2.apk").toPath()));
	}
}
