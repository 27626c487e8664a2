/*
 * Stand-in for the company's SQL Server (stubs/sqlserver): the store. An in-memory H2 database with the schema
 * and seed of esquema.sql; plain SELECTs run on it as sent, each "exec mobil.<procedure> 'a','b',..." runs the
 * Java method registered under the procedure's name. Not part of the app; it replaces the server that can't be had here.
 */
package sqlserver;

import org.h2.tools.RunScript;
import org.h2.tools.SimpleResultSet;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Almacen implements Ejecutor {

    /** A procedure: its arguments as sent (quotes removed), one ResultSet per result. */
    public interface Procedimiento {
        List<ResultSet> ejecutar(List<String> args) throws SQLException;
    }

    private static final AtomicInteger instancias = new AtomicInteger();
    private static final Pattern EXEC = Pattern.compile("\\s*exec\\s+(?:\\w+\\.)?(\\w+)\\s*(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Connection conexion;
    private final Map<String, Procedimiento> procedimientos = new HashMap<>();

    public Almacen() {
        try {
            conexion = DriverManager.getConnection("jdbc:h2:mem:almacen" + instancias.incrementAndGet()
                    + ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
            RunScript.execute(conexion, new InputStreamReader(Almacen.class.getResourceAsStream("esquema.sql"), StandardCharsets.UTF_8));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Statements of the session and the sale screen; the report statements are registered by their own class.
        Reportes.registrar(this);
    }

    public Connection getConexion() {
        return conexion;
    }

    /** Adds (or replaces) the method answering "exec mobil.nombre ...". */
    public void registrar(String nombre, Procedimiento procedimiento) {
        procedimientos.put(nombre.toLowerCase(), procedimiento);
    }

    @Override
    public synchronized List<ResultSet> ejecutar(String lote) throws SQLException {
        String sql = lote.trim();
        if (sql.toLowerCase().startsWith("select")) {
            return Collections.singletonList(conexion.createStatement().executeQuery(sql));
        }
        Matcher m = EXEC.matcher(sql);
        Procedimiento procedimiento = m.matches() ? procedimientos.get(m.group(1).toLowerCase()) : null;
        if (procedimiento == null) {
            throw new SQLException("Statement not supported: " + sql);
        }
        return procedimiento.ejecutar(argumentos(m.group(2)));
    }

    /** 'a', 'b''c', 12 -> [a, b'c, 12] */
    static List<String> argumentos(String texto) {
        List<String> args = new ArrayList<>();
        int i = 0;
        while (i < texto.length()) {
            char c = texto.charAt(i);
            if (c == '\'') {
                StringBuilder valor = new StringBuilder();
                i++;
                while (i < texto.length()) {
                    if (texto.charAt(i) == '\'') {
                        if (i + 1 < texto.length() && texto.charAt(i + 1) == '\'') {
                            valor.append('\'');
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    valor.append(texto.charAt(i++));
                }
                args.add(valor.toString());
                i++;
            } else if (c == ',' || Character.isWhitespace(c)) {
                i++;
            } else {
                int fin = i;
                while (fin < texto.length() && texto.charAt(fin) != ',' && !Character.isWhitespace(texto.charAt(fin))) {
                    fin++;
                }
                args.add(texto.substring(i, fin));
                i = fin;
            }
        }
        return args;
    }

    /** The rows of a parameterized query. */
    ResultSet consulta(String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = conexion.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) {
            ps.setObject(i + 1, parametros[i]);
        }
        return ps.executeQuery();
    }

    /** Runs a parameterized INSERT, UPDATE or DELETE; the rows it touched. */
    int actualiza(String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = conexion.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** An empty result with these columns, name then java.sql.Types, to be filled with addRow. */
    static SimpleResultSet resultado(Object... columnas) {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < columnas.length; i += 2) {
            rs.addColumn((String) columnas[i], (Integer) columnas[i + 1], 0, 0);
        }
        return rs;
    }
}
