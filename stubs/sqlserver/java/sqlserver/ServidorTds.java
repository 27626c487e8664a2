/*
 * Stand-in for the company's SQL Server (stubs/sqlserver): the TDS listener. Not part of the app; it replaces the
 * server that can't be had here. The app reaches its server through jTDS 1.3.1 (net.sourceforge.jtds.jdbc.Driver,
 * jdbc:jtds:sqlserver://localhost:PORT;databaseName=DB;user=U;password=P;), whose default TDS 8.0 is TDS 7.1 and
 * which opens with a LOGIN7 packet, without pre-login. This class speaks that part of TDS: it accepts any login,
 * answers the session set-up batch jTDS sends after it, and hands every other SQL batch to an Ejecutor, sending
 * back each ResultSet as COLMETADATA, ROW... and DONE, or an SQLException as an ERROR token.
 */
package sqlserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs a listener bound to the loopback address only: iniciar opens the socket and an accept
 * thread, which gives each connection a daemon thread in atender. That loop joins each message's
 * packets, answers a login, SQL batch or attention by packet type, and sends the reply built in a
 * Salida as type-4 packets. detener closes the socket and every connection still tracked in
 * conexiones.
 */
public class ServidorTds {

    private static final int TAM_PAQUETE = 4096;
    // SQL_Latin1_General_CP1_CI_AS: LCID 0x0409, flags, sort id 52 (code page 1252).
    private static final byte[] COLACION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final DateTimeFormatter FORMATO_FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    // Tokens, DONE status bits and the TDS column types used.
    private static final int COLMETADATA = 0x81, ROW = 0xD1, DONE = 0xFD, ERROR = 0xAA, LOGINACK = 0xAD, ENVCHANGE = 0xE3;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
    private static final int INTN = 0x26, FLTN = 0x6D, BITN = 0x68, NVARCHAR = 0xE7, BIGVARBINARY = 0xA5;

    private final int puerto;
    private final Ejecutor ejecutor;
    private final Set<Socket> conexiones = new HashSet<>();
    private ServerSocket servidor;

    public ServidorTds(int puerto, Ejecutor ejecutor) {
        this.puerto = puerto;
        this.ejecutor = ejecutor;
    }

    public void iniciar() throws IOException {
        servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
        Thread aceptador = new Thread(() -> {
            while (true) {
                Socket socket;
                try {
                    socket = servidor.accept();
                } catch (IOException e) {
                    return;
                }
                synchronized (conexiones) {
                    conexiones.add(socket);
                }
                Thread hilo = new Thread(() -> atender(socket), "ServidorTds " + socket.getPort());
                hilo.setDaemon(true);
                hilo.start();
            }
        }, "ServidorTds " + servidor.getLocalPort());
        aceptador.setDaemon(true);
        aceptador.start();
    }

    public int getPuerto() {
        return servidor != null ? servidor.getLocalPort() : puerto;
    }

    public void detener() {
        try {
            if (servidor != null) servidor.close();
            synchronized (conexiones) {
                for (Socket socket : conexiones) socket.close();
                conexiones.clear();
            }
        } catch (IOException ignorada) {
        }
    }

    private void atender(Socket socket) {
        try (Socket s = socket) {
            DataInputStream entrada = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream salida = s.getOutputStream();
            while (true) {
                Salida mensaje = new Salida();
                int tipo = leerMensaje(entrada, mensaje);
                if (tipo < 0) return;
                Salida respuesta = new Salida();
                if (tipo == 0x10) {
                    responderLogin(respuesta, mensaje.toByteArray());
                } else if (tipo == 0x01) {
                    responderLote(respuesta, new String(mensaje.toByteArray(), StandardCharsets.UTF_16LE));
                } else if (tipo == 0x06) {
                    done(respuesta, DONE_ATTN, 0);
                } else {
                    error(respuesta, 50000, "ServidorTds: tipo de paquete TDS no soportado: " + tipo);
                }
                enviar(salida, respuesta.toByteArray());
            }
        } catch (IOException e) {
            // The client closed the connection (or detener() did).
        } finally {
            synchronized (conexiones) {
                conexiones.remove(socket);
            }
        }
    }

    /** Reads one message (its packets joined) into mensaje; returns its packet type, or -1 at the end of the stream. */
    private static int leerMensaje(DataInputStream entrada, Salida mensaje) throws IOException {
        byte[] cabecera = new byte[8];
        while (true) {
            try {
                entrada.readFully(cabecera);
            } catch (EOFException e) {
                return -1;
            }
            byte[] datos = new byte[((cabecera[2] & 0xFF) << 8 | (cabecera[3] & 0xFF)) - 8];
            entrada.readFully(datos);
            mensaje.write(datos, 0, datos.length);
            if ((cabecera[1] & 0x01) != 0) return cabecera[0] & 0xFF;
        }
    }

    /** Sends a reply as tabular-result packets (type 4), the last one marked end of message. */
    private static void enviar(OutputStream salida, byte[] datos) throws IOException {
        int numero = 1;
        int desde = 0;
        do {
            int largo = Math.min(TAM_PAQUETE - 8, datos.length - desde);
            boolean ultimo = desde + largo == datos.length;
            byte[] cabecera = {4, (byte) (ultimo ? 1 : 0), (byte) ((largo + 8) >> 8), (byte) (largo + 8), 0, 0, (byte) numero++, 0};
            salida.write(cabecera);
            salida.write(datos, desde, largo);
            desde += largo;
        } while (desde < datos.length);
        salida.flush();
    }

    private static void responderLogin(Salida r, byte[] login) {
        // LOGIN7: the database name's offset and length (in characters) are at bytes 68 and 70.
        int inicio = (login[68] & 0xFF) | (login[69] & 0xFF) << 8;
        int largo = (login[70] & 0xFF) | (login[71] & 0xFF) << 8;
        String base = largo == 0 ? "master" : new String(login, inicio, largo * 2, StandardCharsets.UTF_16LE);
        envChange(r, 1, base, "master");
        envChange(r, 2, "us_english", "");
        r.b(ENVCHANGE);
        r.corto(3 + COLACION.length);
        r.b(7);
        r.b(COLACION.length);
        r.write(COLACION, 0, COLACION.length);
        r.b(0);
        String producto = "Microsoft SQL Server";
        r.b(LOGINACK);
        r.corto(10 + producto.length() * 2);
        r.b(1);
        r.write(new byte[]{0x71, 0x00, 0x00, 0x01}, 0, 4);
        r.bTexto(producto);
        r.write(new byte[]{8, 0, 0x07, (byte) 0xF7}, 0, 4);
        envChange(r, 4, String.valueOf(TAM_PAQUETE), String.valueOf(TAM_PAQUETE));
        done(r, 0, 0);
    }

    private void responderLote(Salida r, String lote) {
        // The SET statements that follow in this batch are never run, and the reply is always this
        // fixed 38 and one DONE, whereas SQL Server would run every statement in the batch.
        if (lote.trim().toUpperCase().startsWith("SELECT @@MAX_PRECISION")) {
            // jTDS's session set-up batch (@@MAX_PRECISION then SET statements): one unnamed TINYINT, 38.
            r.b(COLMETADATA);
            r.corto(1);
            r.corto(0);
            r.corto(0);
            r.b(INTN);
            r.b(1);
            r.bTexto("");
            r.b(ROW);
            r.b(1);
            r.b(38);
            done(r, DONE_COUNT, 1);
            return;
        }
        try {
            List<ResultSet> resultados = ejecutor.ejecutar(lote);
            if (resultados.isEmpty()) done(r, 0, 0);
            for (int i = 0; i < resultados.size(); i++) {
                try (ResultSet rs = resultados.get(i)) {
                    escribirResultado(r, rs, i < resultados.size() - 1);
                }
            }
        } catch (SQLException | RuntimeException e) {
            r.reset();
            int numero = e instanceof SQLException && ((SQLException) e).getErrorCode() != 0 ? ((SQLException) e).getErrorCode() : 50000;
            error(r, numero, String.valueOf(e.getMessage()));
        }
    }

    private static void escribirResultado(Salida r, ResultSet rs, boolean masResultados) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] tipos = new int[n];
        int[] largos = new int[n];
        r.b(COLMETADATA);
        r.corto(n);
        for (int i = 0; i < n; i++) {
            int tipoSql = md.getColumnType(i + 1);
            r.corto(0);
            r.corto(1); // nullable
            switch (tipoSql) {
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                    tipos[i] = INTN;
                    largos[i] = tipoSql == Types.BIGINT ? 8 : 4;
                    r.b(INTN);
                    r.b(largos[i]);
                    break;
                // DECIMAL and NUMERIC values go out as 8-byte floats, so they can lose exact
                // digits, unlike SQL Server, which sends them as decimal values.
                case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.REAL: case Types.FLOAT:
                    tipos[i] = FLTN;
                    r.b(FLTN);
                    r.b(8);
                    break;
                case Types.BOOLEAN: case Types.BIT:
                    tipos[i] = BITN;
                    r.b(BITN);
                    r.b(1);
                    break;
                case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                    tipos[i] = BIGVARBINARY;
                    r.b(BIGVARBINARY);
                    r.corto(8000);
                    break;
                case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    tipos[i] = Types.TIMESTAMP; // sent as NVARCHAR text
                    r.b(NVARCHAR);
                    r.corto(8000);
                    r.write(COLACION, 0, COLACION.length);
                    break;
                default:
                    tipos[i] = NVARCHAR;
                    r.b(NVARCHAR);
                    r.corto(8000);
                    r.write(COLACION, 0, COLACION.length);
            }
            r.bTexto(md.getColumnLabel(i + 1));
        }
        long filas = 0;
        while (rs.next()) {
            filas++;
            r.b(ROW);
            for (int i = 0; i < n; i++) {
                int c = i + 1;
                if (tipos[i] == INTN) {
                    long v = rs.getLong(c);
                    if (rs.wasNull()) {
                        r.b(0);
                    } else {
                        r.b(largos[i]);
                        r.entero((int) v);
                        if (largos[i] == 8) r.entero((int) (v >>> 32));
                    }
                } else if (tipos[i] == FLTN) {
                    double v = rs.getDouble(c);
                    if (rs.wasNull()) {
                        r.b(0);
                    } else {
                        long bits = Double.doubleToLongBits(v);
                        r.b(8);
                        r.entero((int) bits);
                        r.entero((int) (bits >>> 32));
                    }
                } else if (tipos[i] == BITN) {
                    boolean v = rs.getBoolean(c);
                    if (rs.wasNull()) {
                        r.b(0);
                    } else {
                        r.b(1);
                        r.b(v ? 1 : 0);
                    }
                } else if (tipos[i] == BIGVARBINARY) {
                    byte[] v = rs.getBytes(c);
                    if (v == null) {
                        r.corto(0xFFFF);
                    } else {
                        r.corto(v.length);
                        r.write(v, 0, v.length);
                    }
                } else {
                    String v;
                    if (tipos[i] == Types.TIMESTAMP) {
                        Timestamp t = rs.getTimestamp(c);
                        v = t == null ? "" : t.toLocalDateTime().format(FORMATO_FECHA);
                    } else {
                        v = rs.getString(c);
                        // A null string here, like a null date above, goes out as empty text
                        // rather than NULL, so the client's wasNull gives false, unlike SQL
                        // Server, which marks the value as NULL.
                        if (v == null) v = "";
                    }
                    r.corto(v.length() * 2);
                    r.texto(v);
                }
            }
        }
        done(r, DONE_COUNT | (masResultados ? DONE_MORE : 0), filas);
    }

    private static void envChange(Salida r, int tipo, String nuevo, String viejo) {
        r.b(ENVCHANGE);
        r.corto(3 + 2 * (nuevo.length() + viejo.length()));
        r.b(tipo);
        r.bTexto(nuevo);
        r.bTexto(viejo);
    }

    /** An ERROR token (class 16, so jTDS throws an SQLException) and the DONE that closes the batch. */
    private static void error(Salida r, int numero, String mensaje) {
        String servidor = "ServidorTds";
        r.b(ERROR);
        r.corto(4 + 1 + 1 + 2 + mensaje.length() * 2 + 1 + servidor.length() * 2 + 1 + 2);
        r.entero(numero);
        r.b(1);
        r.b(16);
        r.corto(mensaje.length());
        r.texto(mensaje);
        r.bTexto(servidor);
        r.bTexto("");
        r.corto(1);
        done(r, DONE_ERROR, 0);
    }

    private static void done(Salida r, int estado, long filas) {
        r.b(DONE);
        r.corto(estado);
        r.corto(0);
        r.entero((int) filas);
    }

    /** A reply being built, with TDS's little-endian numbers and UTF-16LE text. */
    private static class Salida extends ByteArrayOutputStream {

        void b(int v) {
            write(v);
        }

        void corto(int v) {
            write(v);
            write(v >> 8);
        }

        void entero(int v) {
            corto(v);
            corto(v >> 16);
        }

        void texto(String v) {
            byte[] bytes = v.getBytes(StandardCharsets.UTF_16LE);
            write(bytes, 0, bytes.length);
        }

        void bTexto(String v) {
            b(v.length());
            texto(v);
        }
    }
}
