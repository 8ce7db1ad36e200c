/*
 * Robolectric tests of the Pix screen and of ResizableImageView. They fetch a Pix code and QR
 * image from a local stub server, check the code's fields and checksum, and check that it can be
 * copied. They also check the warning when no Pix key is set, and the image's aspect-ratio sizing.
 */
package br.com.melrotra.sacdroid2;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class PixTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private PixActivity pix() throws Exception {
		// The "senha" extra skips the login redirect while still loading the vendor into
		// ParametrosSingleton, which PixActivity reads.
		Apoio.abre(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("senha", "1234"));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PixActivity.class);
		return Apoio.abre(it.putExtra("pedido", "12").putExtra("vldeposito", 150.75));
	}

	@Test
	public void pixMostraOCodigoEOQrCode() throws Exception {
		// Port 0 lets the stub take any free port, which is then read back with getPorta.
		ServidorStub servidor = new ServidorStub(pasta.getRoot(), 0);
		Apoio.vendedor();
		Apoio.sql("UPDATE VENDEDORES SET NOMEEMPRESA = 'MEL & ROTRA LTDA'");
		// Redirects the Pix request to the stub before the screen is opened.
		ParametrosSingleton.getInstance().setMyServidorPix("http://127.0.0.1:" + servidor.getPorta() + "/pix");
		PixActivity pix = pix();
		// The amount 150.75 appears in the title with Brazilian formatting, 150,75.
		assertEquals("VL. RECEBER: 150,75", pix.getTitle().toString());
		assertEquals("CNPJ: 12.345.678/0001-90", Apoio.texto(pix, R.id.txtPix));
		// The copy button becomes visible only after the background fetch finishes, so the test
		// waits for it before reading the code.
		Apoio.espera(() -> pix.findViewById(R.id.btnCopiar).getVisibility() == View.VISIBLE);
		servidor.close();

		String codigo = Apoio.texto(pix, R.id.txtCode);
		// Checks the key digits, the amount field (tag 54, length 06, value 150.75), the order
		// reference, and the company name field (tag 59, length 16).
		assertTrue(codigo, codigo.contains("12345678000190") && codigo.contains("5406150.75") && codigo.contains("Pedido: 12") && codigo.contains("5916MEL & ROTRA LTDA"));
		// The last four hex digits must equal the CRC16 of everything before them.
		assertEquals(String.format("%04X", ServidorStub.Crc16(codigo.substring(0, codigo.length() - 4))), codigo.substring(codigo.length() - 4));
		assertNotNull(((ResizableImageView) pix.findViewById(R.id.imageView1)).getDrawable());

		Apoio.clica(pix, R.id.btnCopiar);
		ClipboardManager clipboard = (ClipboardManager) pix.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(codigo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void semChavePixAvisa() throws Exception {
		// An empty key type and Pix key should make the screen warn and keep the copy button
		// hidden.
		Apoio.sql(String.format(Apoio.VENDEDOR, "ABERTO", "", ""));
		PixActivity pix = pix();
		assertEquals("Empresa sem Chave PIX Cadastrada!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pix.findViewById(R.id.btnCopiar).getVisibility());
	}

	@Test
	public void imagemSegueAsProporcoes() {
		ResizableImageView imagem = new ResizableImageView(RuntimeEnvironment.getApplication());
		ShapeDrawable desenho = new ShapeDrawable();
		desenho.setIntrinsicWidth(120);
		desenho.setIntrinsicHeight(100);
		imagem.setImageDrawable(desenho);
		// The drawable's 120:100 ratio under limits of 700 by 500 is bound by height: the height
		// is 500, so the width is 500 × 1.2 = 600.
		imagem.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		assertEquals(600, imagem.getMeasuredWidth());
		assertEquals(500, imagem.getMeasuredHeight());
	}
}
