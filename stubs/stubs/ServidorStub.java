/*
 * Stand-in for the company server and the PIX QR service, which can't be had here.
 * A small HTTP server on loopback that answers from the files of a folder given at its start:
 *   /sincroniza.php               the folder's sincroniza.sql (SQL, one statement a line)
 *   /checa_versao.php?versao=V    the folder's versao.txt ("1.01" or "1.01-FECHADO") when newer than V, else empty
 *   /versao_clientes.php?versao=V "ok" when versao.txt is newer than V, else "atual"
 *   /update/NAME.apk              the folder's NAME.apk
 *   /pix?chave=&tipo=&nome=&valor=&info=   JSON with the PIX "copia e cola" code and its QR as a PNG
 * Start by hand: java -cp ... stubs.ServidorStub FOLDER [PORT]
 */
package stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServidorStub implements Runnable {

	private final ServerSocket socket;
	private final File pasta;

	public ServidorStub(File pasta, int porta) throws IOException {
		this.pasta = pasta;
		socket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		ServidorStub s = new ServidorStub(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("http://127.0.0.1:" + s.getPorta());
		Thread.currentThread().join();
	}

	public int getPorta() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				atende(s);
			} catch (Exception e) {
			}
		}
	}

	private void atende(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String linha = in.readLine();
		for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { }
		// the query may come unencoded, spaces and all: the target runs from the first space to the last; values are URL-decoded
		String alvo = linha.substring(linha.indexOf(' ') + 1, linha.lastIndexOf(' '));
		int q = alvo.indexOf('?');
		String caminho = q < 0 ? alvo : alvo.substring(0, q);
		Map<String, String> p = new HashMap<>();
		for (String par : (q < 0 ? "" : alvo.substring(q + 1)).split("&")) {
			int i = par.indexOf('=');
			if (i > 0) p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
		}
		byte[] corpo;
		if (caminho.equals("/sincroniza.php")) {
			corpo = Files.readAllBytes(new File(pasta, "sincroniza.sql").toPath());
		} else if (caminho.equals("/checa_versao.php")) {
			String versao = Versao();
			corpo = (Nova(versao, p.get("versao")) ? versao : "").getBytes(StandardCharsets.UTF_8);
		} else if (caminho.equals("/versao_clientes.php")) {
			corpo = (Nova(Versao(), p.get("versao")) ? "ok" : "atual").getBytes(StandardCharsets.UTF_8);
		} else if (caminho.startsWith("/update/") && new File(pasta, caminho.substring(8)).isFile()) {
			corpo = Files.readAllBytes(new File(pasta, caminho.substring(8)).toPath());
		} else if (caminho.equals("/pix")) {
			String codigo = Pix(p.get("chave"), p.get("tipo"), p.get("nome"), p.get("valor"), p.get("info"));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(codigo, BarcodeFormat.QR_CODE, 240, 240), "PNG", png);
			corpo = ("{\"qrstring\":\"" + codigo.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"qrbase64\":\"data:image/png;base64,"
					+ Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}").getBytes(StandardCharsets.UTF_8);
		} else {
			Responde(s.getOutputStream(), "404 Not Found", new byte[0]);
			return;
		}
		Responde(s.getOutputStream(), "200 OK", corpo);
	}

	private void Responde(OutputStream out, String status, byte[] corpo) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + corpo.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(corpo);
		out.flush();
	}

	private String Versao() throws IOException {
		File arquivo = new File(pasta, "versao.txt");
		return arquivo.isFile() ? new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8).trim() : "";
	}

	private static boolean Nova(String versao, String atual) {
		String numero = versao.split("-")[0];
		try {
			return Double.parseDouble(numero) > Double.parseDouble(atual);
		} catch (Exception e) {
			return false;
		}
	}

	// the PIX "copia e cola" code (BR Code): EMV fields id + length + value, closed by a CRC16
	static String Pix(String chave, String tipo, String nome, String valor, String info) {
		if (tipo.equals("cpf") || tipo.equals("cnpj")) chave = chave.replaceAll("[^0-9]", "");
		if (tipo.equals("celular") && !chave.startsWith("+")) chave = "+55" + chave.replaceAll("[^0-9]", "");
		String conta = Campo("00", "br.gov.bcb.pix") + Campo("01", chave) + Campo("02", info);
		String nomeCurto = nome.length() > 25 ? nome.substring(0, 25) : nome;
		String codigo = Campo("00", "01") + Campo("26", conta) + Campo("52", "0000") + Campo("53", "986")
				+ Campo("54", String.format(Locale.US, "%.2f", Double.parseDouble(valor))) + Campo("58", "BR")
				+ Campo("59", nomeCurto) + Campo("60", "BRASIL") + Campo("62", Campo("05", "***")) + "6304";
		return codigo + String.format("%04X", Crc16(codigo));
	}

	private static String Campo(String id, String valor) {
		return id + String.format("%02d", valor.length()) + valor;
	}

	// CRC16-CCITT: polynomial 0x1021, initial value 0xFFFF
	public static int Crc16(String texto) {
		int crc = 0xFFFF;
		for (byte b : texto.getBytes(StandardCharsets.UTF_8)) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
		}
		return crc;
	}
}
