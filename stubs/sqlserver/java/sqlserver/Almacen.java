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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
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
    /** Draws still open now (a draw closes at its feccie). */
    private static final String ABIERTO = "s.feccie > localtimestamp";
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
        // Session statements.
        registrar("sr_datos_sorteo_precio", this::datosSorteoPrecio);
        registrar("sr_datos_configuracion", args -> lista(consulta("select valcantidad, genticketcierre, gentickettiempo, cambiarlot,"
                + " mincancelar, segautocancelar from mobil.configuracion")));
        registrar("sr_recupera_datos_combobox", this::datosCombobox);
        registrar("sistcobros_actualiza", this::sistcobrosActualiza);
        // The vendor's activation service, a licence server: it always refuses (no row).
        registrar("usuarioconfiguraciondefaultapp", args -> lista(resultado("codigo", Types.VARCHAR, "usuario", Types.VARCHAR)));
        // Sale statements.
        registrar("sr_valida_numerosnew", this::validaNumeros);
        registrar("vj_quita_item", this::quitaItem);
        registrar("sr_salva_ticket", this::salvaTicket);
        registrar("sr_datos_ticket", args -> lista(filasTicket(args.get(1), args.get(0), args.get(2))));
        registrar("loteriasticket", args -> lista(consulta("select distinct j.numlot, l.deslot, j.numsor from mobil.jugadas j"
                + " join loteria l on l.numlot = j.numlot join mobil.tickets t on t.codbanr = j.codbanr and t.numtic = j.numtic"
                + " where t.codbanr = ? and t.numter = ? and t.numtic = ? order by j.numlot", args.get(0), args.get(1), args.get(2))));
        // Report statements: their own class registers them.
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
            return lista(conexion.createStatement().executeQuery(sql));
        }
        Matcher m = EXEC.matcher(sql);
        Procedimiento procedimiento = m.matches() ? procedimientos.get(m.group(1).toLowerCase()) : null;
        if (procedimiento == null) {
            throw new SQLException("Statement not supported: " + sql);
        }
        try {
            return procedimiento.ejecutar(argumentos(m.group(2)));
        } catch (RuntimeException e) {
            throw new SQLException("Bad arguments: " + sql, e);
        }
    }

    // region session

    /** (numter, '', codigo, 1, numemp, sucursal): each lottery's next open draw, with its prices. The app is told
     *  to close a minute early (feccie) so that its save at that moment still reaches the draw (feccie2). */
    private List<ResultSet> datosSorteoPrecio(List<String> args) throws SQLException {
        String defecto = valor("select c.numlotdefecto from mobil.configuracion c where exists (select 1 from mobil.sorteos s"
                + " where s.numlot = c.numlotdefecto and " + ABIERTO + ")");
        if (defecto == null) {
            defecto = valor("select l.numlot from loteria l join mobil.sorteos s on s.numlot = l.numlot where " + ABIERTO
                    + " order by l.deslot");
        }
        return lista(consulta("select l.numlot, l.deslot, s.numsor, s.fecsor, dateadd('MINUTE', -1, s.feccie) feccie, s.estado,"
                + " l.a, l.r, l.g, l.b, l.solodos, q.preven prequi, p.preven prepal, t.preven pretri, l.iniciales, l.abreviatura,"
                + " s.feccie feccie2, ? numlotdefecto, l.logo"
                + " from loteria l join mobil.sorteos s on s.numlot = l.numlot"
                + " join mobil.precios q on q.numlot = l.numlot and q.codpro = 1"
                + " join mobil.precios p on p.numlot = l.numlot and p.codpro = 2"
                + " join mobil.precios t on t.numlot = l.numlot and t.codpro = 3"
                + " where s.feccie = (select min(s.feccie) from mobil.sorteos s where s.numlot = l.numlot and " + ABIERTO + ")"
                + " order by l.deslot", defecto == null ? "" : defecto));
    }

    /** (codigo): groups, banks, terminals. A stored seller sees his bank; a control user or one not stored sees all. */
    private List<ResultSet> datosCombobox(List<String> args) throws SQLException {
        String codbanr = valor("select codbanr from mobil.usuarios where codigo_usuario = ? and not control", args.get(0));
        boolean todo = codbanr == null;
        List<ResultSet> resultados = new ArrayList<>();
        resultados.add(consulta("select g.numgru, g.desgru from mobil.grupos g where ? or g.numgru in"
                + " (select b.numgru from mobil.bancas b where b.codbanr = ?) order by g.numgru", todo, codbanr));
        resultados.add(consulta("select codbanr, desbanr, numgru from mobil.bancas where ? or codbanr = ? order by codbanr", todo, codbanr));
        resultados.add(consulta("select numter, dester, codbanr from mobil.terminales where ? or codbanr = ? order by numter", todo, codbanr));
        return resultados;
    }

    /** (device id, user code): the vendor's billing of the device. A device not seen is stored unpaid; nothing here pays it. */
    private List<ResultSet> sistcobrosActualiza(List<String> args) throws SQLException {
        if (actualiza("update mobil.dispositivos set codigo_usuario = ?, fecha = localtimestamp(3) where iddispositivo = ?",
                args.get(1), args.get(0)) == 0) {
            actualiza("insert into mobil.dispositivos values (?, ?, 0, localtimestamp(3))", args.get(0), args.get(1));
        }
        return lista(consulta("select estado from mobil.dispositivos where iddispositivo = ?", args.get(0)));
    }
    // endregion

    // region sale

    /**
     * (numemp, codigo, numsor, numter, text, amount, 1, 0, 0, time, codigo, plays XML, Canqui, Canpal, Cantri, 0, field,
     * lottery mapping XML, funcion): the plays the text asks for. Digits: one play in the selected draw, granted while
     * available and then reserved. Commands (T ticket, d/C initials, numlot;numlot;, a,b,c combination): their plays,
     * each granted what is available and reserved, with insertarDatos 1.
     */
    private List<ResultSet> validaNumeros(List<String> args) throws SQLException {
        SimpleResultSet rs = resultado("numter", Types.VARCHAR, "numeros", Types.VARCHAR, "canjug", Types.DOUBLE, "preven", Types.DOUBLE,
                "importe", Types.DOUBLE, "tipo", Types.VARCHAR, "numlot", Types.VARCHAR, "deslot", Types.VARCHAR, "codpro", Types.INTEGER,
                "numsor", Types.VARCHAR, "canexi", Types.DOUBLE, "numeros2", Types.VARCHAR, "accion", Types.INTEGER,
                "numloteliminar", Types.VARCHAR, "numlotcambiar", Types.VARCHAR, "msgnoleido", Types.INTEGER,
                "canjugoriginal", Types.DOUBLE, "insertarDatos", Types.BOOLEAN, "fecha", Types.TIMESTAMP);
        String numsor = args.get(2);
        String numter = args.get(3);
        String texto = args.get(4).trim();
        List<Map<String, String>> jugadas = elementos(args.get(11), "cursor_detalles_ticket");
        String numlot = valor("select numlot from mobil.sorteos where numsor = ?", numsor);
        if (texto.matches("\\d+")) {
            if (texto.length() == 2 || texto.length() == 4 || texto.length() == 6) {
                agregaJugada(rs, numter, numsor, texto, Double.parseDouble(args.get(5)), false, "", "");
            }
        } else if (texto.matches("([^;]+;)+")) {
            for (String destino : texto.split(";")) {
                String sorteo = sorteoAbierto(destino);
                for (Map<String, String> j : jugadas) {
                    if (sorteo != null && !sorteo.equals(j.get("numsor"))) {
                        agregaJugada(rs, numter, sorteo, j.get("numeros"), Double.parseDouble(j.get("canjug")), true, "", "");
                    }
                }
            }
        } else if (texto.contains(",")) {
            combina(rs, numter, numsor, texto, Integer.parseInt(args.get(12)), Integer.parseInt(args.get(13)), Integer.parseInt(args.get(14)));
        } else if (texto.matches("[Tt]\\d+")) {
            Map<String, String> destinos = new HashMap<>();
            for (Map<String, String> d : elementos(args.get(17), "Datos")) {
                if (!d.get("numlot2").trim().isEmpty()) {
                    destinos.put(d.get("numlot").trim(), d.get("numlot2").trim());
                }
            }
            ResultSet jt = consulta("select j.numlot, j.numeros, j.canjug from mobil.jugadas j join mobil.tickets t"
                    + " on t.codbanr = j.codbanr and t.numtic = j.numtic where t.numtic = ? and t.numter = ? order by j.id",
                    texto.substring(1), numter);
            while (jt.next()) {
                String destino = destinos.getOrDefault(jt.getString("numlot"), jt.getString("numlot"));
                String sorteo = sorteoAbierto(destino);
                if (sorteo != null) {
                    agregaJugada(rs, numter, sorteo, jt.getString("numeros"), jt.getDouble("canjug"), true, "", "");
                }
            }
        } else if (texto.length() > 1 && (texto.charAt(0) == 'd' || texto.charAt(0) == 'D' || texto.charAt(0) == 'C' || texto.charAt(0) == 'c')) {
            String destino = valor("select numlot from loteria where lower(iniciales) = lower(?)", texto.substring(1));
            String sorteo = destino == null ? null : sorteoAbierto(destino);
            boolean mover = Character.toLowerCase(texto.charAt(0)) == 'c';
            if (sorteo != null && !sorteo.equals(numsor)) {
                for (Map<String, String> j : jugadas) {
                    if (mover && numsor.equals(j.get("numsor"))) {
                        libera(numter, numsor, Integer.parseInt(j.get("codpro")), j.get("numeros2"), Double.parseDouble(j.get("canjug")));
                        agregaJugada(rs, numter, sorteo, j.get("numeros"), Double.parseDouble(j.get("canjug")), true, numlot, destino);
                    } else if (!mover && !sorteo.equals(j.get("numsor"))) {
                        agregaJugada(rs, numter, sorteo, j.get("numeros"), Double.parseDouble(j.get("canjug")), true, "", "");
                    }
                }
            }
        }
        return lista(rs);
    }

    /** "12,34,56" or "123456,": quinielas of each number at Canqui, pales of each pair at Canpal, tripletas of each three at Cantri. */
    private void combina(SimpleResultSet rs, String numter, String numsor, String texto, int canqui, int canpal, int cantri) throws SQLException {
        List<String> numeros = new ArrayList<>();
        for (String parte : texto.split(",")) {
            parte = parte.trim();
            if (!parte.matches("(\\d\\d)*")) {
                return;
            }
            for (int i = 0; i < parte.length(); i += 2) {
                if (!numeros.contains(parte.substring(i, i + 2))) {
                    numeros.add(parte.substring(i, i + 2));
                }
            }
        }
        for (int i = 0; i < numeros.size(); i++) {
            if (canqui > 0) {
                agregaJugada(rs, numter, numsor, numeros.get(i), canqui, true, "", "");
            }
            for (int j = i + 1; j < numeros.size(); j++) {
                if (canpal > 0) {
                    agregaJugada(rs, numter, numsor, numeros.get(i) + numeros.get(j), canpal, true, "", "");
                }
                for (int k = j + 1; k < numeros.size(); k++) {
                    if (cantri > 0) {
                        agregaJugada(rs, numter, numsor, numeros.get(i) + numeros.get(j) + numeros.get(k), cantri, true, "", "");
                    }
                }
            }
        }
    }

    /**
     * One play of numeros (2, 4 or 6 digits) in an open draw (none when it has closed): granted the amount asked while
     * available, else the availability. A play typed alone is reserved only when granted in full (the app refuses it otherwise); a command's play is
     * reserved for what it was granted, and left out when nothing was.
     */
    private void agregaJugada(SimpleResultSet rs, String numter, String numsor, String numeros, double pedido, boolean comando,
                              String numloteliminar, String numlotcambiar) throws SQLException {
        int codpro = numeros.length() / 2;
        String numeros2 = numeros.replaceAll("(\\d\\d)(?=\\d)", "$1-");
        ResultSet s = consulta("select s.numlot, l.deslot, p.preven, d.despro from mobil.sorteos s join loteria l on l.numlot = s.numlot"
                + " join mobil.precios p on p.numlot = s.numlot and p.codpro = ? join mobil.productos d on d.codpro = p.codpro"
                + " where s.numsor = ? and " + ABIERTO, codpro, numsor);
        if (!s.next()) {
            return;
        }
        double canexi = disponible(s.getString("numlot"), numsor, codpro, numeros2);
        double canjug = Math.max(0, Math.min(pedido, canexi));
        if (comando && canjug <= 0) {
            return;
        }
        if (canjug > 0 && (comando || canjug == pedido)) {
            actualiza("insert into mobil.reservas (numter, numsor, codpro, numeros2, canjug) values (?, ?, ?, ?, ?)",
                    numter, numsor, codpro, numeros2, canjug);
        }
        double preven = s.getDouble("preven");
        rs.addRow(numter, numeros, canjug, preven, canjug * preven, s.getString("despro"), s.getString("numlot"), s.getString("deslot"),
                codpro, numsor, canexi, numeros2, 1, numloteliminar, numlotcambiar, 0, pedido, comando, new Timestamp(System.currentTimeMillis()));
    }

    /** The seed's limit for the lottery and kind, less what is sold (tickets not cancelled) and reserved of that number. */
    private double disponible(String numlot, String numsor, int codpro, String numeros2) throws SQLException {
        return Double.parseDouble(valor("select coalesce((select canmax from mobil.limites where numlot = ? and codpro = ?), 0)"
                + " - coalesce((select sum(j.canjug) from mobil.jugadas j join mobil.tickets t on t.codbanr = j.codbanr and t.numtic = j.numtic"
                + " where j.numsor = ? and j.codpro = ? and j.numeros2 = ? and t.estado <> 1), 0)"
                + " - coalesce((select sum(canjug) from mobil.reservas where numsor = ? and codpro = ? and numeros2 = ?), 0)",
                numlot, codpro, numsor, codpro, numeros2, numsor, codpro, numeros2));
    }

    /** The lottery's next open draw, or null. */
    private String sorteoAbierto(String numlot) throws SQLException {
        return valor("select s.numsor from mobil.sorteos s where s.numlot = ? and " + ABIERTO + " order by s.feccie", numlot.trim());
    }

    /** Releases up to canjug of what the terminal reserved of a play; what was released. */
    private double libera(String numter, String numsor, int codpro, String numeros2, double canjug) throws SQLException {
        double reservado = Double.parseDouble(valor("select coalesce(sum(canjug), 0) from mobil.reservas"
                + " where numter = ? and numsor = ? and codpro = ? and numeros2 = ?", numter, numsor, codpro, numeros2));
        actualiza("delete from mobil.reservas where numter = ? and numsor = ? and codpro = ? and numeros2 = ?", numter, numsor, codpro, numeros2);
        if (reservado > canjug) {
            actualiza("insert into mobil.reservas (numter, numsor, codpro, numeros2, canjug) values (?, ?, ?, ?, ?)",
                    numter, numsor, codpro, numeros2, reservado - canjug);
        }
        return Math.min(reservado, canjug);
    }

    /** (numeros2, numsor, numter, amount, codpro, 1): a row when something of the terminal's reservation was released. */
    private List<ResultSet> quitaItem(List<String> args) throws SQLException {
        SimpleResultSet rs = resultado("numeros2", Types.VARCHAR, "canjug", Types.DOUBLE);
        double liberado = libera(args.get(2), args.get(1), Integer.parseInt(args.get(4)), args.get(0), Double.parseDouble(args.get(3)));
        if (liberado > 0) {
            rs.addRow(args.get(0), liberado);
        }
        return lista(rs);
    }

    /**
     * (numsor, '', codigo, numter, plays XML, ... numemp (22), ... numsuc (27), device id (28)): a new ticket of the
     * terminal's bank with the plays of the XML at the stored prices; the terminal's reservations are released. A play
     * whose draw has closed refuses the ticket (no row).
     */
    private List<ResultSet> salvaTicket(List<String> args) throws SQLException {
        String numter = args.get(3);
        List<Map<String, String>> jugadas = elementos(args.get(4), "cursor_detalles_ticket");
        boolean cerrado = jugadas.isEmpty();
        for (Map<String, String> j : jugadas) {
            cerrado |= valor("select s.numsor from mobil.sorteos s where s.numsor = ? and " + ABIERTO, j.get("numsor")) == null;
        }
        if (cerrado) {
            return lista(filasTicket("", "", ""));
        }
        String codbanr = valor("select codbanr from mobil.terminales where numter = ?", numter);
        if (codbanr == null) {
            codbanr = valor("select codbanr from mobil.usuarios where codigo_usuario = ?", args.get(2));
        }
        codbanr = codbanr == null ? "" : codbanr;
        String numtic = valor("select next value for mobil.secuencia_ticket");
        actualiza("insert into mobil.tickets (codbanr, numtic, numter, codigo_usuario, numemp, sucursal, iddispositivo, fectra, monto, estado)"
                + " values (?, ?, ?, ?, ?, ?, ?, localtimestamp(3), 0, 0)", codbanr, numtic, numter, args.get(2), args.get(22), args.get(27), args.get(28));
        for (Map<String, String> j : jugadas) {
            String numeros = j.get("numeros");
            int codpro = numeros.length() / 2;
            actualiza("insert into mobil.jugadas (codbanr, numtic, numter, numsor, numlot, codpro, numeros, numeros2, canjug, preven, importe)"
                    + " select ?, ?, ?, s.numsor, s.numlot, p.codpro, ?, ?, ?, p.preven, ? * p.preven from mobil.sorteos s"
                    + " join mobil.precios p on p.numlot = s.numlot and p.codpro = ? where s.numsor = ?",
                    codbanr, numtic, numter, numeros, numeros.replaceAll("(\\d\\d)(?=\\d)", "$1-"), Double.parseDouble(j.get("canjug")),
                    Double.parseDouble(j.get("canjug")), codpro, j.get("numsor"));
        }
        actualiza("update mobil.tickets set monto = (select sum(importe) from mobil.jugadas where codbanr = ? and numtic = ?)"
                + " where codbanr = ? and numtic = ?", codbanr, numtic, codbanr, numtic);
        actualiza("delete from mobil.reservas where numter = ?", numter);
        return lista(filasTicket(codbanr, numtic, numter));
    }

    /** The plays of a saved ticket as sr_salva_ticket and sr_datos_ticket answer them. */
    private ResultSet filasTicket(String codbanr, String numtic, String numter) throws SQLException {
        return consulta("select t.codbanr, t.numtic, t.numter, j.numeros, j.canjug, j.preven, j.importe colimporte, d.despro coltipo,"
                + " j.numlot, l.deslot coldeslot, j.codpro, j.numsor, j.numeros2, t.fectra, l.abreviatura, t.monto, s.fecsor"
                + " from mobil.jugadas j join mobil.tickets t on t.codbanr = j.codbanr and t.numtic = j.numtic"
                + " join loteria l on l.numlot = j.numlot join mobil.productos d on d.codpro = j.codpro"
                + " join mobil.sorteos s on s.numsor = j.numsor"
                + " where t.codbanr = ? and t.numtic = ? and t.numter = ? order by j.id", codbanr, numtic, numter);
    }

    /** The attributes of each element with this name in the XML the app builds (UtilAyuda.ConvertList...ToXML). */
    private static List<Map<String, String>> elementos(String xml, String nombre) {
        List<Map<String, String>> lista = new ArrayList<>();
        Matcher e = Pattern.compile("<" + nombre + "\\s([^>]*)>").matcher(xml);
        while (e.find()) {
            Map<String, String> atributos = new HashMap<>();
            Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(e.group(1));
            while (a.find()) {
                atributos.put(a.group(1), a.group(2));
            }
            lista.add(atributos);
        }
        return lista;
    }
    // endregion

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
        ps.closeOnCompletion();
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

    /** The first column of the first row, as text; null when there is no row. */
    String valor(String sql, Object... parametros) throws SQLException {
        try (ResultSet rs = consulta(sql, parametros)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static List<ResultSet> lista(ResultSet rs) {
        List<ResultSet> resultados = new ArrayList<>();
        resultados.add(rs);
        return resultados;
    }

    /** An empty result with these columns, name then java.sql.Types, to be filled with addRow. */
    static SimpleResultSet resultado(Object... columnas) {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < columnas.length; i += 2) {
            rs.addColumn((String) columnas[i], (Integer) columnas[i + 1], 255, 0);
        }
        return rs;
    }
}
