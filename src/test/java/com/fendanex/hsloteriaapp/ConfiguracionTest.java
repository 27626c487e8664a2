/*
 * Drives the settings screens end to end under Robolectric. Every test first logs in as admin
 * against the test SQL server and opens ConfiguracionActivity from the main screen's options menu.
 * From there it reaches the menu-switch, SQL and FTP screens. The helpers share the main-screen
 * controller held in principal: entrarComoAdmin sets it, and the switch test pauses and resumes it
 * so the main screen re-applies the switches. Results are checked through view state, messages
 * found by esperarMensaje and connection rows read back through ConexionesDataSource. The FTP test
 * runs an in-process Apache FtpServer on a free port, with its home folder taken from the
 * TemporaryFolder rule.
 */
package com.fendanex.hsloteriaapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.ConfiguracionActivity;
import com.fendanex.hsloteriaapp.Activity.Config_FTPActivity;
import com.fendanex.hsloteriaapp.Activity.Config_SQLActivity;
import com.fendanex.hsloteriaapp.Activity.LoginActivity;
import com.fendanex.hsloteriaapp.Activity.MenuActivity;
import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the boxes, the main screen's menu switches, the SQL and FTP connections. */
public class ConfiguracionTest extends PruebaBase {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; iniciarFtp uses it as
     * the FTP account's home directory.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Kept as a controller rather than the bare activity, so a test can pause and resume the same
     * main screen it already holds views from.
     */
    private ActivityController<OpcionesPrincipalActivity> principal;

    @Test
    public void lasCasillasSeGuardanPorCompaniaYSeLeenAlVolver() throws Exception {
        // For company 1, Compartir starts unticked. The two clicks turn Compartir on and flip
        // Impresion from its initial ticked state to off.
        ConfiguracionActivity config = elegirMenu(entrarComoAdmin(), R.id.config, ConfiguracionActivity.class);
        CheckBox compartir = (CheckBox) config.findViewById(R.id.cbCompartirTicket);
        assertFalse(compartir.isChecked());
        compartir.performClick();
        ((CheckBox) config.findViewById(R.id.cbImpresion)).performClick();

        // A new ConfiguracionActivity is opened, so these asserts check what was stored and not
        // the old screen's view state.
        config = elegirMenu(principal.get(), R.id.config, ConfiguracionActivity.class);
        assertTrue(((CheckBox) config.findViewById(R.id.cbCompartirTicket)).isChecked());
        assertFalse(((CheckBox) config.findViewById(R.id.cbImpresion)).isChecked());

        // Another company (as the EMPRESAS picker starts it) has its own values.
        app.setCompaniaIniciada("2");
        // Company 2 was never changed, so it shows the initial state company 1 had before the
        // clicks: Compartir off, Impresion on.
        config = abrir(ConfiguracionActivity.class, null);
        assertFalse(((CheckBox) config.findViewById(R.id.cbCompartirTicket)).isChecked());
        assertTrue(((CheckBox) config.findViewById(R.id.cbImpresion)).isChecked());
    }

    @Test
    public void unInterruptorApagadoOcultaSuBotonYLaFilaSinBotones() throws Exception {
        OpcionesPrincipalActivity opciones = entrarComoAdmin();
        // Tarjetas starts switched off, so its button is already gone on the main screen before
        // anything changes.
        assertEquals(View.GONE, opciones.findViewById(R.id.btTarjetas).getVisibility());
        ConfiguracionActivity config = elegirMenu(opciones, R.id.config, ConfiguracionActivity.class);
        MenuActivity menu = elegirMenu(config, R.id.action_menu, MenuActivity.class);
        assertFalse(((Switch) menu.findViewById(R.id.sTarjetas)).isChecked());

        // With Resumen off, only btResumen is expected to disappear. linearOpcion2 stays visible
        // as long as btPremios is still shown.
        Switch resumen = (Switch) menu.findViewById(R.id.sResumen);
        assertTrue(resumen.isChecked());
        resumen.performClick();
        // The main screen is paused and resumed, as when the user comes back to it, so it
        // re-applies the switches before the visibilities are read.
        principal.pause().resume();
        assertEquals(View.GONE, opciones.findViewById(R.id.btResumen).getVisibility());
        assertEquals(View.VISIBLE, opciones.findViewById(R.id.btPremios).getVisibility());
        assertEquals(View.VISIBLE, opciones.findViewById(R.id.linearOpcion2).getVisibility());

        // Once Premios is off as well, the test expects linearOpcion2 to hide entirely. With
        // Monitoreo off, linearOpcion4 hides too, while linearOpcion3 still has a visible button.
        menu.findViewById(R.id.sPremios).performClick();
        menu.findViewById(R.id.sMonitoreo).performClick();
        principal.pause().resume();
        assertEquals(View.GONE, opciones.findViewById(R.id.linearOpcion2).getVisibility());
        assertEquals(View.GONE, opciones.findViewById(R.id.linearOpcion4).getVisibility());
        assertEquals(View.VISIBLE, opciones.findViewById(R.id.linearOpcion3).getVisibility());
    }

    @Test
    public void conexionSqlSeGuardaSePruebaYSeLeeAlVolver() throws Exception {
        // entrarComoAdmin pointed the stored local connection at the test server's port, with
        // database hsloteria. The form shows those values and the first PROBAR succeeds.
        ConfiguracionActivity config = elegirMenu(entrarComoAdmin(), R.id.config, ConfiguracionActivity.class);
        Config_SQLActivity sql = elegirMenu(config, R.id.action_sql, Config_SQLActivity.class);
        assertEquals(String.valueOf(servidor.getPuerto()), texto(sql, R.id.etPuerto));
        assertEquals("hsloteria", texto(sql, R.id.etBaseDatos));
        probar(sql, "Conexión establecida");

        // A port freed just before use makes the next PROBAR fail at once with a refused
        // connection, instead of waiting on a host that never answers.
        String cerrado = String.valueOf(puertoCerrado());
        escribir(sql, R.id.etPuerto, cerrado);
        sql.findViewById(R.id.btSalvarSQL).performClick();
        esperarMensaje(sql, "Configuración salvada!");
        probar(sql, "Error conexión no establecida");

        // Reopening the SQL screen from the menu must show the saved closed port, proving the save
        // reached storage.
        sql = elegirMenu(config, R.id.action_sql, Config_SQLActivity.class);
        assertEquals(cerrado, texto(sql, R.id.etPuerto));
        // Turning the device re-creates the screen; its form comes back with the stored connection.
        ActivityController<Config_SQLActivity> girada = Robolectric.buildActivity(Config_SQLActivity.class, sql.getIntent()).setup();
        // recreate destroys the screen and builds it again from the same intent, as a device
        // rotation does; the port must survive that.
        girada.recreate();
        assertEquals(cerrado, texto(girada.get(), R.id.etPuerto));
        // Saving with the user field empty is refused, so the stored local row keeps its user sa.
        escribir(sql, R.id.etUsuario, "");
        sql.findViewById(R.id.btSalvarSQL).performClick();
        esperarMensaje(sql, "Existen campos sin llenar");
        assertEquals("sa", conexionGuardada("local").getUser());

        // The shared SQL connection is reset when connectivity changes (GlobarVariableDatos.receiverReset).
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void conexionFtpSeGuardaYSePruebaContraUnServidorFtp() throws Exception {
        // The account cajero/ftp123 is the only user. ftp.stop in the finally block frees the port
        // even when an assertion fails.
        FtpServer ftp = iniciarFtp("cajero", "ftp123");
        try {
            ConfiguracionActivity config = elegirMenu(entrarComoAdmin(), R.id.config, ConfiguracionActivity.class);
            Config_FTPActivity pantalla = elegirMenu(config, R.id.action_ftp, Config_FTPActivity.class);
            escribir(pantalla, R.id.etServerLocal, "localhost");
            escribir(pantalla, R.id.etServerRemoto, "localhost");
            escribir(pantalla, R.id.etBaseDatos, "datos");
            // The listener was bound to port 0, so the real port is read back from the running
            // server's default listener.
            escribir(pantalla, R.id.etPuerto, String.valueOf(((DefaultFtpServer) ftp).getListener("default").getPort()));
            escribir(pantalla, R.id.etUsuario, "cajero");
            escribir(pantalla, R.id.etPassword, "ftp123");
            // The FTP screen's save button shares the id btSalvarSQL. The folder typed as datos is
            // stored and shown as /datos/, with a slash added on each side.
            pantalla.findViewById(R.id.btSalvarSQL).performClick();
            esperarMensaje(pantalla, "Configuración salvada!");
            assertEquals("/datos/", texto(pantalla, R.id.etBaseDatos));
            assertEquals("/datos/", conexionGuardada("ftp").getDatabase());
            probar(pantalla, "Conexión establecida");

            pantalla = elegirMenu(config, R.id.action_ftp, Config_FTPActivity.class);
            assertEquals("/datos/", texto(pantalla, R.id.etBaseDatos));
            assertEquals("cajero", texto(pantalla, R.id.etUsuario));
            // With the password changed to otra and saved, PROBAR must report the connection
            // error. This shows the test logs in to the server and does not just reach the port.
            escribir(pantalla, R.id.etPassword, "otra");
            pantalla.findViewById(R.id.btSalvarSQL).performClick();
            probar(pantalla, "Error conexión no establecida");
        } finally {
            ftp.stop();
        }
    }

    /** The admin of the default configuration on the main screen, the stored connection at the stand-in. */
    private OpcionesPrincipalActivity entrarComoAdmin() throws Exception {
        // The stored connection must point at the test server before the login screen opens, so
        // the login and the screens after it reach that server.
        apuntarConexionLocal(servidor.getPuerto());
        final LoginActivity login = abrir(LoginActivity.class, null);
        escribir(login, R.id.etUsuario, "admin");
        escribir(login, R.id.etClave, "2306");
        login.findViewById(R.id.ingresar).performClick();
        // The login screen finishes once the user is accepted. Waiting for that ensures
        // getNextStartedActivity returns the main screen's intent.
        esperar(login::isFinishing);
        // The main screen is built from the intent the login started, so it receives whatever
        // extras the login passed.
        principal = Robolectric.buildActivity(OpcionesPrincipalActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return principal.get();
    }

    /** Picks an item the activity shows in its options menu, and opens the screen it starts. */
    private static <T extends Activity> T elegirMenu(Activity activity, int id, Class<T> clase) {
        // The activity's own onCreateOptionsMenu fills a RoboMenu, so the item can be asserted
        // visible before the click. Clicking a hidden item would otherwise go unnoticed.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        shadowOf(activity).clickMenuItem(id);
        return siguiente(activity, clase);
    }

    /** PROBAR, then PROBAR on the connection-type dialog (local), and the message it reports. */
    private static void probar(Activity activity, String mensaje) throws Exception {
        // PROBAR opens a dialog asking which connection to test. Its positive button picks the
        // local one, and the outcome is then awaited as on-screen text.
        activity.findViewById(R.id.btProbarConexion).performClick();
        ((AlertDialog) ultimoDialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarMensaje(activity, mensaje);
    }

    private static void esperarMensaje(final Activity activity, final String mensaje) throws Exception {
        // Polls the activity's visible texts until the message appears. The message is matched as
        // a whole text.
        esperar(() -> textos(activity).contains(mensaje));
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the row for company 1 only, which is the company these tests stay on.
     */
    private Conexion conexionGuardada(String nombre) {
        ConexionesDataSource dataSource = new ConexionesDataSource(app);
        dataSource.open();
        Conexion conexion = dataSource.getConexion(nombre, "1");
        dataSource.close();
        return conexion;
    }

    /** A loopback port where nothing listens: a connection there is refused at once. */
    private static int puertoCerrado() throws Exception {
        // Port 0 lets the system choose a free loopback port. Closing the socket leaves that port
        // free with nothing listening, so a connection there is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int puerto = socket.getLocalPort();
        socket.close();
        return puerto;
    }

    /**
     * Builds a single-listener FTP server on localhost with one account whose home is the
     * temporary folder, and starts it before returning.
     */
    private FtpServer iniciarFtp(String usuario, String clave) throws Exception {
        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("localhost");
        // Port 0 means any free port, so parallel runs or busy ports cannot make the start fail.
        escucha.setPort(0);
        fabrica.addListener("default", escucha.createListener());
        BaseUser cuenta = new BaseUser();
        cuenta.setName(usuario);
        cuenta.setPassword(clave);
        cuenta.setHomeDirectory(carpeta.getRoot().getAbsolutePath());
        // The account is saved into the server's user manager before start, so the first login
        // already finds it.
        fabrica.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        fabrica.getUserManager().save(cuenta);
        FtpServer ftp = fabrica.createServer();
        ftp.start();
        return ftp;
    }
}
