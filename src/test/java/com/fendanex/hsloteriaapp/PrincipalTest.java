/*
 * Drives the main screen through Robolectric against the in-process SQL server that PruebaBase
 * starts for each test. Each test first writes tickets and draw results straight into the server's
 * rows (vender, sorteado, sql), then logs in with entrarAlServidor and clicks from a filter dialog
 * to a report dialog. The app's server tasks run on their own threads, so every check waits with
 * esperar until the loading bar is gone or the expected text appears. Each step finds the dialog
 * the previous click opened through ultimoDialogo, so clicks must follow the order in which the
 * app opens its dialogs.
 */
package com.fendanex.hsloteriaapp;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.Service.TimerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's session data, reports and monitoring against the SQL Server stand-in, with tickets sold through its sale statement. */
public class PrincipalTest extends PruebaBase {

    /**
     * Checks what login loads for a seller: the server's clock, his fixed group and bank, his
     * bank's terminals, and the lottery list.
     */
    @Test
    public void alEntrarCargaElRelojYLosGruposBancasTerminalesYLoteriasDelUsuario() throws Exception {
        // The clock is wrong until the server's is loaded: the filter's dates are today's.
        TimerService.dateNow = new Date(0);
        // entrarAlServidor returns only after the progress dialog has closed, so the session data
        // is already in place when the filter opens.
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");

        principal.findViewById(R.id.btResumen).performClick();
        Dialog filtro = ultimoDialogo();
        // The label must carry today's date, not the epoch date set above, which shows that the
        // server's time replaced TimerService.dateNow.
        assertTrue(textos(filtro.getWindow().getDecorView()).contains("DESDE: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        // The seller sees his own group and bank only, chosen for him; the terminals of his bank to pick from.
        Spinner grupos = filtro.findViewById(R.id.spGrupos), bancas = filtro.findViewById(R.id.spBancas);
        // Position 0 of each spinner is the "SELECCIONAR" placeholder, which is why other tests
        // pick the first real entry with setSelection(1).
        assertEquals(Arrays.asList("SELECCIONAR", "GRUPO NORTE"), entradas(grupos));
        assertEquals("GRUPO NORTE", grupos.getSelectedItem());
        assertFalse(grupos.isEnabled());
        assertEquals("BANCA CENTRAL", bancas.getSelectedItem());
        assertEquals(Arrays.asList("SELECCIONAR", "TERMINAL 1", "TERMINAL 2"), entradas((Spinner) filtro.findViewById(R.id.spTerminales)));
        filtro.findViewById(R.id.btSalir).performClick();

        principal.findViewById(R.id.btMonitoreo).performClick();
        Spinner loterias = ultimoDialogo().findViewById(R.id.spLoterias);
        List<String> nombres = new ArrayList<>();
        // The spinner holds Loteria objects rather than strings, so names are read with getDeslot
        // instead of through entradas.
        for (int i = 0; i < loterias.getCount(); i++) nombres.add(((Loteria) loterias.getItemAtPosition(i)).getDeslot());
        assertEquals(Arrays.asList("SELECCIONAR", "LEIDSA", "NACIONAL", "REAL"), nombres);
    }

    /**
     * Checks the per-lottery summary and its totals: total 10 + 5 = 15, won 600 (10 on the
     * first-prize 12, that is 60 per unit), commission 1.50 (10% of 15), net 15 − 600 − 1.50 =
     * −586.50.
     */
    @Test
    public void resumenPorLoteriaDelGrupoElegidoConSusTotales() throws Exception {
        // Only the first ticket (code 0001, terminal 0001) falls under the filter chosen below;
        // the 20 sold on terminal 0004 must stay out of the 15.00 total.
        vender("0001", "0001", "301:12:10", "302:1234:5");
        vender("0002", "0004", "301:45:20");
        sorteado("301", 12, 34, 56);
        OpcionesPrincipalActivity principal = entrarAlServidor("control");

        principal.findViewById(R.id.btResumen).performClick();
        Dialog filtro = ultimoDialogo();
        ((Spinner) filtro.findViewById(R.id.spGrupos)).setSelection(1);
        // Idling runs the group spinner's selection handling, which fills and selects the bank and
        // the terminal asserted next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BANCA CENTRAL", ((Spinner) filtro.findViewById(R.id.spBancas)).getSelectedItem());
        assertEquals("TERMINAL 1", ((Spinner) filtro.findViewById(R.id.spTerminales)).getSelectedItem());
        final Dialog resumen = buscar(filtro);
        // The report loads on another thread; the rows are read only after its loading bar is
        // hidden.
        esperar(() -> resumen.findViewById(R.id.pbLoading).getVisibility() == View.GONE);

        assertEquals(Arrays.asList("NACIONAL 10.00", "LEIDSA 5.00"), filas((ListView) resumen.findViewById(R.id.lvResumen)));
        assertEquals("15.00", texto(resumen, R.id.tvTotal));
        assertEquals("600.00", texto(resumen, R.id.tvGanado));
        assertEquals("1.50", texto(resumen, R.id.tvComision));
        assertEquals("-586.50", texto(resumen, R.id.tvNeto));
    }

    /**
     * Checks today's prizes, then a date range starting two days back that also brings draws this
     * test never writes.
     */
    @Test
    public void premiosDeHoyYDeUnRangoDeFechasElegido() throws Exception {
        sorteado("301", 12, 34, 56);
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");

        principal.findViewById(R.id.btPremios).performClick();
        final Dialog premios = ultimoDialogo();
        final ListView lista = premios.findViewById(R.id.lvDatos);
        esperar(() -> premios.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        // Only draw 301 was given numbers today, so the default range shows exactly one row.
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(filas(lista).get(0).endsWith("NACIONAL 12 34 56"));

        // From two days ago: the date dialog, its start date in the picker, ACEPTAR.
        premios.findViewById(R.id.tvFechas).performClick();
        // The date-range dialog opens its own date picker dialog, so two dialogs are stacked from
        // here on.
        AlertDialog fechas = (AlertDialog) ultimoDialogo();
        fechas.findViewById(R.id.tvFechaIni).performClick();
        // Idling lets the picker dialog open before ultimoDialogo is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog selector = (AlertDialog) ultimoDialogo();
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, -2);
        // Calendar months are zero-based, like DatePicker's, so the values pass straight through.
        buscarVista(selector.getWindow().getDecorView(), DatePicker.class).updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        // The picker's OK sets the start date; the range dialog's positive button then runs the
        // new query.
        selector.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fechas.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new query runs on another thread, so the wait is for more than the one row today
        // gave.
        esperar(() -> lista.getAdapter().getCount() > 1);

        assertTrue(texto(premios, R.id.tvFechas).startsWith("DESDE: " + new SimpleDateFormat("dd/MM/yyyy").format(dia.getTime())));
        String todas = filas(lista).toString();
        assertEquals(7, lista.getAdapter().getCount());
        assertTrue(todas, todas.contains("LEIDSA 07 45 89") && todas.contains("REAL 50 09 33") && todas.contains("NACIONAL 12 34 56"));
    }

    /**
     * Checks sold tickets: listing and total, sorted detail, reprint to the share preview, and
     * cancellation accepted or refused by the server.
     */
    @Test
    public void ticketsVendidosConDetalleReimpresionYCancelacion() throws Exception {
        // A ticket of 32 plays with equal keys among them (01 and the pale 00-01 are both 1): the detail sorts them.
        String[] jugadas = new String[32];
        // For i = 0 this gives "301:01:1" and "301:0001:1", a quiniela and a pale with the same
        // key, 32 plays at 1 each.
        for (int i = 0; i < 16; i++) {
            jugadas[i] = String.format("301:%02d:1", i + 1);
            jugadas[16 + i] = String.format("301:00%02d:1", i + 1);
        }
        String grande = vender("0001", "0001", jugadas);
        String cancelable = vender("0001", "0001", "302:25:10");
        String cerrado = vender("0001", "0001", "303:77:4");
        // Sold on terminal 0002 with code 0002, so it must not show in this seller's list or
        // total.
        vender("0002", "0002", "301:50:100");
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");
        // Printing off and the share preview on (the settings screen's boxes): the reprint goes to the preview.
        app.setImpresion(false);
        app.setCompartirTicket(true);

        principal.findViewById(R.id.btTicketsVendidos).performClick();
        final Dialog vendidos = buscar(ultimoDialogo());
        final ListView lista = vendidos.findViewById(R.id.lvDatos);
        esperar(() -> vendidos.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        // Three tickets on terminal 0001: 32 + 10 + 4 = 46.00.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("46.00", texto(vendidos, R.id.tvTotal));
        assertTrue(filas(lista).get(0).startsWith("TERMINAL: TERMINAL 1"));

        elegir(lista, grande);
        vendidos.findViewById(R.id.btDetalle).performClick();
        // The detail dialog is the one holding lvJugadas, which separates it from the sold-tickets
        // dialog still showing underneath.
        esperar(() -> ultimoDialogo() != vendidos && ultimoDialogo().findViewById(R.id.lvJugadas) != null);
        Dialog detalle = ultimoDialogo();
        List<String> jugadasDetalle = filas((ListView) detalle.findViewById(R.id.lvJugadas));
        assertEquals(32, jugadasDetalle.size());
        // Rows 0–15 are the quinielas and rows 16–31 the pales, so equal keys fall into two
        // separate blocks.
        assertTrue(jugadasDetalle.get(0), jugadasDetalle.get(0).contains("01 Quiniela 1 1.00"));
        assertTrue(jugadasDetalle.get(16), jugadasDetalle.get(16).contains("00-01 Pale 1 1.00"));
        detalle.findViewById(R.id.btSalir).performClick();

        elegir(lista, cancelable);
        vendidos.findViewById(R.id.btImprimir).performClick();
        // The ticket preview is recognised by its tvNumtic view.
        esperar(() -> ultimoDialogo().findViewById(R.id.tvNumtic) != null);
        String vista = textos(ultimoDialogo().getWindow().getDecorView());
        assertTrue(vista, vista.contains("Ticket #" + cancelable) && vista.contains("Total $ 10.00") && vista.contains("COMPARTIR"));
        ((AlertDialog) ultimoDialogo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // Cancelling removes the row and sets the ticket's estado to 1 on the server.
        cancelar(vendidos, lista, cancelable, "Accion: 1, Ticket cancelado satisfactoriamente.");
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("1", valor("select estado from mobil.tickets where numtic = ?", cancelable));

        // A ticket whose draw has closed is not cancelled.
        sql("update mobil.sorteos set feccie = dateadd('MINUTE', -1, localtimestamp) where numsor = '303'");
        // The draw's close time is a minute in the past, so the server answers action 2; the list
        // keeps two rows and estado stays 0.
        cancelar(vendidos, lista, cerrado, "Accion: 2, El sorteo del ticket ya cerro.");
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("0", valor("select estado from mobil.tickets where numtic = ?", cerrado));
    }

    /**
     * Checks winning tickets: stakes 3 + 1 = 4.00, winnings 120 (2 × 60 on 12) + 1000 (pale 12-34)
     * = 1,120.00; then a payment, a refused second payment, and leaving during a load.
     */
    @Test
    public void ticketsGanadoresConSusTotalesYSuPago() throws Exception {
        String quiniela = vender("0001", "0001", "301:12:2", "301:99:1");
        String pale = vender("0001", "0001", "301:1234:1");
        // The 55 does not match any prize, so this ticket must not appear among the winners.
        vender("0001", "0001", "301:55:5");
        sorteado("301", 12, 34, 56);
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");

        principal.findViewById(R.id.btTicketsGanadores).performClick();
        Dialog filtro = ultimoDialogo();
        final Dialog ganadores = buscar(filtro);
        final ListView lista = ganadores.findViewById(R.id.lvDatos);
        esperar(() -> ganadores.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(filas(lista).get(0).startsWith("SIN PAGAR"));
        assertEquals("4.00", texto(ganadores, R.id.tvTotal));
        assertEquals("1,120.00", texto(ganadores, R.id.tvTotalGanado));

        elegir(lista, quiniela);
        ganadores.findViewById(R.id.btPagar).performClick();
        final Dialog pago = ultimoDialogo();
        assertEquals(quiniela, texto(pago, R.id.tvTicket));
        assertEquals("3.00", texto(pago, R.id.tvApostado));
        assertEquals("120.00", texto(pago, R.id.tvGanado));
        pago.findViewById(R.id.btPagar).performClick();
        // Saving the payment closes the pay dialog and reloads the list, so both conditions are
        // awaited.
        esperar(() -> !pago.isShowing() && ganadores.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertTrue(textos(ganadores.getWindow().getDecorView()).contains("Pago salvado correctamente."));
        // A paid ticket has estado 2 on the server; after the reload it is listed in the second
        // row.
        assertEquals("2", valor("select estado from mobil.tickets where numtic = ?", quiniela));
        assertTrue(filas(lista).toString(), filas(lista).get(1).startsWith("PAGADOS"));
        elegir(lista, quiniela);
        assertEquals("PAGADO", ((TextView) ganadores.findViewById(R.id.btPagar)).getText().toString());
        // Picking an already paid row disables its pay button and relabels it.
        assertFalse(ganadores.findViewById(R.id.btPagar).isEnabled());

        // Paid meanwhile at another terminal: this second payment is refused.
        servidor.getAlmacen().ejecutar("exec mobil.sr_pago_ticket2 '0001','0001','" + pale + "','0001','0002','0002','1'");
        elegir(lista, pale);
        ganadores.findViewById(R.id.btPagar).performClick();
        final Dialog pago2 = ultimoDialogo();
        pago2.findViewById(R.id.btPagar).performClick();
        // The refusal is shown inside the pay dialog, which stays open.
        esperar(() -> textos(pago2.getWindow().getDecorView()).contains("Error salvando pago."));
        pago2.findViewById(R.id.btSalir).performClick();
        ganadores.findViewById(R.id.btSalir).performClick();

        // Salir while the list is loading stops that load (the store is held until then): the closed dialog gets no rows.
        final Dialog otra;
        // Holding the Almacen monitor blocks the app's query thread inside Almacen; almacenOcupado
        // sees it blocked, so Salir is clicked while that query is still pending.
        synchronized (servidor.getAlmacen()) {
            otra = buscar(filtro);
            esperar(PrincipalTest::almacenOcupado);
            otra.findViewById(R.id.btSalir).performClick();
        }
        // After the lock is released the task finishes; idling then delivers anything it posted,
        // and the closed dialog must still show no rows.
        esperar(() -> !hiloVivo("Procesando"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) otra.findViewById(R.id.lvDatos)).getAdapter().getCount());
    }

    /**
     * Checks monitoring of one lottery: sales 10 + 2 + 5 = 17.00, a refresh every 3 seconds, and a
     * refresh whose answer is still pending when a row is tapped.
     */
    @Test
    public void monitoreoDeUnaLoteriaSeRefrescaCadaNSegundos() throws Exception {
        vender("0001", "0001", "301:12:10", "301:1234:2");
        vender("0001", "0001", "301:12:5");
        vender("0001", "0001", "302:12:7");
        // Terminal 0002's 100 and draw 302's 7 are outside the chosen lottery and terminal, so
        // neither may count.
        vender("0002", "0002", "301:12:100");
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");
        // The clock the login screen started (TimerService), as Android would run it.
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create();

        principal.findViewById(R.id.btMonitoreo).performClick();
        Dialog filtro = ultimoDialogo();
        ((Spinner) filtro.findViewById(R.id.spLoterias)).setSelection(2);
        ((TextView) filtro.findViewById(R.id.etSegundos)).setText("3");
        shadowOf(Looper.getMainLooper()).idle();
        filtro.findViewById(R.id.btIniciar).performClick();
        final Dialog monitor = ultimoDialogo();
        final ListView lista = monitor.findViewById(R.id.lvDatos);
        // The first load is asynchronous; the wait is for its total.
        esperar(() -> texto(monitor, R.id.tvTotal).equals("17.00"));
        assertEquals(Arrays.asList("QUINIELA 15.00 12 15.0", "PALE 2.00 12-34 2.0"), filas(lista));

        vender("0001", "0001", "301:45:3");
        // After three one-second ticks the button counts "01" and no refresh has run, so the 3
        // just sold is not counted yet.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("REFRESCAR (01)", texto(monitor, R.id.btRefrescar));
        assertEquals("17.00", texto(monitor, R.id.tvTotal));
        // The fourth tick starts the refresh: 17 + 3 = 20.00, with quiniela 15 + 3 = 18.00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        esperar(() -> texto(monitor, R.id.tvTotal).equals("20.00"));
        assertEquals(Arrays.asList("QUINIELA 18.00 12 15.0", "QUINIELA 18.00 45 3.0", "PALE 2.00 12-34 2.0"), filas(lista));

        // REFRESCAR, and a tap on a row while its answer is on its way: the list holds the rows it was told of.
        vender("0001", "0001", "301:77:4");
        // The refresh's answer is posted but not yet delivered when row 0 is tapped; once
        // delivered the total is 20 + 4 = 24.00 across four rows.
        sinEntregar(OpcionesPrincipalActivity.class, () -> monitor.findViewById(R.id.btRefrescar).performClick());
        tocar(lista, 0);
        esperar(() -> texto(monitor, R.id.tvTotal).equals("24.00"));
        assertEquals(4, lista.getAdapter().getCount());
        monitor.findViewById(R.id.btSalir).performClick();
    }

    // region helpers

    /**
     * Sells a ticket on the terminal through the stand-in's sale statement, formatted as
     * RequestAPIHelper.sendSalvarJugadas sends it; each play is "numsor:numeros:canjug". Its number.
     */
    private String vender(String codigo, String numter, String... jugadas) throws Exception {
        // Every play becomes one cursor_detalles_ticket element inside ROOT.
        StringBuilder xml = new StringBuilder("<ROOT>");
        for (String jugada : jugadas) {
            String[] p = jugada.split(":");
            xml.append("<cursor_detalles_ticket  numeros=\"").append(p[1]).append("\" canjug=\"").append(p[2])
                    .append("\" numsor=\"").append(p[0]).append("\"></cursor_detalles_ticket>");
        }
        // The first play's draw number is passed as the ticket's draw; the statement's first
        // result set carries the new ticket number.
        ResultSet rs = servidor.getAlmacen().ejecutar(String.format("exec mobil.sr_salva_ticket '%s','','%s','%s','%s</ROOT>',"
                + "'0000099999','','1','0.000000','0.000000','0','0','1','0','0','0','','0','','1','0','','01','','0','','0','01','prueba'",
                jugadas[0].split(":")[0], codigo, numter, xml)).get(0);
        rs.next();
        return rs.getString("numtic");
    }

    /** The draw's winning numbers are in. */
    private void sorteado(String numsor, int pripre, int segpre, int terpre) throws Exception {
        // Sets the first, second and third prizes of the draw.
        sql("update mobil.sorteos set pripre = ?, segpre = ?, terpre = ? where numsor = ?", pripre, segpre, terpre, numsor);
    }

    /** Picks the ticket's row in the list, as a tap does. */
    private static void elegir(ListView lista, String numtic) {
        // Matches on ticket number; getView with no recycled view gives performItemClick a row
        // view to act on.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((Jugada) lista.getAdapter().getItem(i)).getNumtic().equals(numtic)) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return;
            }
        }
        // A missing ticket fails the test here instead of leaving the wrong row selected.
        throw new AssertionError("no está el ticket " + numtic);
    }

    /** CANCELAR on the ticket's row, SI in the question; waits for the server's answer shown. */
    private static void cancelar(final Dialog vendidos, ListView lista, String numtic, final String respuesta) throws Exception {
        // Waits on the sold-tickets dialog's texts because the server's answer is shown there, not
        // in the confirmation dialog.
        elegir(lista, numtic);
        vendidos.findViewById(R.id.btCancelarTicket).performClick();
        AlertDialog pregunta = (AlertDialog) ultimoDialogo();
        assertTrue(textos(pregunta.getWindow().getDecorView()).contains("Desea cancelar este Ticket: " + numtic + "?"));
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> textos(vendidos.getWindow().getDecorView()).contains(respuesta));
    }

    /** A statement waits for the stand-in's store (held by the test). */
    private static boolean almacenOcupado() {
        // A thread counts only if it is BLOCKED with an Almacen frame on top, that is, waiting to
        // enter that class's locked code.
        for (Map.Entry<Thread, StackTraceElement[]> hilo : Thread.getAllStackTraces().entrySet())
            if (hilo.getKey().getState() == Thread.State.BLOCKED && hilo.getValue().length > 0
                    && hilo.getValue()[0].getClassName().equals("sqlserver.Almacen")) return true;
        return false;
    }

    /**
     * Used to wait for the app's "Procesando" worker thread to end.
     */
    private static boolean hiloVivo(String nombre) {
        for (Thread hilo : Thread.getAllStackTraces().keySet())
            if (hilo.getName().equals(nombre) && hilo.isAlive()) return true;
        return false;
    }

    /**
     * Depth-first; returns the first view of the class found, or null if the tree has none.
     */
    private static <T extends View> T buscarVista(View vista, Class<T> clase) {
        if (clase.isInstance(vista)) return clase.cast(vista);
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                T encontrada = buscarVista(((ViewGroup) vista).getChildAt(i), clase);
                if (encontrada != null) return encontrada;
            }
        return null;
    }

    /** BUSCAR in the filter dialog; the report dialog it opens. */
    private static Dialog buscar(Dialog filtro) {
        // Idling lets the report dialog open before it is read as the latest one.
        filtro.findViewById(R.id.btIniciar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ultimoDialogo();
    }

    /**
     * String.valueOf turns each entry into text, so a null entry appears as "null".
     */
    private static List<String> entradas(Spinner spinner) {
        List<String> entradas = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) entradas.add(String.valueOf(spinner.getItemAtPosition(i)));
        return entradas;
    }

    /** Each row of the list as the user reads it, its texts joined by spaces. */
    private static List<String> filas(ListView lista) {
        // Line breaks between a row's views, with the spaces around them, become one space, so a
        // row reads like "NACIONAL 10.00".
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            filas.add(textos(lista.getAdapter().getView(i, null, lista)).trim().replaceAll("\\s*\n\\s*", " "));
        return filas;
    }

    /**
     * Casts to TextView, so the id must name a text view or button in that dialog.
     */
    private static String texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }
    // endregion
}
