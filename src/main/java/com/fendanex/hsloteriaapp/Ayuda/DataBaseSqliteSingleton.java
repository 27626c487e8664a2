/*
 * Shares one SQLiteOpenHelper for the app database among many lightweight objects, each bound to
 * one table name. getInstance lazily creates a static singleton holding the helper and a Context.
 * The public constructor builds a per-table object named from a prefix plus a company code, and
 * runs the connections-table create step inside an open/close pair. Instance methods read tabla
 * from their own object, but every database access goes through the static singleton's helper.
 * open and close keep a reference count, and the close that brings it to zero closes the writable
 * database.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

public class DataBaseSqliteSingleton {
    /**
     * Holds the first Context passed to getInstance for the life of the process; later calls with
     * other contexts do not replace it.
     */
    @SuppressLint("StaticFieldLeak")
    private static DataBaseSqliteSingleton singleton = null;
    private Context context = null;
    private String tabla = "";
    private String compania = "";
    private SQLiteOpenHelper sqLiteOpenHelper = null;
    /**
     * Number of open calls not yet matched by a close; when it reaches zero the database is
     * closed.
     */
    private int mOpenCounter;
    private static final String DATABASE_NAME = "fendanex.db";
    private static final int DATABASE_VERSION = 1;

    public DataBaseSqliteSingleton() {
    }

    /**
     * A null company, or an empty one when asignaCompaniaIniciada is true, is replaced by the
     * company started in GlobarVariableDatos. For example, PEDIDOS with company 01 gives the table
     * PEDIDOS01.
     */
    public DataBaseSqliteSingleton(Context context, String nombre_tabla, String compania, boolean asignaCompaniaIniciada) {
        if (compania == null || (compania.isEmpty() && asignaCompaniaIniciada))
            compania = ((GlobarVariableDatos) context.getApplicationContext()).getCompaniaIniciada();
        this.tabla = nombre_tabla + compania;
        this.compania = compania;
        // Makes sure the static singleton and its helper exist before open and onCreateClass use
        // them.
        DataBaseSqliteSingleton.getInstance(context);
        open();
        // The create step runs on every construction and uses IF NOT EXISTS, so it is harmless
        // when the table is already present.
        onCreateClass(DataBaseSqliteSingleton.singleton.getSqliteDatabase(), compania);
        close();
    }

    /**
     * Synchronized so that two threads cannot create two helpers.
     */
    public static synchronized DataBaseSqliteSingleton getInstance(Context context) {
        if (DataBaseSqliteSingleton.singleton == null) {
            DataBaseSqliteSingleton.singleton = new DataBaseSqliteSingleton();
            DataBaseSqliteSingleton.singleton.context = context;
            // The helper callbacks forward to the static methods; onCreate passes an empty
            // company, which onCreateClass resolves to the started company.
            DataBaseSqliteSingleton.singleton.sqLiteOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase sqLiteDatabase) {
                    DataBaseSqliteSingleton.onCreateClass(sqLiteDatabase, "");
                }

                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
                    DataBaseSqliteSingleton.onUpgradeClass(sqLiteDatabase, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    super.onDowngrade(db, oldVersion, newVersion);
                }
            };
        }
        return DataBaseSqliteSingleton.singleton;
    }

    public Context getContext() {
        return DataBaseSqliteSingleton.singleton.context;
    }

    public String getTableName() {
        return this.tabla;
    }

    public String getCompania() {
        return this.compania;
    }

    /**
     * Only increments the counter; the database itself opens lazily through getWritableDatabase.
     */
    public static synchronized void open() {
        DataBaseSqliteSingleton.singleton.mOpenCounter++;
        if (DataBaseSqliteSingleton.singleton.mOpenCounter == 1) {
        }
    }

    /**
     * Each close should pair with an earlier open. At zero, the shared writable database is
     * closed, and the next getWritableDatabase call reopens it.
     */
    public static synchronized void close() {
        DataBaseSqliteSingleton.singleton.mOpenCounter--;
        if (DataBaseSqliteSingleton.singleton.mOpenCounter == 0) {
            // Closing database
            DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase().close();
        }
    }

    public SQLiteStatement compileQuery(String sql) {
        return DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase().compileStatement(sql);
    }

    public SQLiteDatabase getSqliteDatabase() {
        return DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase();
    }

    public void insert(ContentValues datos) {
        DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase()
                .insert(this.tabla, null, datos);
    }

    public void update(ContentValues datos, String condicion) {
        SQLiteDatabase db = DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase();
        db.update(this.tabla, datos, condicion, null);
    }

    /**
     * params is spliced into the WHERE clause as SQL text; the result is true when at least one
     * row matches.
     */
    public boolean exists(String params) {
        SQLiteDatabase db = DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase();
        boolean exist = false;
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + this.tabla + " WHERE " + params, null);
        if (cursor != null) {
            exist = cursor.moveToFirst();
        }
        if (cursor != null) cursor.close();
        return exist;
    }

    /**
     * Both delete methods pass a null where clause, which removes every row of this table and
     * returns the number removed.
     */
    public int delete() {
        return delete(null);
    }

    public int deleteAll() {
        return delete(null);
    }

    public interface OnInsertListener {
        void onInsert(SQLiteStatement sqLiteStatement, Object obj);
    }

    /**
     * Builds an INSERT OR REPLACE whose placeholder count comes from cantFields. An ArrayList
     * inserts one row per element, any other non-null object inserts one row, and null inserts
     * nothing. The listener binds each row's values after the bindings are cleared, so no value
     * carries over from the previous row.
     */
    public void insertBulk(Object object, int cantFields, OnInsertListener onInsertListener) {
        SQLiteDatabase db = getSqliteDatabase();
        String sql = "INSERT OR REPLACE INTO " + this.getTableName() + " VALUES (?" + UtilAyuda.repeatString(cantFields - 1, ",?") + ");";
        SQLiteStatement stmt = compileQuery(sql);
        // The batch commits only if setTransactionSuccessful is reached. Otherwise endTransaction
        // in finally rolls back every row, and the statement is closed in both cases.
        db.beginTransaction();
        try {
            if (object instanceof ArrayList) {
                ArrayList<Object> elements = (ArrayList) object;
                for (Object element : elements) {
                    stmt.clearBindings();
                    if (onInsertListener != null) {
                        onInsertListener.onInsert(stmt, element);
                    }
                    stmt.execute();
                }
            } else {
                if (object != null) {
                    stmt.clearBindings();
                    if (onInsertListener != null) {
                        onInsertListener.onInsert(stmt, object);
                    }
                    stmt.execute();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    public int delete(String where) {
        return DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase()
                .delete(this.tabla, where, null);
    }

    /**
     * A blank or whitespace-only query returns null instead of a cursor.
     */
    public Cursor execute(String query) {
        Cursor cursor = null;
        if (query.trim().length() > 0) {
            cursor = DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase().rawQuery(query, null);
        }
        return cursor;
    }

    /**
     * where is used as SQL text with no arguments, and the having clause is always null.
     */
    public Cursor getData(String[] columns, String where, String groupBy, String orderBy) {
        String selection = where;
        String[] selectionArgs = null;
        String Tabla = this.tabla;
        return DataBaseSqliteSingleton.singleton.sqLiteOpenHelper.getWritableDatabase()
                .query(Tabla, columns, selection, selectionArgs, groupBy, null, orderBy);
    }

    /**
     * Needs the singleton set, because its context supplies both the table name and the column
     * definitions from string resources.
     */
    private static void onCreateClass(SQLiteDatabase sqLiteDatabase, String compania) {
        if (compania.trim().isEmpty()) compania = getGlobarVariableDatos().getCompaniaIniciada();
        String create = DataBaseSqliteSingleton.singleton.context.getResources().getString(R.string.query_tabla_conexiones);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DataBaseSqliteSingleton.singleton.context.getResources().getString(R.string.nombre_tabla_conexiones) + create);
    }

    /**
     * Reads one row per distinct COMPANIA from the connections table and calls getLastNumsuc for
     * each; no schema is changed. The cursor is closed on both branches.
     */
    private static void onUpgradeClass(SQLiteDatabase db, int oldVersion, int newVersion) {
        Resources res = DataBaseSqliteSingleton.singleton.context.getResources();
        Cursor cursor = db.rawQuery("SELECT * FROM " + res.getString(R.string.nombre_tabla_conexiones) + " WHERE 1 = 1 GROUP BY COMPANIA ORDER BY COMPANIA", null);
        if (cursor.moveToFirst()) {
            // Extract data.
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String compania = cursor.getString(cursor.getColumnIndex("COMPANIA"));
                        ((GlobarVariableDatos) DataBaseSqliteSingleton.singleton.context.getApplicationContext()).getLastNumsuc(compania);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
    }

    public static void onDowngradeClass(SQLiteDatabase db, int oldVersion, int newVersion) {
        DataBaseSqliteSingleton.singleton.context.getResources();
    }

    /**
     * Drops the table named by the connections-table resource plus tableName, and returns true
     * whether or not the table existed.
     */
    public boolean deleteAllTable(String tableName) {
        Resources res = DataBaseSqliteSingleton.singleton.context.getResources();
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + res.getString(R.string.nombre_tabla_conexiones) + tableName);
        return true;
    }

    /**
     * ORs the per-company check over every company that ConexionesDataSource lists; the data
     * source is closed before the loop runs.
     */
    public boolean haveDataForEnvio() {
        ConexionesDataSource conexionesDataSource = new ConexionesDataSource(getContext());
        conexionesDataSource.open();
        ArrayList<Conexion> companias = conexionesDataSource.getCompanias();
        conexionesDataSource.close();
        boolean haveDataEnvio = false;
        for (Conexion compania : companias) {
            haveDataEnvio |= haveDataForEnvio(compania.getCompania());
        }
        return haveDataEnvio;
    }

    /**
     * Points tabla at PEDIDOS and CLIENTES for the company, then restores it; company 01 checks
     * PEDIDOS01 and CLIENTES01. Rows whose ENVIADO is NULL do not count, because a SQL comparison
     * with NULL is never true.
     */
    public boolean haveDataForEnvio(String compania) {
        String tablaActual = tabla;
        tabla = "PEDIDOS" + compania;
        boolean haveDataEnvio = exists("ENVIADO != 1");
        tabla = "CLIENTES" + compania;
        haveDataEnvio = haveDataEnvio | exists("ENVIADO != 1");
        tabla = tablaActual;
        return haveDataEnvio;
    }

    /**
     * Requires getInstance to have run, since it casts the stored context's application object.
     */
    public static GlobarVariableDatos getGlobarVariableDatos() {
        return ((GlobarVariableDatos) DataBaseSqliteSingleton.singleton.getContext().getApplicationContext());
    }
}
