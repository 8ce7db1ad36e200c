/*
 * Process-wide cache of the first VENDEDORES row, the server address, the app version label, the
 * Pix server address and a tab index. CarregaParametros fills every field from the database and
 * the server file, and until it runs the getters return empty strings and a null context. Screens
 * call it again after a sync so the cache reflects the rewritten table.
 */
package br.com.melrotra.sacdroid2;

import android.content.Context;
import android.database.Cursor;

public class ParametrosSingleton {

	private static ParametrosSingleton instance;
	/**
	 * The application context, not the activity's, so the singleton does not hold on to a screen.
	 */
	private Context MyContext;
	private String MyVendedor = "", MyNomeVendedor = "", MyPraca = "", MyNomePraca = "", MyEmpresa = "", MyNomeEmpresa = "";
	private String MyAnoSemPed = "", MyAnoSemCob = "", MyTipoPix = "", MyChavePix = "", MyStatusPed = "", MySugerirPedido = "";
	private String MyDataSinc = "", MyHoraSinc = "", MyVersao = "", MyServidor = "";
	private String MyServidorPix = "https://pix.ae";
	private int MyTab = 0;

	public static synchronized ParametrosSingleton getInstance() {
		if (instance == null) instance = new ParametrosSingleton();
		return instance;
	}

	/**
	 * Reloads everything on each call; fields are overwritten even when the table is empty, so
	 * stale values do not survive a cleared database.
	 */
	public void CarregaParametros(Context context) {
		MyContext = context.getApplicationContext();
		DBHelper helper = DBHelper.getInstance(MyContext);
		helper.openDataBase();
		// Only one vendor row is read; with several rows, SQLite chooses which one is returned.
		Cursor cursor = helper.rawQuery("SELECT * FROM VENDEDORES LIMIT 1", null);
		// With no row, existe is false and Campo returns "" for every field, which MainActivity
		// reads as "no vendor, skip login".
		boolean existe = cursor.moveToFirst();
		MyVendedor = Campo(cursor, existe, "ID_VENDEDOR");
		MyNomeVendedor = Campo(cursor, existe, "NOME");
		MyPraca = Campo(cursor, existe, "ID_PRACA");
		MyNomePraca = Campo(cursor, existe, "NOMEPRACA");
		MyEmpresa = Campo(cursor, existe, "ID_EMPRESA");
		MyNomeEmpresa = Campo(cursor, existe, "NOMEEMPRESA");
		MyAnoSemPed = Campo(cursor, existe, "ANOSEMPED");
		MyAnoSemCob = Campo(cursor, existe, "ANOSEMCOB");
		MyTipoPix = Campo(cursor, existe, "TIPOPIX");
		MyChavePix = Campo(cursor, existe, "CHAVEPIX");
		MyStatusPed = Campo(cursor, existe, "STATUSPED");
		MySugerirPedido = Campo(cursor, existe, "SUGERIRPEDIDO");
		MyDataSinc = Campo(cursor, existe, "DATASINC");
		MyHoraSinc = Campo(cursor, existe, "HORASINC");
		// The database column is only the fallback: a non-empty address in the server file
		// replaces it on the next lines.
		MyServidor = Campo(cursor, existe, "SERVIDOR");
		cursor.close();
		String servidor = Funcoes.LeServidor();
		if (!servidor.equals("")) MyServidor = servidor;
		try {
			// The label is "Versão " followed by the package versionName; if the lookup fails it
			// stays as the bare prefix.
			MyVersao = "Versão " + MyContext.getPackageManager().getPackageInfo(MyContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			MyVersao = "Versão ";
		}
	}

	private String Campo(Cursor cursor, boolean existe, String coluna) {
		// The column must exist in VENDEDORES, since getColumnIndex returns -1 for an unknown
		// name; SQL NULL comes back as null and is turned into "".
		String valor = existe ? cursor.getString(cursor.getColumnIndex(coluna)) : null;
		return valor == null ? "" : valor;
	}

	public Context getMyContext() { return MyContext; }
	public String getMyVendedor() { return MyVendedor; }
	public String getMyNomeVendedor() { return MyNomeVendedor; }
	public String getMyPraca() { return MyPraca; }
	public String getMyNomePraca() { return MyNomePraca; }
	public String getMyEmpresa() { return MyEmpresa; }
	public String getMyNomeEmpresa() { return MyNomeEmpresa; }
	public String getMyAnoSemPed() { return MyAnoSemPed; }
	public String getMyAnoSemCob() { return MyAnoSemCob; }
	public String getMyTipoPix() { return MyTipoPix; }
	public String getMyChavePix() { return MyChavePix; }
	public String getMyStatusPed() { return MyStatusPed; }
	public String getMySugerirPedido() { return MySugerirPedido; }
	public String getMyDataSinc() { return MyDataSinc; }
	public String getMyHoraSinc() { return MyHoraSinc; }
	public String getMyVersao() { return MyVersao; }
	public String getMyServidor() { return MyServidor; }
	public void setMyServidor(String servidor) { MyServidor = servidor; }
	public String getMyServidorPix() { return MyServidorPix; }
	public void setMyServidorPix(String servidorPix) { MyServidorPix = servidorPix; }
	public int getMyTab() { return MyTab; }
	public void setMyTab(int tab) { MyTab = tab; }
}
