/*
 * Checks the bytes the app sends to a Bluetooth printer under Robolectric. Bonded devices are set
 * on the shadow adapter, and the SocketImpresora shadow captures the bytes the app writes and the
 * name of the device it opened. Each print is triggered from a screen, and imprimir then answers
 * the app's request to enable Bluetooth. The captured bytes are decoded as CP858 and searched for
 * the expected lines. The first test covers the sold ticket, the sales summary and the reprint on
 * the default printer found by name. The second picks a printer and 3-inch paper in settings, then
 * checks the wider summary and the stored setting.
 */
package com.fendanex.hsloteriaapp;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.ConfiguracionActivity;
import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;
import com.fendanex.hsloteriaapp.Activity.VentaTicketsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing over Bluetooth and the printer setting. Robolectric's Bluetooth adapter holds the bonded
 * printers; the socket the app opens writes into SocketImpresora, which keeps the printer bytes and the device's name.
 */
@Config(shadows = ImpresionTest.SocketImpresora.class)
public class ImpresionTest extends PruebaBase {

    /**
     * The printer commands the assertions search for. RESET is the sequence the tests expect
     * before plain lines, with all three commands given a zero argument.
     */
    private static final String ESC = "\u001B", GS = "\u001D", RESET = ESC + "a\0" + ESC + "E\0" + GS + "!\0";

    /** The printer's end of the socket: what the app writes to it, and the device it was opened to. */
    @Implements(BluetoothSocket.class)
    public static class SocketImpresora extends ShadowBluetoothSocket {
        /**
         * Static, so every socket the app opens writes into the same buffer. It is reset before
         * each test and between prints, so one capture holds one print.
         */
        static final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
        /**
         * volatile, so a name set on another thread is seen by the test's polling reads.
         */
        static volatile String dispositivo;
        @RealObject
        BluetoothSocket socket;

        @Implementation
        protected OutputStream getOutputStream() {
            // Recorded when the app takes the output stream to write, so it names the device that
            // was actually printed to.
            dispositivo = socket.getRemoteDevice().getName();
            return recibido;
        }
    }

    @Before
    public void prepararDispositivo() throws Exception {
        // Clears the capture left by an earlier test, since both fields are static.
        SocketImpresora.recibido.reset();
        SocketImpresora.dispositivo = null;
        apuntarConexionLocal(servidor.getPuerto());
        // The tests run behind the vendor's billing check: the device is marked paid.
        marcarDispositivoPagado();
    }

    @Test
    public void imprimeElTicketVendidoElResumenYLaReimpresion() throws Exception {
        // No printer is set: the app looks for the usual printer names among the bonded devices.
        vincular("AURICULARES", "DPP-350");
        // vendedor/1234 is a user of the test SQL server, which is reachable only because
        // prepararDispositivo pointed the local connection there.
        OpcionesPrincipalActivity principal = iniciarSesion("vendedor", "1234");
        // Waits until the dialog shown after login has closed, so the next tap reaches the main
        // screen.
        esperarSinDialogo();
        principal.findViewById(R.id.btVentaTickets).performClick();
        final VentaTicketsActivity venta = siguiente(principal, VentaTicketsActivity.class);
        // The lotteries are loaded from the server. Typing a play before the spinner has entries
        // would have no lottery to play on.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) venta.findViewById(R.id.spLoterias)).getCount() > 0;
            }
        });
        // Types 25, Enter, 10, Enter: number 25 played for 10, which the ticket later prints as
        // the line for 25 with $ 10.00.
        teclear(venta, R.id.btDos, R.id.btCinco, R.id.btEnter, R.id.btUno, R.id.btCero, R.id.btEnter);
        // The badge turning visible shows that the play was added to the sale before Imprimir is
        // tapped.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return venta.findViewById(R.id.badgeJugadas).getVisibility() == View.VISIBLE;
            }
        });
        venta.findViewById(R.id.btImprimir).performClick();
        String ticket = imprimir(venta);
        // The sale must be stored on the server, and its ticket number must be the one printed
        // after Ticket #.
        ResultSet guardado = servidor.getAlmacen().getConexion().createStatement().executeQuery("select numtic from mobil.tickets");
        assertTrue(guardado.next());
        String numtic = guardado.getString(1);
        // No printer was set, so the app picked DPP-350 over AURICULARES from the two bonded
        // devices by name.
        assertEquals("DPP-350", SocketImpresora.dispositivo);
        assertTrue(ticket.startsWith(ESC + "@"));
        assertTrue(ticket.contains(RESET + ESC + "a\1" + ESC + "E\1" + GS + "!\1LOTERIAS DEMO CENTRO" + ESC + "E\0" + GS + "!\0\n"));
        assertTrue(ticket.contains("Ticket #" + numtic + ESC));
        // A 2" printer (the default): 32 columns.
        assertTrue(ticket.contains(RESET + "QU  25               $     10.00\n"));
        assertTrue(ticket.contains(RESET + ESC + "a\2" + ESC + "E\1" + GS + "!\1Total $ 10.00" + ESC + "E\0" + GS + "!\0\n"));
        // The ticket must end with the closing notice followed by the two trailing printer
        // commands, with nothing after them.
        assertTrue(ticket.endsWith("FAVOR REVISAR SU TICKET.\n\n" + ESC + "J\u0019" + ESC + "Jn"));

        // Empties the capture so the summary's bytes are not mixed with the ticket's.
        SocketImpresora.recibido.reset();
        // The only sale today is the 10.00 play, so the summary shows NACIONAL with 10.00 and a
        // total sold of 10.00.
        String resumen = imprimirDesdeFiltro(principal, R.id.btResumen, R.id.lvResumen);
        assertTrue(resumen.contains("- R E S U M E N DE V E N T A S -"));
        assertTrue(resumen.contains(RESET + ESC + "a\1" + ESC + "E\1NACIONAL             $     10.00" + ESC + "E\0\n"));
        assertTrue(resumen.contains("VENDIDO: 10.00\n"));

        SocketImpresora.recibido.reset();
        // The reprint reuses the same ticket number and play line, marked as a reprint.
        String copia = imprimirDesdeFiltro(principal, R.id.btTicketsVendidos, R.id.lvDatos);
        assertTrue(copia.contains("[ R E I M P R E S O ]"));
        assertTrue(copia.contains("Ticket #" + numtic + ESC));
        assertTrue(copia.contains("QU  25               $     10.00\n"));
    }

    @Test
    public void laImpresoraElegidaEnAjustesRecibeLaImpresion() throws Exception {
        // DPP-350 is one of the names the app looks for. Choosing MI IMPRESORA in settings must
        // win over that name search.
        vincular("DPP-350", "MI IMPRESORA");
        // Tickets of today, so the summary has lines to print; one lottery sold a million and more.
        servidor.getAlmacen().getConexion().createStatement().execute("insert into mobil.tickets (codbanr, numtic, numter,"
                + " codigo_usuario, numemp, sucursal, iddispositivo, fectra, monto, estado) values ('0001', '7', '0001', '0001', '01',"
                + " '01', 'otro', localtimestamp, 20, 0), ('0001', '8', '0001', '0001', '01', '01', 'otro', localtimestamp, 1250000, 0);"
                + " insert into mobil.jugadas (codbanr, numtic, numter, numsor, numlot, codpro, numeros, numeros2, canjug, preven,"
                + " importe) values ('0001', '7', '0001', '302', '02', 1, '33', '33', 20, 1, 20), ('0001', '8', '0001', '301', '01', 1,"
                + " '44', '44', 1250000, 1, 1250000)");
        // control is a user whose main screen shows the settings item in its options menu, which
        // the next line asserts.
        OpcionesPrincipalActivity principal = iniciarSesion("control", "1234");
        esperarSinDialogo();
        assertTrue(shadowOf(principal).getOptionsMenu().findItem(R.id.config).isVisible());
        shadowOf(principal).clickMenuItem(R.id.config);
        ConfiguracionActivity configuracion = siguiente(principal, ConfiguracionActivity.class);

        // Picked from the bonded printers, with the 3" paper.
        Dialog impresora = abrirImpresora(configuracion);
        Spinner spImpresoras = impresora.findViewById(R.id.spImpresoras);
        // The placeholder Seleccionar comes first and the two bonded names follow, so real choices
        // start at position 1.
        assertEquals(3, spImpresoras.getCount());
        assertEquals("Seleccionar...", spImpresoras.getItemAtPosition(0));
        for (int i = 1; i < spImpresoras.getCount(); i++) {
            if ("MI IMPRESORA".equals(spImpresoras.getItemAtPosition(i))) spImpresoras.setSelection(i);
        }
        // The 3-inch choice and the printer name are kept only when the dialog is closed with its
        // positive button.
        impresora.findViewById(R.id.rb3Pulgadas).performClick();
        cerrar(impresora);

        String resumen = imprimirDesdeFiltro(principal, R.id.btResumen, R.id.lvResumen);
        assertEquals("MI IMPRESORA", SocketImpresora.dispositivo);
        // A 3" printer: 48 columns.
        assertTrue(resumen.contains(RESET + "================================================\n"));
        // Twenty shows as $ and the amount after a 37-column name. The total over a million drops
        // the $ and uses thousands separators, taking the whole amount field.
        assertTrue(resumen.contains(String.format("%-37s$     20.00", "LEIDSA")));
        assertTrue(resumen.contains(String.format("%-37s1,250,000.00", "NACIONAL")));

        // Read back when the dialog opens again; typed in when no printer is bonded.
        vincular();
        impresora = abrirImpresora(configuracion);
        TextView etImpresora = impresora.findViewById(R.id.etImpresora);
        assertEquals(View.VISIBLE, etImpresora.getVisibility());
        assertEquals("MI IMPRESORA", etImpresora.getText().toString());
        // The 3-inch choice saved before must be read back into the radio group.
        assertTrue(((RadioButton) impresora.findViewById(R.id.rb3Pulgadas)).isChecked());
        etImpresora.setText("RPP300-E");
        impresora.findViewById(R.id.rb2Pulgadas).performClick();
        cerrar(impresora);
        // The typed name and the 2-inch choice are stored in the app, with 2 for 2-inch paper.
        assertEquals("RPP300-E", app.getNombreImpresora());
        assertEquals(2, app.getTipoImpresora());
    }

    /**
     * Replaces the adapter's bonded devices with one device per name. Addresses differ only in the
     * last digit, which holds for up to ten names.
     */
    private static void vincular(String... nombres) {
        Set<BluetoothDevice> dispositivos = new HashSet<>();
        for (int i = 0; i < nombres.length; i++) {
            BluetoothDevice dispositivo = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(dispositivo).setName(nombres[i]);
            dispositivos.add(dispositivo);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(dispositivos);
    }

    private static void teclear(Activity activity, int... botones) {
        for (int boton : botones) activity.findViewById(boton).performClick();
    }

    private static Dialog abrirImpresora(ConfiguracionActivity configuracion) {
        // Opening from the menu shows the dialog. Idling the main looper runs work the dialog
        // posted, such as filling its printer spinner, before the test reads it.
        shadowOf(configuracion).clickMenuItem(R.id.action_impresora);
        Dialog dialogo = ultimoDialogo();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogo;
    }

    private static void cerrar(Dialog dialogo) {
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the saving done by the positive button finish before the stored values or the next
        // dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main screen: the button's filter dialog, Buscar, the first row of the list, then its Imprimir. */
    private static String imprimirDesdeFiltro(OpcionesPrincipalActivity principal, int boton, int lista) throws Exception {
        principal.findViewById(boton).performClick();
        // btIniciar is Buscar on the filter dialog. The results then appear in a newer dialog,
        // which becomes the latest one.
        ultimoDialogo().findViewById(R.id.btIniciar).performClick();
        final Dialog dialogo = ultimoDialogo();
        final ListView lvDatos = dialogo.findViewById(lista);
        // The rows come from the server, so the list is polled until its adapter has at least one
        // row.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return lvDatos.getAdapter() != null && lvDatos.getAdapter().getCount() > 0;
            }
        });
        // In a single-choice list, Imprimir needs a chosen row, so the first row is tapped. Lists
        // in other modes print without a choice.
        if (lvDatos.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) shadowOf(lvDatos).performItemClick(0);
        dialogo.findViewById(R.id.btImprimir).performClick();
        return imprimir(principal);
    }

    /** Turns Bluetooth on when the app asks, and waits until the printer received the print. */
    private static String imprimir(final Activity activity) throws Exception {
        // A one-element array, because the anonymous class can only change a final variable
        // through its contents. It keeps the enable request across polls.
        final Intent[] pedido = new Intent[1];
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes the next started-for-result intent. The wait ends only when that
                // intent is the Bluetooth enable request.
                ShadowActivity.IntentForResult siguiente = shadowOf(activity).getNextStartedActivityForResult();
                if (siguiente != null) pedido[0] = siguiente.intent;
                return pedido[0] != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(pedido[0].getAction());
            }
        });
        // Bluetooth is turned on before the result is delivered, so the app finds the adapter
        // enabled when it reacts to RESULT_OK.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(pedido[0], Activity.RESULT_OK, null);
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return SocketImpresora.recibido.size() > 0;
            }
        });
        // CP858 decoding lets the assertions compare text with Spanish characters and printer
        // bytes as plain strings.
        return SocketImpresora.recibido.toString("CP858");
    }

    private static void esperarSinDialogo() throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                // Requires that a dialog exists and is closed. A null latest dialog keeps waiting
                // instead of passing at once.
                return ultimoDialogo() != null && !ultimoDialogo().isShowing();
            }
        });
    }
}
