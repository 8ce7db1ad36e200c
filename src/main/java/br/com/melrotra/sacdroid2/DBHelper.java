/*
 * Owns the app's single SQLite database, "SacDroid.db", at schema version 1. On the first open it
 * creates VENDEDORES (every column TEXT) and ARTIGOS (VLVENDA REAL, the rest TEXT). Callers get
 * the helper through getInstance and read through rawQuery, which opens the database on each call.
 */
package br.com.melrotra.sacdroid2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "SacDroid.db";
	/**
	 * Shared helper, replaced whenever getInstance sees a different application context.
	 */
	private static DBHelper instance;
	private final Context context;

	private DBHelper(Context context) {
		// The version is fixed at 1 and onUpgrade is empty, so raising the version would change
		// neither table.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	//um helper por aplicação: o contexto guardado é o da aplicação
	public static synchronized DBHelper getInstance(Context context) {
		// Comparing application contexts means a new Application, such as the fresh one
		// Robolectric makes for each test, gets its own helper.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new DBHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist; later schema changes are made by
		// the SQL the sync runs.
		db.execSQL("CREATE TABLE VENDEDORES (ID_VENDEDOR TEXT, NOME TEXT, ID_PRACA TEXT, NOMEPRACA TEXT, ID_EMPRESA TEXT, NOMEEMPRESA TEXT, "
				+ "ANOSEMPED TEXT, ANOSEMCOB TEXT, TIPOPIX TEXT, CHAVEPIX TEXT, SENHADROID TEXT, SERVIDOR TEXT, STATUS TEXT, STATUSPED TEXT, "
				+ "SUGERIRPEDIDO TEXT, DATASINC TEXT, HORASINC TEXT)");
		db.execSQL("CREATE TABLE ARTIGOS (ID_ARTIGO TEXT, ID_TABELA TEXT, VLVENDA REAL, DESCRICAODOARTIGO TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opening the writable database creates the file on first use, which triggers onCreate.
	 */
	public void openDataBase() {
		getWritableDatabase();
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	public String getDBPath() {
		// Returns the database directory with a trailing separator, so callers append
		// "SacDroid.db" to get the file, as DadosTest does.
		return context.getDatabasePath(DB_NAME).getParent() + File.separator;
	}
}
