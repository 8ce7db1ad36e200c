/*
 * Robolectric test helpers shared by the test classes: a vendor row template and inserter,
 * launching activities from intents, reading and typing into views, clicking with the main looper
 * drained, reading the latest alert, and polling for background work.
 */
package br.com.melrotra.sacdroid2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What the tests share: a vendor on file, opening the screens the app starts, and waiting for its background tasks. */
class Apoio {

	/**
	 * The three %s fill STATUS, TIPOPIX and CHAVEPIX in that order; the login password is always
	 * 1234.
	 */
	static final String VENDEDOR = "INSERT INTO VENDEDORES (ID_VENDEDOR, NOME, ID_PRACA, NOMEPRACA, ID_EMPRESA, NOMEEMPRESA, ANOSEMPED, ANOSEMCOB, "
			+ "SENHADROID, STATUS, TIPOPIX, CHAVEPIX) VALUES ('7', 'JOAO DA SILVA', '3', 'CENTRO', '1', 'MELROTRA LTDA', '2026/2', '2026/1', '1234', '%s', '%s', '%s')";

	static void sql(String sql) {
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql);
	}

	static void vendedor() {
		// An open vendor with a CNPJ-type Pix key, which PixTest expects shown as "CNPJ: <key>".
		sql(String.format(VENDEDOR, "ABERTO", "cnpj", "12.345.678/0001-90"));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T abre(Intent it) throws Exception {
		// The class is taken from the intent's component, so an intent captured with proxima can
		// be launched directly; setup drives the activity through create, start and resume.
		Class<T> classe = (Class<T>) Class.forName(it.getComponent().getClassName());
		return Robolectric.buildActivity(classe, it).setup().get();
	}

	static <T extends Activity> T abre(Class<T> classe) throws Exception {
		return abre(new Intent(RuntimeEnvironment.getApplication(), classe));
	}

	static Intent proxima(Activity a) {
		// Pops the next started activity from Robolectric's queue, or returns null if none was
		// started, so each intent is seen once.
		return shadowOf(a).getNextStartedActivity();
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clica(Activity a, int id) {
		a.findViewById(id).performClick();
		// Draining the main looper runs anything the click posted, such as dialogs and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void digita(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/** Types the password on the login screen and presses OK; returns what it opened, if anything. */
	static Intent entra(SenhaActivity senha, String texto) {
		digita(senha, R.id.edSenha, texto);
		clica(senha, R.id.btOK);
		return proxima(senha);
	}

	static String alerta() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// Null means no dialog has been shown in this test.
		return dialogo == null ? null : shadowOf(dialogo).getMessage().toString();
	}

	static void espera(BooleanSupplier pronto) throws InterruptedException {
		// Waits at most 15 seconds; on timeout it returns quietly and the caller's next assertion
		// fails.
		long fim = System.currentTimeMillis() + 15000;
		while (!pronto.getAsBoolean() && System.currentTimeMillis() < fim) {
			// Each round drains the main looper so results posted from background threads, such as
			// onPostExecute, can run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
