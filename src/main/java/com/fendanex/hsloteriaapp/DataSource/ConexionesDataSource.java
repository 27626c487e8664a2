/*
 * Stores and reads the company's database connection settings in a local SQLite table, decrypting
 * and encrypting every column except NOMBRE and COMPANIA through Crypto. Reads all pass through
 * getConexionsFromWhere, which finds column positions on the result cursor and hands each row to
 * cursorToObject. Writes go either through getContentValues for updates or through the two insert
 * overloads, which bind nine values per row into insertBulk. Lookup by name is scoped to a
 * company, falling back to the company already started in the application object when none is
 * given.
 */
package com.fendanex.hsloteriaapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsloteriaapp.Ayuda.Crypto;
import com.fendanex.hsloteriaapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

public class ConexionesDataSource extends DataBaseSqliteSingleton {
	private Crypto crypto;

	/**
	 * Column positions in the result cursor. They are static, so every instance shares them, and
	 * getConexionsFromWhere assigns them on each query before cursorToObject reads them.
	 */
	private static int INDEX_NOMBRE = 0;
	private static int INDEX_SERVERLOCAL = 0;
	private static int INDEX_SERVERREMOTO = 0;
	private static int INDEX_PUERTO = 0;
	private static int INDEX_BASEDATOS = 0;
	private static int INDEX_USUARIO = 0;
	private static int INDEX_PASSWORD = 0;
	private static int INDEX_COMPANIA = 0;
	private static int INDEX_NOMBRECOMPANIA = 0;



	/**
	 * Column names shared by the WHERE texts, the cursor lookups and the ContentValues keys.
	 */
	private static String NOMBRE_NOMBRE = "NOMBRE";
	private static String NOMBRE_SERVERLOCAL ="SERVERLOCAL";
	private static String NOMBRE_SERVERREMOTO = "SERVERREMOTO";
	private static String NOMBRE_PUERTO = "PUERTO";
	private static String NOMBRE_BASEDATOS = "BASEDATOS";
	private static String NOMBRE_USUARIO = "USUARIO";
	private static String NOMBRE_PASSWORD = "PASSWORD";
	private static String NOMBRE_COMPANIA = "COMPANIA";
	private static String NOMBRE_NOMBRECOMPANIA = "NOMBRECOMPANIA";

	public ConexionesDataSource(Context context) {
		 super(context,context.getResources().getString(R.string.nombre_tabla_conexiones),"",false);

		// The key comes from a string resource, so reads and writes only match while that resource
		// is unchanged.
		crypto = new Crypto(context.getString(R.string.cryptoKey));
	}

	// Duplica las comillas simples para usar el valor dentro de un literal SQL
	private static String escaparSql(String valor) {
		// For example, O'Brien becomes O''Brien; a null value stays null.
		return valor == null ? null : valor.replace("'", "''");
	}

    public void insertarConexions(ArrayList<Conexion> conexions) {
	    insert(conexions);
	}
	public void insertarConexion(Conexion conexion) {
		insert(conexion);
	}

	public void actualizarConexion(Conexion conexion){
		// The values come from getContentValues, so the update rewrites all nine columns with the
		// secret ones encrypted again.
		ContentValues values = getContentValues(conexion);
		// Rows are matched by NOMBRE and COMPANIA, so only this company's row with that name is updated.
		String where = NOMBRE_NOMBRE +" = '" + escaparSql(conexion.getNombre()) + "' AND " + NOMBRE_COMPANIA +
				" = '" + escaparSql(conexion.getCompania()) + "'" ;
		update(values, where);
	}

	public Conexion getConexion(String nombre,String compania){
		// A null or empty company is replaced with the started company, so getConexion("local",
		// "") looks for NOMBRE 'local' in that company.
		compania = ((compania == null || compania.isEmpty())?  getGlobarVariableDatos().getCompaniaIniciada(): compania);
		Conexion conexionEncontrado = null;
		String where = NOMBRE_NOMBRE +" = '" + escaparSql(nombre) + "' AND " + NOMBRE_COMPANIA +
				" = '" + escaparSql(compania) + "'" ;
		ArrayList<Conexion> conexions = getConexionsFromWhere(where);
		// If several rows match, only the first one the cursor returns is used; with no match the
		// result is null.
		if(!conexions.isEmpty()){
			conexionEncontrado = conexions.get(0);
		}
		return conexionEncontrado;
	}

	public ArrayList<Conexion> getConexions(String filtro){
		String where = null;
		// A null, empty or all-space filter leaves where as null, so getData gets no condition.
		if(filtro != null && filtro.trim().length() > 0) {
			filtro = escaparSql(filtro);
			where = NOMBRE_NOMBRE + " LIKE " + "'%" + filtro + "%' OR " + NOMBRE_BASEDATOS + " LIKE " + "'%" + filtro + "%'"
					+ " OR " + NOMBRE_USUARIO + " LIKE " + "'%" + filtro + "%'" + " OR " + NOMBRE_SERVERLOCAL + " LIKE " + "'%" + filtro + "%'" +
					" OR  " +NOMBRE_SERVERREMOTO + " LIKE " + "'%" + filtro + "%'";
		}
		return getConexionsFromWhere(where);
	}
	public ArrayList<Conexion> getCompanias(){
		// GROUP BY and ORDER BY travel inside the where text; the always-true 1 = 1 gives that
		// text a valid condition to start with.
		String where = "1 = 1 GROUP BY " + NOMBRE_COMPANIA + " ORDER BY " + NOMBRE_COMPANIA;
		return getConexionsFromWhere(where);
	}
	public boolean getHaveMoreCompanias(){
		// LIMIT 2 caps the result at two groups: rows for companies A, A and B give groups A and
		// B, size 2, so the method returns true.
		String where = "1 = 1 GROUP BY " + NOMBRE_COMPANIA + " LIMIT 2";
		ArrayList<Conexion> conexions = getConexionsFromWhere(where);
		return !conexions.isEmpty() && conexions.size() > 1;
	}
	public boolean getHayConexion(){
		// Only whether at least one row exists matters, so just one column and one row are
		// fetched; any exception while reading counts as false.
		Cursor cursor  = execute("SELECT NOMBRE FROM "+ this.getTableName() +" LIMIT 1");
		try {
			if(cursor.moveToFirst()){
				cursor.close();
				return true;
			}
			cursor.close();
		}catch (Exception e){
			cursor.close();
		}

		return false;
	}

	public ArrayList<Conexion> getConexionsFromWhere(String where){
		final ArrayList<Conexion> conexions = new ArrayList<Conexion>();
		// The cursor is closed in the finally below, even if building a Conexion throws.
		Cursor cursor  = getData(null, where, null, null);
		INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
		INDEX_SERVERLOCAL = cursor.getColumnIndex(NOMBRE_SERVERLOCAL);
		INDEX_SERVERREMOTO = cursor.getColumnIndex(NOMBRE_SERVERREMOTO);
		INDEX_PUERTO = cursor.getColumnIndex(NOMBRE_PUERTO);
		INDEX_BASEDATOS = cursor.getColumnIndex(NOMBRE_BASEDATOS);
		INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
		INDEX_PASSWORD = cursor.getColumnIndex(NOMBRE_PASSWORD);
		INDEX_COMPANIA = cursor.getColumnIndex(NOMBRE_COMPANIA);
		INDEX_NOMBRECOMPANIA= cursor.getColumnIndex(NOMBRE_NOMBRECOMPANIA);

		try {
			if(cursor.moveToFirst()){
				while (!cursor.isAfterLast()){
					Conexion conexion = cursorToObject(cursor);
					conexions.add(conexion);
					cursor.moveToNext();
				}
			}
		}finally {
			cursor.close();
		}
		return conexions;
	}

	/**
	 * Needs the INDEX fields set by getConexionsFromWhere for this cursor. If one decryption
	 * throws, the error is printed and the remaining setters are skipped, so a partly filled
	 * Conexion is returned.
	 */
	private  Conexion cursorToObject(Cursor cursor){
		Conexion conexion = new Conexion();
		conexion.setNombre(cursor.getString(INDEX_NOMBRE));
		try {
			conexion.setHostLocal(crypto.Desencriptar(cursor.getString(INDEX_SERVERLOCAL)));
			conexion.setHostRemoto(crypto.Desencriptar(cursor.getString(INDEX_SERVERREMOTO)));
			conexion.setPuerto(crypto.Desencriptar(cursor.getString(INDEX_PUERTO)));
			conexion.setDatabase(crypto.Desencriptar(cursor.getString(INDEX_BASEDATOS)));
			conexion.setUser(crypto.Desencriptar(cursor.getString(INDEX_USUARIO)));
			conexion.setPassword(crypto.Desencriptar(cursor.getString(INDEX_PASSWORD)));
			conexion.setCompania(cursor.getString(INDEX_COMPANIA));
			conexion.setNombrecompania(crypto.Desencriptar(cursor.getString(INDEX_NOMBRECOMPANIA)));
		}catch (Exception e){
			e.printStackTrace();
		}

		return conexion;
	}


	/**
	 * Encodes columns the same way cursorToObject decodes them. If an encryption throws, only the
	 * columns put before it are in the returned values.
	 */
	private ContentValues getContentValues(Conexion conexion){
	ContentValues values = new ContentValues();
		values.put(NOMBRE_NOMBRE,conexion.getNombre());
		try {
			values.put(NOMBRE_SERVERLOCAL, crypto.Encriptar(conexion.getHostLocal(), true));
			values.put(NOMBRE_SERVERREMOTO,crypto.Encriptar(conexion.getHostRemoto(), true));
			values.put(NOMBRE_PUERTO, crypto.Encriptar(conexion.getPuerto(), true));
			values.put(NOMBRE_BASEDATOS, crypto.Encriptar(conexion.getDatabase(), true));
			values.put(NOMBRE_USUARIO,crypto.Encriptar(conexion.getUser(), true));
			values.put(NOMBRE_PASSWORD, crypto.Encriptar(conexion.getPassword(), true));
			values.put(NOMBRE_COMPANIA, conexion.getCompania() );
			values.put(NOMBRE_NOMBRECOMPANIA, crypto.Encriptar(conexion.getNombrecompania(), true) );
		}catch (Exception e){
			e.printStackTrace();
		}

		return values;
	}

	public void setConexions(ArrayList<Conexion> conexions){
		// A null or empty list does nothing.
		if(conexions != null && conexions.size() > 0){
			insert(conexions);
		}
	}
	public void insert(ArrayList<Conexion> conexions){
		// The count 9 matches the nine positions bound below, in the same column order as
		// getContentValues. The name is bound outside the try, and Android's bindString rejects
		// null, so a null name is not caught here.
		insertBulk(conexions,9,new OnInsertListener() {
			@Override
			public void onInsert(SQLiteStatement insertStatement,Object object) {
				Conexion conexion = (Conexion)object;
				insertStatement.bindString(1,conexion.getNombre());
				try {
					insertStatement.bindString(2, crypto.Encriptar(conexion.getHostLocal(), true));
					insertStatement.bindString(3, crypto.Encriptar(conexion.getHostRemoto(), true));
					insertStatement.bindString(4, crypto.Encriptar(conexion.getPuerto(), true));
					insertStatement.bindString(5, crypto.Encriptar(conexion.getDatabase(), true));
					insertStatement.bindString(6, crypto.Encriptar(conexion.getUser(), true));
					insertStatement.bindString(7, crypto.Encriptar(conexion.getPassword(), true));
					insertStatement.bindString(8, conexion.getCompania());
					insertStatement.bindString(9, crypto.Encriptar(conexion.getNombrecompania(), true));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	public void insert(Conexion conexion){
		// Same bindings as the list overload, for a single Conexion.
		insertBulk(conexion,9,new OnInsertListener() {
			@Override
			public void onInsert(SQLiteStatement insertStatement,Object object) {
				Conexion conexion = (Conexion)object;
				insertStatement.bindString(1,conexion.getNombre());
				try {
					insertStatement.bindString(2, crypto.Encriptar(conexion.getHostLocal(), true));
					insertStatement.bindString(3, crypto.Encriptar(conexion.getHostRemoto(), true));
					insertStatement.bindString(4, crypto.Encriptar(conexion.getPuerto(), true));
					insertStatement.bindString(5, crypto.Encriptar(conexion.getDatabase(), true));
					insertStatement.bindString(6, crypto.Encriptar(conexion.getUser(), true));
					insertStatement.bindString(7, crypto.Encriptar(conexion.getPassword(), true));
					insertStatement.bindString(8, conexion.getCompania());
					insertStatement.bindString(9, crypto.Encriptar(conexion.getNombrecompania(), true));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
}
