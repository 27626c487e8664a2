/*
 * Covers the login screen and what follows it: field checks, users from the default configuration
 * and from the test SQL server, and the company and branch pickers. It also covers the kept
 * password, leaving the session, token activation and permission results. Tests drive
 * LoginActivity, wait for it to finish and build OpcionesPrincipalActivity from the intent it
 * started; ingresar wraps these steps for reuse. Outcomes are read from the app object, from
 * stored connections and preferences, and from the latest dialog or toast.
 */
package com.fendanex.hsloteriaapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.LoginActivity;
import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends PruebaBase {

    /**
     * The refusal text is compared whole, so it must match the app's message character for
     * character.
     */
    private static final String RECHAZO = "Usuario y/o Contraseña incorretos.";

    @Test
    public void abreEnLaPantallaDeLogin() {
        // Opened with no extras, as from the launcher. The screen must show the user, password and
        // Mantener fields and the INGRESAR button.
        LoginActivity login = abrir(LoginActivity.class, null);
        assertNotNull(login.findViewById(R.id.etUsuario));
        assertNotNull(login.findViewById(R.id.etClave));
        assertTrue(login.findViewById(R.id.cbMantener) instanceof CheckBox);
        assertTrue(textos(login).contains("INGRESAR"));
    }

    /** Also: each default-config entry keeps its own FTP connection (the admin's FTP user differs). */
    @Test
    public void ingresaConElUsuarioDeLaConfiguracionPorDefecto() throws Exception {
        // demo/demo needs no server: it comes from the default configuration and is not an admin.
        OpcionesPrincipalActivity principal = iniciarSesion("demo", "demo");
        assertEquals("demo", app.getUsuario());
        assertFalse(app.getIsAmin());
        assertTrue(textos(principal).contains("SALIR"));

        // The FTP row for company 1 must carry the demo user, which differs from the admin's.
        ConexionesDataSource dataSource = new ConexionesDataSource(app);
        dataSource.open();
        Conexion ftp = dataSource.getConexion("ftp", "1");
        dataSource.close();
        assertEquals("demo", ftp.getUser());
    }

    @Test
    public void ingresaComoAdministradorConLaClave2306() throws Exception {
        // 2306 is the admin password of the default configuration, and it sets the admin flag.
        iniciarSesion("admin", "2306");
        assertEquals("admin", app.getUsuario());
        assertTrue(app.getIsAmin());
    }

    @Test
    public void rechazaLaClaveIncorrectaYElCampoVacio() throws Exception {
        final LoginActivity login = abrir(LoginActivity.class, null);
        // With both fields empty, only the user field shows the required error. The password is
        // checked only after a user is typed.
        login.findViewById(R.id.ingresar).performClick();
        assertEquals(login.getString(R.string.campo_requerido), ((TextView) login.findViewById(R.id.etUsuario)).getError().toString());

        escribir(login, R.id.etUsuario, "demo");
        login.findViewById(R.id.ingresar).performClick();
        assertEquals(login.getString(R.string.campo_requerido), ((TextView) login.findViewById(R.id.etClave)).getError().toString());

        // A wrong password leaves the login screen open with no user started, once the refusal
        // text appears.
        escribir(login, R.id.etClave, "mala");
        login.findViewById(R.id.ingresar).performClick();
        esperar(() -> textos(login).contains(RECHAZO));
        assertFalse(login.isFinishing());
        assertNull(app.getUsuarioIniciado());
    }

    // The server jobs run behind the vendor's billing check: the device is marked paid.
    @Test
    public void ingresaConUnUsuarioDelServidor() throws Exception {
        // The server must be pointed at and the device marked paid before the login, since the
        // user exists only on the server.
        apuntarConexionLocal(servidor.getPuerto());
        marcarDispositivoPagado();
        iniciarSesion("vendedor", "1234");
        assertEquals("vendedor", app.getUsuario());
        assertEquals("VENDEDOR UNO", app.getUsuarioIniciado().getNombre());
    }

    @Test
    public void elUsuarioEnDosSucursalesEligeUnaEnSucursales() throws Exception {
        apuntarConexionLocal(servidor.getPuerto());
        marcarDispositivoPagado();
        final LoginActivity login = abrir(LoginActivity.class, null);
        escribir(login, R.id.etUsuario, "multi");
        escribir(login, R.id.etClave, "1234");
        login.findViewById(R.id.ingresar).performClick();
        // multi belongs to two branches, so the login asks for one in a SUCURSALES list instead of
        // going straight on.
        esperar(() -> textos(ultimoDialogo().getWindow().getDecorView()).contains("SUCURSALES"));

        assertEquals(Arrays.asList("LOTERIAS DEMO CENTRO", "LOTERIAS DEMO SUR"), entradas(ultimoDialogo()));
        // Entry 1 is LOTERIAS DEMO SUR. Choosing it completes the login, giving user code 0004 and
        // branch number 02.
        elegir(ultimoDialogo(), 1);
        siguiente(login, OpcionesPrincipalActivity.class);
        assertEquals("0004", app.getUsuarioIniciado().getCodigo());
        assertEquals("LOTERIAS DEMO SUR", app.getUsuarioIniciado().getEmpresa());
        assertEquals("02", app.getNumsuc());
    }

    /** Without Mantener the password is not kept, and a password kept before is forgotten. */
    @Test
    public void mantenerLlenaUsuarioYClaveAlVolverAEntrar() throws Exception {
        // The first login ticks Mantener, so user and password are stored for the next time the
        // screen opens.
        ingresar(abrir(LoginActivity.class, null), "demo", "demo", true);

        LoginActivity login = abrir(LoginActivity.class, null);
        assertEquals("demo", ((TextView) login.findViewById(R.id.etUsuario)).getText().toString());
        assertEquals("demo", ((TextView) login.findViewById(R.id.etClave)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cbMantener)).isChecked());

        // The second login leaves Mantener unticked, which clears the stored password. The
        // preferences file is named Config plus the started company, for example Config1.
        ingresar(login, "demo", "demo", false);
        assertEquals("", app.getSharedPreferences("Config" + app.getCompaniaIniciada(), Context.MODE_PRIVATE).getString("Clave", ""));
    }

    @Test
    public void eligeLaEmpresaAlIniciarYDesdeElMenuDelLogin() {
        // With two companies stored, the login opens the EMPRESAS picker as it starts.
        guardarDosEmpresas();
        LoginActivity login = abrir(LoginActivity.class, null);
        assertTrue(textos(ultimoDialogo().getWindow().getDecorView()).contains("EMPRESAS"));
        assertEquals(Arrays.asList("LOTERIAS DEMO", "LOTERIAS NORTE"), entradas(ultimoDialogo()));
        elegir(ultimoDialogo(), 1);
        assertEquals("2", app.getCompaniaIniciada());
        assertEquals("LOTERIAS NORTE", app.getNombreCompaniaIniciada());
        assertEquals("2", app.getCompania().getCompania());

        // The login's menu reopens the picker, and entry 0 switches back to company 1.
        shadowOf(login).clickMenuItem(R.id.action_empresas);
        elegir(ultimoDialogo(), 0);
        assertEquals("1", app.getCompaniaIniciada());
        assertEquals("LOTERIAS DEMO", app.getNombreCompaniaIniciada());
    }

    /** The company chosen on the main screen survives the login screen's start and the main screen's end. */
    @Test
    public void eligeLaEmpresaDesdeElMenuPrincipal() throws Exception {
        guardarDosEmpresas();
        LoginActivity login = abrir(LoginActivity.class, null);
        // Company 1 is picked first, so the demo login runs on it before the switch from the main
        // screen.
        elegir(ultimoDialogo(), 0);
        ActivityController<OpcionesPrincipalActivity> principal = ingresar(login, "demo", "demo", false);

        shadowOf(principal.get()).clickMenuItem(R.id.action_empresas);
        assertTrue(textos(ultimoDialogo().getWindow().getDecorView()).contains("EMPRESAS"));
        elegir(ultimoDialogo(), 1);
        // Picking a company finishes the main screen and starts the login screen again.
        assertTrue(principal.get().isFinishing());
        // The latest dialog is noted before the new login screen is built. If that screen asked
        // for the company again, a newer dialog would take its place.
        Dialog selector = ultimoDialogo();
        siguiente(principal.get(), LoginActivity.class);
        // Destroying the main screen must not undo the chosen company, which the asserts below
        // check.
        principal.pause().stop().destroy();

        assertEquals("el login volvió a pedir la empresa", selector, ultimoDialogo());
        assertEquals("2", app.getCompaniaIniciada());
        assertEquals("LOTERIAS NORTE", app.getNombreCompaniaIniciada());
        assertEquals("2", app.getCompania().getCompania());
    }

    /** Salir asks first; SI ends the session on the login screen, whose timer the closed main screen leaves running. */
    @Test
    public void salirVuelveALaPantallaDeLogin() throws Exception {
        ActivityController<OpcionesPrincipalActivity> principal = ingresar(abrir(LoginActivity.class, null), "demo", "demo", false);
        principal.get().findViewById(R.id.btSalir).performClick();
        AlertDialog pregunta = (AlertDialog) ultimoDialogo();
        assertTrue(textos(pregunta.getWindow().getDecorView()).contains("¿Desea salir del sistema?"));
        // NO only closes the question and keeps the session and the main screen.
        pregunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(() -> !pregunta.isShowing());
        assertFalse(principal.get().isFinishing());

        principal.get().findViewById(R.id.btSalir).performClick();
        ((AlertDialog) ultimoDialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // SI finishes the main screen, clears the started user and opens an empty login.
        esperar(principal.get()::isFinishing);
        LoginActivity login = siguiente(principal.get(), LoginActivity.class);
        principal.pause().stop().destroy();
        assertNull(app.getUsuarioIniciado());
        assertEquals("", ((TextView) login.findViewById(R.id.etUsuario)).getText().toString());
        // No service stop is requested while the session ends.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /** The licence server stand-in always refuses; activation must never succeed. Runs behind the billing check. */
    @Test
    public void activarRechazaElTokenYPideElCampo() throws Exception {
        OpcionesPrincipalActivity principal = iniciarSesion("demo", "demo");
        // The default configuration's connection (localhost:1433) answers nothing; then the stand-in is pointed at.
        esperar(() -> "Error conexión no establecida".equals(ultimoToast()));
        // Pointing at the test server is done after the first error, so activation talks to it.
        apuntarConexionLocal(servidor.getPuerto());
        marcarDispositivoPagado();

        principal.findViewById(R.id.btActivar).performClick();
        final Dialog activacion = ultimoDialogo();
        TextView token = (TextView) activacion.findViewById(R.id.etToken);
        // An empty token is refused on the field itself, before any server call.
        activacion.findViewById(R.id.btActivar).performClick();
        assertEquals(principal.getString(R.string.campo_requerido), token.getError().toString());

        token.setText("ABC123");
        activacion.findViewById(R.id.btActivar).performClick();
        // The server's refusal is shown inside the activation dialog, which stays open, and the
        // app stays not activated.
        esperar(() -> textos(activacion.getWindow().getDecorView()).contains("Token, Usuario y/o Contraseña incorretos."));
        assertTrue(activacion.isShowing());
        assertFalse(app.isActivado(false));
    }

    /** The location permissions are results 3 and 4 of cargarPermiso's request. */
    @Test
    public void conTodosLosPermisosConcedidosSeConservaLaUbicacion() {
        LoginActivity login = abrir(LoginActivity.class, null);
        ShadowActivity.PermissionsRequest pedido = shadowOf(login).getLastRequestedPermission();
        // The login requests five permissions in one request, and the results are answered against
        // that same request code.
        assertEquals(5, pedido.requestedPermissions.length);
        int[] resultados = new int[5];
        Arrays.fill(resultados, PackageManager.PERMISSION_GRANTED);
        login.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, resultados);
        assertTrue(app.isPermisoLocation("1"));
        assertTrue(login.getSupportActionBar().getTitle().toString().contains(" - ID: "));

        // Denying result 4, one of the location permissions, is enough to turn the location flag
        // off.
        resultados[4] = PackageManager.PERMISSION_DENIED;
        login.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, resultados);
        assertFalse(app.isPermisoLocation("1"));
    }

    /** Types user and password, ticks Mantener as asked, taps Ingresar and opens the main screen it leads to. */
    private ActivityController<OpcionesPrincipalActivity> ingresar(final LoginActivity login, String usuario, String clave, boolean mantener) throws Exception {
        // Mantener is set explicitly so a state left by an earlier login cannot leak into this
        // one.
        escribir(login, R.id.etUsuario, usuario);
        escribir(login, R.id.etClave, clave);
        ((CheckBox) login.findViewById(R.id.cbMantener)).setChecked(mantener);
        login.findViewById(R.id.ingresar).performClick();
        esperar(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The login must lead to the main screen. Any other started screen fails here, before it
        // is built.
        assertEquals(OpcionesPrincipalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OpcionesPrincipalActivity.class, intent).setup();
    }

    /** Two companies' "local" connections, as the SQL settings screen stores them. */
    private void guardarDosEmpresas() {
        // Company 1's local row is pointed at the test server first. The row added below becomes
        // company 2 on the same server.
        apuntarConexionLocal(servidor.getPuerto());
        Conexion norte = new Conexion();
        norte.setNombre("local");
        norte.setHostLocal("localhost");
        norte.setHostRemoto("localhost");
        // Both companies use the same server and database, so either choice can log in with the
        // same users.
        norte.setPuerto(String.valueOf(servidor.getPuerto()));
        norte.setDatabase("hsloteria");
        norte.setUser("sa");
        norte.setPassword("demo");
        norte.setCompania("2");
        norte.setNombrecompania("LOTERIAS NORTE");
        ConexionesDataSource dataSource = new ConexionesDataSource(app);
        dataSource.open();
        dataSource.insertarConexion(norte);
        dataSource.close();
    }

    private static java.util.List<String> entradas(Dialog dialogo) {
        // Reads the labels the picker shows, in order, from the dialog's list adapter.
        ListView lista = ((AlertDialog) dialogo).getListView();
        String[] entradas = new String[lista.getAdapter().getCount()];
        for (int i = 0; i < entradas.length; i++)
            entradas[i] = lista.getAdapter().getItem(i).toString();
        return Arrays.asList(entradas);
    }

    /** Taps entry i of a list dialog (EMPRESAS, SUCURSALES). */
    private static void elegir(Dialog dialogo, int i) {
        ((AlertDialog) dialogo).getListView().performItemClick(null, i, i);
    }
}
