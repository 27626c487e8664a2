/*
 * Drives the ticket-sale screen end to end under Robolectric. Each test logs in through the base
 * class's entrarAlServidor, opens VentaTicketsActivity from the main screen's recorded intent, and
 * then presses its keypad, menus and dialogs. It checks both the widgets and the server's tables
 * through valor and sql. The private helpers share the venta, controlVenta and intentVenta fields
 * that abrirVenta fills, so the screen must be open before any helper reads it. Time-driven
 * behaviour (countdowns, auto-save, snackbars) advances only when reloj idles the main looper, and
 * the tests that need TimerService's ticks create it by hand.
 */
package com.fendanex.hsloteriaapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;
import com.fendanex.hsloteriaapp.Activity.VentaTicketsActivity;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.Service.TimerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sale screen: the stand-in's seller sells tickets against the SQL Server stand-in. */
public class VentaTest extends PruebaBase {

    /**
     * Indexed by digit value, so DIGITOS[7] is the SIETE key; teclear relies on this order.
     */
    private static final int[] DIGITOS = {R.id.btCero, R.id.btUno, R.id.btDos, R.id.btTres, R.id.btCuatro,
            R.id.btCinco, R.id.btSeis, R.id.btSiete, R.id.btOcho, R.id.btNueve};

    private Intent intentVenta;
    /**
     * Kept so a test can drive the lifecycle (pause, stop, save state) of the same activity that
     * venta points to.
     */
    private ActivityController<VentaTicketsActivity> controlVenta;
    private VentaTicketsActivity venta;

    private void abrirVenta() throws Exception {
        abrirVenta(entrarAlServidor("vendedor"));
    }

    /** Opens the sale screen with the main screen's sale button and waits for its lotteries. */
    private void abrirVenta(OpcionesPrincipalActivity principal) throws Exception {
        principal.findViewById(R.id.btVentaTickets).performClick();
        // Robolectric records the intent instead of starting the activity, so the test builds
        // VentaTicketsActivity itself from that same intent and its extras.
        intentVenta = shadowOf(principal).getNextStartedActivity();
        assertEquals(VentaTicketsActivity.class.getName(), intentVenta.getComponent().getClassName());
        controlVenta = Robolectric.buildActivity(VentaTicketsActivity.class, intentVenta).setup();
        venta = controlVenta.get();
        // Three entries mean the lotteries with an open draw have arrived; the server orders them
        // by deslot, so LEIDSA, NACIONAL and REAL sit at positions 0, 1 and 2.
        esperar(() -> spinner().getCount() == 3);
        esperarProgreso();
    }

    private Spinner spinner() {
        return venta.findViewById(R.id.spLoterias);
    }

    private String texto(int id) {
        return ((TextView) venta.findViewById(id)).getText().toString();
    }

    private void clic(int id) {
        venta.findViewById(id).performClick();
    }

    private void teclear(String teclas) {
        // c - '0' turns the character '7' into index 7; any non-digit character would fall outside
        // the array.
        for (char c : teclas.toCharArray()) clic(DIGITOS[c - '0']);
    }

    /** Number, ENTER, amount, ENTER on the keypad; waits for the server's answer. */
    private void jugar(String numero, String monto) throws Exception {
        teclear(numero);
        clic(R.id.btEnter);
        teclear(monto);
        clic(R.id.btEnter);
        // ENTER being enabled again is taken as the sign that the validation answer came back;
        // tests that read totals right after jugar depend on this wait.
        esperar(() -> venta.findViewById(R.id.btEnter).isEnabled());
    }

    private String jugadas() {
        // Packs badge count, visibility and total into one string so that one assertEquals checks
        // all three: plays of 10 and 20 give "2 30.00", and an empty ticket gives "0 oculto 0.00".
        return texto(R.id.badgeJugadas) + (venta.findViewById(R.id.badgeJugadas).getVisibility() == View.VISIBLE ? "" : " oculto")
                + " " + texto(R.id.etTotal);
    }

    /** Saves the ticket with IMPRIMIR (printing is off) and waits until the screen starts a new one. */
    private void salvar() throws Exception {
        clic(R.id.btImprimir);
        // The badge going GONE is read as the screen having cleared its plays after the save.
        esperar(() -> venta.findViewById(R.id.badgeJugadas).getVisibility() == View.GONE);
    }

    /** Lets queued messages (snackbars) show, advancing the clock until the text is on the screen. */
    private static void esperarTexto(View raiz, String texto) {
        // Gives the text at most 50 steps of 100 ms, five seconds of clock, before the assertion
        // reports every text on the screen.
        for (int i = 0; i < 50 && !textos(raiz).contains(texto); i++)
            reloj(100);
        assertTrue("no se mostró: " + texto + "\n" + textos(raiz), textos(raiz).contains(texto));
    }

    /** The rows a list shows, as their texts. */
    private static String filas(ListView lista) {
        StringBuilder sb = new StringBuilder();
        // getView with a null convertView inflates a fresh row for each position, so the rows are
        // read even if the list was never laid out.
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            sb.append(textos(lista.getAdapter().getView(i, null, lista))).append("|");
        return sb.toString();
    }

    /** Runs the main looper, the clock moved on by ms (the timer service ticks each second). */
    private static void reloj(long ms) {
        // idleFor moves the paused clock and runs every message due by then, so reloj(0) runs only
        // what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The sessions the stand-in's listener still holds open. */
    private int sesionesAbiertas() {
        // Reaches through two private fields, first servidor and then conexiones, by reflection;
        // the size is then read inside a block synchronized on the set itself.
        Set<?> conexiones = ReflectionHelpers.getField(ReflectionHelpers.getField(servidor, "servidor"), "conexiones");
        synchronized (conexiones) {
            return conexiones.size();
        }
    }

    /**
     * Only works for the support-library AlertDialog; cual is one of the DialogInterface.BUTTON_*
     * constants.
     */
    private static void boton(Dialog dialog, int cual) {
        ((AlertDialog) dialog).getButton(cual).performClick();
    }

    /** Picks an item of the OPCIONES popup menu. */
    private void opcion(String titulo) {
        clic(R.id.btOpciones);
        // Lets the popup window opened by the click be shown before it is looked up.
        reloj(0);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (titulo.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // The item is clicked by position with a null view; the following reloj(0) runs
                // whatever the click posted, such as opening a dialog.
                menu.performItemClick(null, i, i);
                reloj(0);
                return;
            }
        }
        // Reached when no title matches exactly, so a menu whose wording changed fails here.
        throw new AssertionError("no hay opción " + titulo);
    }

    /** A report option: its filter dialog's BUSCAR, then the result dialog once its list has loaded. */
    private Dialog consultar(String titulo, int idLista) throws Exception {
        opcion(titulo);
        // btIniciar is the filter dialog's BUSCAR button; the result dialog it opens becomes the
        // latest dialog.
        ultimoDialogo().findViewById(R.id.btIniciar).performClick();
        Dialog resultado = ultimoDialogo();
        esperarLista(resultado, idLista);
        return resultado;
    }

    private static void esperarLista(Dialog dialog, int idLista) throws Exception {
        ListView lista = dialog.findViewById(idLista);
        // The list counts as loaded only once it has an adapter and the dialog's progress bar is
        // GONE.
        esperar(() -> lista.getAdapter() != null && dialog.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
    }

    @Test
    public void abreLaVentaConLoteriasAjustesYCuentasRegresivas() throws Exception {
        // The sale settings come from the server: 5 minutes to the auto-save instead of the app's 2.
        sql("update mobil.configuracion set segautocancelar = 5");
        abrirVenta();
        assertEquals("NACIONAL", ((Loteria) spinner().getSelectedItem()).getDeslot());
        assertTrue(texto(R.id.tvTiempoCierre), texto(R.id.tvTiempoCierre).startsWith("02:5"));
        assertEquals("00:00", texto(R.id.tvTiempoSalvar));
        jugar("12", "10");
        Robolectric.buildService(TimerService.class).create();
        reloj(0);
        String cierre = texto(R.id.tvTiempoCierre);
        // With segautocancelar at 5, the save countdown reads 04:59 after the first tick and 04:56
        // three seconds later, one second per tick.
        assertEquals("04:59", texto(R.id.tvTiempoSalvar));
        reloj(3000);
        assertEquals("04:56", texto(R.id.tvTiempoSalvar));
        // Both times are mm:ss strings of equal width, so a string compare greater than zero shows
        // that the close countdown went down.
        assertTrue(cierre + " " + texto(R.id.tvTiempoCierre), cierre.compareTo(texto(R.id.tvTiempoCierre)) > 0);
    }

    @Test
    public void agregaQuinielaPaleYTripletaConElTeclado() throws Exception {
        abrirVenta();
        jugar("12", "10");
        jugar("1234", "5");
        jugar("123456", "2");
        // The total 17.00 is 10 + 5 + 2; the server takes the kind from the digit count, with
        // codpro being the length divided by two.
        assertEquals("3 17.00", jugadas());
        assertEquals("", texto(R.id.etNumero));
        clic(R.id.btJugadas);
        String lista = filas(ultimoDialogo().findViewById(R.id.lvJugadas));
        // Four- and six-digit numbers come back split in pairs (12-34, 12-34-56), the server's
        // numeros2 form.
        assertTrue(lista, lista.contains("12\nQuiniela\n10\n10.00") && lista.contains("12-34\nPale\n5\n5.00")
                && lista.contains("12-34-56\nTripleta\n2\n2.00"));
        // Each granted play left one reservation row in NACIONAL's draw 301, and it stays there
        // until the ticket is saved.
        assertEquals("3", valor("select count(*) from mobil.reservas where numsor = '301'"));

        // Android saves the screen's state through a parcel (the stand-in's lotteries have no logo); it comes back whole.
        Bundle estado = new Bundle();
        controlVenta.pause().stop().saveInstanceState(estado);
        Parcel parcel = Parcel.obtain();
        // Writing to a Parcel and reading it back forces every value in the bundle through real
        // marshalling.
        estado.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The activity's class loader is needed to rebuild the app's own Parcelable classes from
        // the parcel.
        Bundle leido = parcel.readBundle(VentaTicketsActivity.class.getClassLoader());
        // A new activity is built from the same intent and restored from the read bundle; venta
        // now points at it, while controlVenta still holds the old one.
        venta = Robolectric.buildActivity(VentaTicketsActivity.class, intentVenta).setup(leido).get();
        assertEquals(3, spinner().getCount());
        assertEquals("3 17.00", jugadas());
    }

    @Test
    public void rechazaUnMontoMayorQueLaDisponibilidad() throws Exception {
        abrirVenta();
        jugar("25", "450");
        // The quiniela limit is 500 and this terminal holds 450 of 25.
        jugar("25", "100");
        // The limit of 500 less the 450 held leaves 50, so the server grants 50 of the 100 asked.
        // A play typed alone and not granted in full is not reserved, and the app refuses it with
        // that figure.
        esperarTexto(venta.findViewById(android.R.id.content), "La disponibilidad es menor a la jugada 50.00");
        assertEquals("1 450.00", jugadas());
        assertEquals("25", texto(R.id.etNumero));
        // Only the first play's 450 is reserved.
        assertEquals("450", valor("select cast(sum(canjug) as int) from mobil.reservas"));
    }

    @Test
    public void eliminaUnaJugadaYCancelaTodas() throws Exception {
        abrirVenta();
        jugar("12", "10");
        jugar("34", "20");
        clic(R.id.btJugadas);
        Dialog lista = ultimoDialogo();
        ListView lvJugadas = lista.findViewById(R.id.lvJugadas);
        // Position 0 selects the first play added, 12.
        lvJugadas.performItemClick(null, 0, 0);
        lista.findViewById(R.id.btEliminar).performClick();
        boton(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        assertEquals("1 20.00", jugadas());
        assertFalse(filas(lvJugadas).contains("12\n"));
        // Only 34 is left reserved; a two-digit number gets no dash in numeros2.
        assertEquals("34", valor("select numeros2 from mobil.reservas"));
        lista.findViewById(R.id.btSalir).performClick();

        clic(R.id.btCancelar);
        boton(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        // After CANCELAR the badge is hidden and the total is reset, yet the screen stays open.
        assertEquals("0 oculto 0.00", jugadas());
        assertEquals("0", valor("select count(*) from mobil.reservas"));
        assertFalse(venta.isFinishing());
        // Each release closed its connection: the stand-in holds no session open.
        esperar(() -> sesionesAbiertas() == 0);
    }

    @Test
    public void cancelarTodasSinReservasMuestraElErrorYConservaLasJugadas() throws Exception {
        abrirVenta();
        jugar("12", "10");
        jugar("34", "20");
        // The server no longer holds the reservations, so it releases nothing.
        sql("delete from mobil.reservas");
        clic(R.id.btCancelar);
        boton(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        // With no reservation left, the server's release frees nothing and answers with no row;
        // the app reports this as an error and keeps both plays.
        esperarTexto(venta.findViewById(android.R.id.content), "Error eliminando los datos.");
        assertFalse(venta.isFinishing());
        assertEquals("2 30.00", jugadas());
    }

    @Test
    public void salvaElTicketYMuestraLaVistaParaCompartir() throws Exception {
        abrirVenta();
        // Settings boxes: printing off, sharing on.
        app.setImpresion(false);
        app.setCompartirTicket(true);
        jugar("12", "10");
        jugar("3456", "5");
        clic(R.id.btImprimir);
        // The progress dialog is replaced by the ticket's view once the save answers.
        esperar(() -> !(ultimoDialogo() instanceof ProgressDialog));
        Dialog vista = ultimoDialogo();
        String ticket = textos(vista.getWindow().getDecorView());
        // QU and PA are the play kinds as the ticket prints them; 10 + 5 gives Total $ 15.00.
        assertTrue(ticket, ticket.contains("Ticket #1") && ticket.contains("Total $ 15.00") && ticket.contains("NACIONAL")
                && ticket.contains("34-56") && ticket.contains("QU") && ticket.contains("PA"));
        // Ticket 1 is the first value of the ticket sequence, stored with bank and terminal 0001.
        assertEquals("15.0", valor("select monto from mobil.tickets where numtic = '1' and codbanr = '0001' and numter = '0001'"));
        assertEquals("2", valor("select count(*) from mobil.jugadas where numtic = '1'"));
        // Saving deletes every reservation the terminal held.
        assertEquals("0", valor("select count(*) from mobil.reservas"));
        boton(vista, DialogInterface.BUTTON_NEUTRAL);
        reloj(0);
        assertEquals("0 oculto 0.00", jugadas());
    }

    @Test
    public void copiaUnTicketConMapeoYLasJugadasAOtraLoteria() throws Exception {
        abrirVenta();
        app.setImpresion(false);
        jugar("12", "10");
        jugar("3456", "5");
        salvar();

        // COPIAR with no plays: ticket 1, its NACIONAL plays mapped to LEIDSA.
        clic(R.id.btCopiar);
        Dialog copia = ultimoDialogo();
        EditText etTicket = copia.findViewById(R.id.etTicket);
        etTicket.setText("1");
        // Typing in the dialog's ticket field is mirrored in the sale screen's number field as the
        // command T1.
        assertEquals("T1", texto(R.id.etNumero));
        // ENTER asks for the ticket's lotteries, and ticket 1's plays give a single NACIONAL row.
        etTicket.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView origen = copia.findViewById(R.id.lvDatos);
        esperar(() -> origen.getAdapter() != null && origen.getAdapter().getCount() == 1);
        // Another number looked up, and a tap on the row while its answer is on its way: the list holds the
        // lotteries it was told of.
        etTicket.setText("9");
        // The lookup of ticket 9 goes out inside sinEntregar, and the row is tapped before its
        // answer lands; no ticket 9 was saved, so the list ends empty.
        sinEntregar(VentaTicketsActivity.class, () -> etTicket.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        tocar(origen, 0);
        esperar(() -> origen.getAdapter().getCount() == 0);
        etTicket.setText("1");
        etTicket.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        esperar(() -> origen.getAdapter().getCount() == 1);
        origen.performItemClick(null, 0, 0);
        reloj(0);
        ((Spinner) copia.findViewById(R.id.spLoteriasDes)).setSelection(1);
        reloj(0);
        // Destination position 1 maps the row's NACIONAL to LEIDSA, and the row then shows both.
        assertTrue(filas(origen), filas(origen).contains("NACIONAL") && filas(origen).contains("LEIDSA"));
        // The server reads the mapping XML and puts each of ticket 1's plays in LEIDSA's open draw
        // instead.
        boton(copia, DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        // The two copied plays, 10 and 5, give 15.00.
        assertEquals("2 15.00", jugadas());
        clic(R.id.btJugadas);
        String lista = filas(ultimoDialogo().findViewById(R.id.lvJugadas));
        assertTrue(lista, lista.contains("LEIDSA") && !lista.contains("NACIONAL"));
        ultimoDialogo().findViewById(R.id.btSalir).performClick();

        // COPIAR with plays: the same plays again in REAL (pale at 2).
        clic(R.id.btCopiar);
        Dialog aOtra = ultimoDialogo();
        ((Spinner) aOtra.findViewById(R.id.spLoterias)).setSelection(2);
        reloj(0);
        // Picking REAL writes the d command followed by the lottery's initials; the server's d
        // branch adds each current play again in that lottery's open draw without moving it.
        assertEquals("dre", texto(R.id.etNumero));
        boton(aOtra, DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        // Two more plays, a quiniela of 10 and a pale of 5 at price 2, add 10 + 10 to the 15.00
        // already there, giving 4 plays and 35.00.
        assertEquals("4 35.00", jugadas());
    }

    @Test
    public void cambiaLoteriaLosMismoEnYCombinaNumeros() throws Exception {
        abrirVenta();
        jugar("12", "10");

        opcion("Cambiar lotería");
        ((ListView) ultimoDialogo().findViewById(R.id.lvDatos)).performItemClick(null, 0, 0);
        // Row 0 is LEIDSA; the server's c branch releases the play in draw 301 and reserves it
        // again in 302.
        esperarProgreso();
        assertEquals("LEIDSA", ((Loteria) spinner().getSelectedItem()).getDeslot());
        assertEquals("1 10.00", jugadas());
        assertEquals("302", valor("select numsor from mobil.reservas"));

        opcion("Los mismo en");
        Dialog mismo = ultimoDialogo();
        ((ListView) mismo.findViewById(R.id.lvDatos)).performItemClick(null, 2, 2);
        boton(mismo, DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        assertEquals("2 20.00", jugadas());
        // Row 2 of "Los mismo en" copied the play into draw 303, while the LEIDSA one stays.
        assertEquals("303", valor("select numsor from mobil.reservas where numsor <> '302'"));

        // Seven numbers from 00: 21 pales and 35 tripletas at once. "0001" is worth 1 and "000102" 102, so the kinds
        // interleave and the sorts of 58 plays meet equal keys (a comparator without 0 for them throws here).
        opcion("Combinar números");
        Dialog combinar = ultimoDialogo();
        ((EditText) combinar.findViewById(R.id.etCombinacion)).setText("00010203040506");
        ((EditText) combinar.findViewById(R.id.etCanpal)).setText("1");
        ((EditText) combinar.findViewById(R.id.etCantri)).setText("1");
        combinar.findViewById(R.id.btProcesar).performClick();
        esperarProgreso();
        // Seven two-digit numbers give C(7,2) = 21 pales and C(7,3) = 35 tripletas and no
        // quinielas. With the 2 plays already there that makes 58, and 20 + 21 + 35 = 76.00.
        assertEquals("58 76.00", jugadas());
    }

    @Test
    public void consultaVendidosPagaCuadreYPremiosDesdeLaVenta() throws Exception {
        abrirVenta();
        app.setImpresion(false);
        jugar("12", "5");
        salvar();
        jugar("34", "3");
        salvar();
        // NACIONAL's draw of today is drawn: 12 comes first (quiniela pays 60 a unit).
        sql("update mobil.sorteos set pripre = 12, segpre = 40, terpre = 77 where numsor = '301'");

        // Two tickets of 5 and 3 make the 8.00 total.
        Dialog vendidos = consultar("Tickets vendidos", R.id.lvDatos);
        ListView lista = vendidos.findViewById(R.id.lvDatos);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("8.00", ((TextView) vendidos.findViewById(R.id.tvTotal)).getText().toString());
        lista.performItemClick(null, 1, 1);
        vendidos.findViewById(R.id.btCancelarTicket).performClick();
        boton(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        esperarProgreso();
        esperarTexto(vendidos.getWindow().getDecorView(), "Ticket cancelado satisfactoriamente.");
        assertEquals(1, lista.getAdapter().getCount());
        // estado 1 marks a cancelled ticket, which the server's availability check leaves out
        // (t.estado <> 1).
        assertEquals("1", valor("select estado from mobil.tickets where numtic = '2'"));
        vendidos.findViewById(R.id.btSalir).performClick();

        Dialog ganadores = consultar("Pagar ticket", R.id.lvDatos);
        ListView lvGanadores = ganadores.findViewById(R.id.lvDatos);
        // Ticket 1's 5 units on the first prize, 12, at 60 a unit pay 300.00.
        assertTrue(filas(lvGanadores), filas(lvGanadores).contains("300.00"));
        lvGanadores.performItemClick(null, 0, 0);
        ganadores.findViewById(R.id.btPagar).performClick();
        // The first PAGAR opens a confirmation dialog with its own PAGAR.
        ultimoDialogo().findViewById(R.id.btPagar).performClick();
        esperarProgreso();
        // estado 2 marks the paid ticket.
        assertEquals("2", valor("select estado from mobil.tickets where numtic = '1'"));
        ganadores.findViewById(R.id.btSalir).performClick();

        Dialog cuadre = consultar("Cuadre", R.id.lvResumen);
        String resumen = filas(cuadre.findViewById(R.id.lvResumen));
        // Only ticket 1's 5.00 counts for NACIONAL, since ticket 2 was cancelled.
        assertTrue(resumen, resumen.contains("NACIONAL\n5.00"));
        assertEquals("300.00", ((TextView) cuadre.findViewById(R.id.tvGanado)).getText().toString());
        cuadre.findViewById(R.id.btSalir).performClick();

        opcion("Sorteos");
        Dialog premios = ultimoDialogo();
        esperarLista(premios, R.id.lvDatos);
        String sorteos = filas(premios.findViewById(R.id.lvDatos));
        assertTrue(sorteos, sorteos.contains("NACIONAL") && sorteos.contains("12"));
    }

    @Test
    public void salvaElTicketAlCierreDeLaLoteriaYAlAgotarseElTiempo() throws Exception {
        // Logs in first so that the draw's close can be moved before the sale screen loads its
        // lotteries.
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");
        app.setImpresion(false);
        // NACIONAL's draw now closes in 70 s; the app is told a minute early, so its close is in 10 s.
        sql("update mobil.sorteos set feccie = dateadd('SECOND', 70, localtimestamp) where numsor = '301'");
        abrirVenta(principal);
        jugar("12", "10");
        Robolectric.buildService(TimerService.class).create();
        // 30 s of ticks: past the close, well before the 2 minutes of the save countdown.
        reloj(30000);
        // The close countdown ran out within the 30 s, so the ticket was saved without IMPRIMIR.
        esperar(() -> valor("select count(*) from mobil.tickets").equals("1"));
        esperar(() -> jugadas().equals("0 oculto 0.00"));

        // The save countdown (2 minutes, the server's setting) in LEIDSA.
        spinner().setSelection(0);
        // Position 0 is LEIDSA.
        reloj(0);
        jugar("34", "5");
        // 100 s is still short of the 2-minute countdown, so no second ticket exists yet.
        reloj(100000);
        assertEquals("1", valor("select count(*) from mobil.tickets"));
        // 25 s more makes 125 s, past 120, and the auto-save stores ticket 2.
        reloj(25000);
        esperar(() -> jugadas().equals("0 oculto 0.00"));
        assertEquals("2", valor("select count(*) from mobil.tickets"));
        // Its play sits in LEIDSA's draw 302.
        assertEquals("302", valor("select numsor from mobil.jugadas where numtic = '2'"));
    }

    @Test
    public void sinSorteosAbiertosAbreSinLoteriaYMuestraLasJugadas() throws Exception {
        OpcionesPrincipalActivity principal = entrarAlServidor("vendedor");
        // Every draw of the day has closed: the server gives the sale screen no lotteries.
        sql("update mobil.sorteos set feccie = dateadd('MINUTE', -1, localtimestamp)");
        principal.findViewById(R.id.btVentaTickets).performClick();
        // abrirVenta is not used here because it waits for three lotteries.
        venta = siguiente(principal, VentaTicketsActivity.class);
        esperarProgreso();
        // With no draw open, the server's lottery query returns no rows and the spinner stays
        // empty.
        assertEquals(0, spinner().getCount());
        clic(R.id.btJugadas);
        assertEquals(0, ((ListView) ultimoDialogo().findViewById(R.id.lvJugadas)).getAdapter().getCount());
    }

    @Test
    public void rechazaElTicketYLaJugadaDeUnSorteoCerrado() throws Exception {
        abrirVenta();
        app.setImpresion(false);
        jugar("12", "10");
        // Draw 301 is closed after the play; the server's save checks each play's draw and refuses
        // the whole ticket with no row.
        sql("update mobil.sorteos set feccie = dateadd('MINUTE', -1, localtimestamp) where numsor = '301'");
        clic(R.id.btImprimir);
        esperarProgreso();
        esperarTexto(venta.findViewById(android.R.id.content), "Error procesando los datos.");
        assertEquals("0", valor("select count(*) from mobil.tickets"));
        // The refused ticket keeps its play on the screen.
        assertEquals("1 10.00", jugadas());
        jugar("34", "5");
        // A new play in the closed draw gets no row from the validation, which the app reports as
        // this error.
        esperarTexto(venta.findViewById(android.R.id.content), "Error ejecutando la validación del numero.");
        assertEquals("1 10.00", jugadas());
    }
}
