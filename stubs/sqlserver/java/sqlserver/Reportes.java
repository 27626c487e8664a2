/*
 * Stand-in for the company's SQL Server (stubs/sqlserver): the report statements (sales summary, tickets sold and
 * won, payment, draws, monitor, cancel), computed from their arguments and the tickets stored in Almacen's H2 tables.
 * Not part of the app; it replaces the server that can't be had here.
 */
package sqlserver;

import org.h2.tools.SimpleResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

public class Reportes {

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss.SSS");
    private static final String TEXTO_FECHA = "'yyyy-MM-dd HH:mm:ss.SSS'";

    /**
     * The winning plays with their prize (canjug x payout). The digits of a play (numeros2 without its "-") are its
     * numbers two by two; its position among the draw's pripre (a), segpre (b), terpre (c) picks the payout.
     */
    private static final String PREMIOS = "(select j.id, j.codbanr, j.numtic, j.canjug * p.pago as mongan from (select x.*,"
            + " case x.codpro"
            + " when 1 then case when x.n1 = x.a then 1 when x.n1 = x.b then 2 when x.n1 = x.c then 3 end"
            + " when 2 then case when (x.n1 = x.a and x.n2 = x.b) or (x.n1 = x.b and x.n2 = x.a) then 1"
            + " when (x.n1 = x.a and x.n2 = x.c) or (x.n1 = x.c and x.n2 = x.a) then 2"
            + " when (x.n1 = x.b and x.n2 = x.c) or (x.n1 = x.c and x.n2 = x.b) then 3 end"
            + " when 3 then case when x.n1 in (x.a, x.b, x.c) and x.n2 in (x.a, x.b, x.c) and x.n3 in (x.a, x.b, x.c) then 1 end"
            + " end as posicion"
            + " from (select j.id, j.codbanr, j.numtic, j.codpro, j.canjug, s.pripre as a, s.segpre as b, s.terpre as c,"
            + " cast(nullif(substring(replace(j.numeros2, '-', ''), 1, 2), '') as int) as n1,"
            + " cast(nullif(substring(replace(j.numeros2, '-', ''), 3, 2), '') as int) as n2,"
            + " cast(nullif(substring(replace(j.numeros2, '-', ''), 5, 2), '') as int) as n3"
            + " from mobil.jugadas j join mobil.sorteos s on s.numsor = j.numsor) x) j"
            + " join mobil.pagos p on p.codpro = j.codpro and p.posicion = j.posicion)";

    /** The tickets of sr_ResumenVentas' range and filters (t the ticket, b its bank); cancelled ones don't count. */
    private static final String FILTRO = " t.estado <> 1 and t.fectra between ? and ? and (? = '' or t.numemp = ?)"
            + " and (? = '' or t.numter = ?) and (? = '' or t.codigo_usuario = ?) and (? = '' or b.numgru = ?)"
            + " and (? = '' or t.codbanr = ?) and (? = '' or t.iddispositivo = ?)";

    private final Almacen almacen;

    private Reportes(Almacen almacen) {
        this.almacen = almacen;
    }

    public static void registrar(Almacen almacen) {
        Reportes reportes = new Reportes(almacen);
        almacen.registrar("sr_ResumenVentas", reportes::resumenVentas);
        almacen.registrar("sr_pago_ticket2", reportes::pagoTicket);
        almacen.registrar("sr_sorteos", reportes::sorteos);
        almacen.registrar("sr_monitoreo_consulta2", reportes::monitoreo);
        almacen.registrar("sr_cancela_ticket", reportes::cancelaTicket);
    }

    /** "yyyyMMdd HH:mm:ss.SSS" as the app sends it. */
    private static Timestamp fecha(String texto) {
        return Timestamp.valueOf(LocalDateTime.parse(texto, FECHA));
    }

    /** numemp, numter, from, to, codempuse, numgru, numlot, tipo, codbanr, device id. */
    private List<ResultSet> resumenVentas(List<String> a) throws SQLException {
        Object[] filtro = {fecha(a.get(2)), fecha(a.get(3)), a.get(0), a.get(0), a.get(1), a.get(1), a.get(4), a.get(4),
                a.get(5), a.get(5), a.get(8), a.get(8), a.get(9), a.get(9)};
        String tickets = " from mobil.tickets t join mobil.terminales te on te.numter = t.numter"
                + " join mobil.bancas b on b.codbanr = t.codbanr";
        String sql;
        switch (Integer.parseInt(a.get(7))) {
            case 2:
                sql = "select j.numlot, l.deslot, cast(sum(j.importe) as double) as importe, cast(sum(coalesce(p.mongan, 0)) as double) as mongan,"
                        + " cast(sum(j.importe * te.comision / 100) as double) as totganter,"
                        + " cast(sum(j.importe - coalesce(p.mongan, 0) - j.importe * te.comision / 100) as double) as neto"
                        + tickets + " join mobil.jugadas j on j.codbanr = t.codbanr and j.numtic = t.numtic"
                        + " join loteria l on l.numlot = j.numlot left join " + PREMIOS + " p on p.id = j.id"
                        + " where" + FILTRO + " group by j.numlot, l.deslot order by j.numlot";
                break;
            case 3:
                sql = "select t.numtic, formatdatetime(t.fectra, " + TEXTO_FECHA + ") as fectra, t.estado, t.monto as importe,"
                        + " t.codbanr, t.numter, te.dester" + tickets + " where" + FILTRO + " order by t.numter, t.fectra";
                break;
            case 4:
                sql = "select t.numtic, formatdatetime(t.fectra, " + TEXTO_FECHA + ") as fectra, t.estado, t.monto as importe,"
                        + " g.mongan, t.codbanr, t.numter, te.dester" + tickets
                        + " join (select codbanr, numtic, cast(sum(mongan) as double) as mongan from " + PREMIOS + " p group by codbanr, numtic) g"
                        + " on g.codbanr = t.codbanr and g.numtic = t.numtic"
                        + " where" + FILTRO + " order by t.estado, t.numter, t.fectra";
                break;
            default:
                throw new SQLException("sr_ResumenVentas: tipo " + a.get(7) + " not supported");
        }
        return Collections.singletonList(almacen.consulta(sql, filtro));
    }

    /** codbanr, numter, numtic, paying codbanr, numter and user, 1: a winning ticket still unpaid becomes paid. */
    private List<ResultSet> pagoTicket(List<String> a) throws SQLException {
        int pagados = almacen.actualiza("update mobil.tickets t set estado = 2, fecpag = localtimestamp, codbanpag = ?,"
                + " numterpag = ?, codemppag = ? where codbanr = ? and numter = ? and numtic = ? and estado = 0"
                + " and exists (select 1 from " + PREMIOS + " p where p.codbanr = t.codbanr and p.numtic = t.numtic)",
                a.get(3), a.get(4), a.get(5), a.get(0), a.get(1), a.get(2));
        SimpleResultSet rs = Almacen.resultado("accion", Types.INTEGER);
        rs.addRow(pagados == 1 ? 1 : 0);
        return Collections.singletonList(rs);
    }

    /** numlot, from, to, user: the drawn draws in the range. */
    private List<ResultSet> sorteos(List<String> a) throws SQLException {
        return Collections.singletonList(almacen.consulta("select s.numsor, s.numlot, l.deslot,"
                + " formatdatetime(s.fecsor, " + TEXTO_FECHA + ") as fecsor, s.pripre, s.segpre, s.terpre"
                + " from mobil.sorteos s join loteria l on l.numlot = s.numlot where s.pripre is not null"
                + " and s.fecsor between ? and ? and (? = '' or s.numlot = ?) order by s.fecsor, s.numlot",
                fecha(a.get(1)), fecha(a.get(2)), a.get(0), a.get(0)));
    }

    /**
     * numemp, user, numlot, numgru, codbanr, numter, numero, cantidad, from, jugadaperdida, codpro, to, codemp, codcli:
     * the plays sold of that lottery, summed per kind and number.
     */
    private List<ResultSet> monitoreo(List<String> a) throws SQLException {
        return Collections.singletonList(almacen.consulta("select j.numeros, j.numeros2, cast(sum(j.canjug) as double) as canjug,"
                + " cast(sum(j.importe) as double) as importe, j.codpro, p.despro from mobil.jugadas j"
                + " join mobil.tickets t on t.codbanr = j.codbanr and t.numtic = j.numtic"
                + " join mobil.bancas b on b.codbanr = t.codbanr join mobil.productos p on p.codpro = j.codpro"
                + " where t.estado <> 1 and t.fectra between ? and ? and (? = '' or t.numemp = ?) and (? = '' or j.numlot = ?)"
                + " and (? = '' or b.numgru = ?) and (? = '' or t.codbanr = ?) and (? = '' or t.numter = ?)"
                + " group by j.codpro, p.despro, j.numeros, j.numeros2 order by j.codpro, j.numeros",
                fecha(a.get(8)), fecha(a.get(11)), a.get(0), a.get(0), a.get(2), a.get(2), a.get(3), a.get(3),
                a.get(4), a.get(4), a.get(5), a.get(5)));
    }

    /** codbanr, numtic, comenta, controlminutos, user, 1, codempaut, numter: cancels a ticket while it may be. */
    private List<ResultSet> cancelaTicket(List<String> a) throws SQLException {
        ResultSet t = almacen.consulta("select t.estado, t.fectra > dateadd('MINUTE', -c.mincancelar, localtimestamp) as atiempo,"
                + " exists (select 1 from mobil.jugadas j join mobil.sorteos s on s.numsor = j.numsor"
                + " where j.codbanr = t.codbanr and j.numtic = t.numtic and (s.estado = 0 or s.feccie <= localtimestamp)) as cerrado,"
                + " c.mincancelar from mobil.tickets t cross join mobil.configuracion c"
                + " where t.codbanr = ? and t.numtic = ? and t.numter = ?", a.get(0), a.get(1), a.get(7));
        String concepto;
        if (!t.next()) {
            concepto = "El ticket no existe";
        } else if (t.getInt("estado") == 1) {
            concepto = "El ticket ya fue cancelado";
        } else if (t.getInt("estado") == 2) {
            concepto = "El ticket esta pagado";
        } else if (t.getBoolean("cerrado")) {
            concepto = "El sorteo del ticket ya cerro";
        } else if (!t.getBoolean("atiempo")) {
            concepto = "Pasaron los " + t.getInt("mincancelar") + " minutos para cancelar el ticket";
        } else {
            almacen.actualiza("update mobil.tickets set estado = 1, fecanu = localtimestamp, codempanu = ?"
                    + " where codbanr = ? and numtic = ? and numter = ?", a.get(4), a.get(0), a.get(1), a.get(7));
            concepto = "Ticket cancelado";
        }
        SimpleResultSet rs = Almacen.resultado("accion", Types.INTEGER, "concepto", Types.VARCHAR);
        rs.addRow(concepto.equals("Ticket cancelado") ? 1 : 2, concepto);
        return Collections.singletonList(rs);
    }
}
