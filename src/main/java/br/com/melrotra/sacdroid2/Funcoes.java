/*
 * Static helpers shared by the screens. They format the current date and time, format durations
 * and yyyyMMdd dates for display, and format money with Brazilian separators. They also check
 * connectivity, show alert dialogs, and keep the server address in a text file in the app's
 * private files directory. The file is read back through ParametrosSingleton's context, so
 * LeServidor needs CarregaParametros to have run.
 */
package br.com.melrotra.sacdroid2;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Funcoes {

	private static final String ARQ_SERVIDOR = "servidor.txt";

	/**
	 * Compact date with no separators, the yyyyMMdd form that ExibirData expects and that the sync
	 * stores in DATASINC.
	 */
	public static String DataAtual() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static String HoraAtual() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	public static String DataHoraAtualCompleta() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Both strings are parsed as yyyy-MM-dd HH:mm:ss and their millisecond difference is printed
	 * as a UTC time of day. For example, 10:00:00 to 11:02:05 on the same day gives 3725000 ms,
	 * shown as 01:02:05.
	 */
	public static String DiferencaHoras(String inicio, String fim) {
		try {
			SimpleDateFormat completa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			long diferenca = completa.parse(fim).getTime() - completa.parse(inicio).getTime();
			SimpleDateFormat duracao = new SimpleDateFormat("HH:mm:ss", Locale.US);
			duracao.setTimeZone(TimeZone.getTimeZone("UTC"));
			return duracao.format(new Date(diferenca));
		} catch (Exception e) {
			// Any parse failure, including a null argument, gives an empty string instead of an
			// exception.
			return "";
		}
	}

	public static String ExibirData(String data) {
		// Input shorter than eight characters or null yields "", so an empty DATASINC displays as
		// blank.
		if (data == null || data.length() < 8) return "";
		// Reorders yyyyMMdd to dd/MM/yyyy by fixed character positions; any characters past the
		// eighth are ignored.
		return data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4);
	}

	public static String FormataDouble(double valor) {
		// Brazilian symbols use dot for thousands and comma for decimals, so 1234.5 becomes
		// "1.234,50" and 150.75 becomes "150,75".
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(valor);
	}

	public static boolean VerificaConexao(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		// No active network returns null, which counts as disconnected.
		return rede != null && rede.isConnected();
	}

	public static void MsgAlerta(String Titulo, String Msg, View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
		dialog.setTitle(Titulo);
		dialog.setMessage(Msg);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		// The OK button has no listener, so it only closes the dialog.
		dialog.setNeutralButton("OK", null);
		dialog.show();
	}

	//o endereço do servidor fica fora do banco: sobrevive à limpeza dos dados
	public static void FileServidor(String servidor, Context context) {
		// The FileWriter truncates the file, so the new address replaces the old one; write errors
		// are swallowed and leave no record.
		try (FileWriter arquivo = new FileWriter(new File(context.getFilesDir(), ARQ_SERVIDOR))) {
			arquivo.write(servidor);
		} catch (Exception e) {
		}
	}

	public static String LeServidor() {
		// Relies on ParametrosSingleton already holding a context, since it reads from that
		// context's files directory.
		File arquivo = new File(ParametrosSingleton.getInstance().getMyContext().getFilesDir(), ARQ_SERVIDOR);
		try (BufferedReader leitor = new BufferedReader(new FileReader(arquivo))) {
			String servidor = leitor.readLine();
			// Only the first line counts and it is trimmed; an empty file or a missing one gives
			// "", which callers treat as "no address saved".
			return servidor == null ? "" : servidor.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static String AppName(Context context) {
		// The application's display label, as resolved by the package manager.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String Arq_Update(Context context) {
		return AppName(context);
	}

	public static String VersaoAPI() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static boolean isValidURL(String url) {
		try {
			// Succeeds only if the string both forms a URL and converts to a URI; either failure
			// returns false.
			new URL(url).toURI();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
