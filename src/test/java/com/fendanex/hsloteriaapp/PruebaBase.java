package com.fendanex.hsloteriaapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.LoginActivity;
import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;
import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.Service.TimerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.Callable;

import sqlserver.ServidorSql;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the SQL Server stand-in started in-process for each test, the stored "local"
 * connection pointed at its port, and the steps a user takes (type, click, wait for the server's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected ServidorSql servidor;
    protected GlobarVariableDatos app;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = ServidorSql.iniciar(0);
        app = (GlobarVariableDatos) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The app's SQLite singleton and the timer's state would outlive the test with the previous test's
        // application; the previous test's tasks (AsyncThread's threads "Procesando") end first, or they would
        // close the database under this one. Robolectric's device has no ANDROID_ID, which the app sends as its id.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread hilo : Thread.getAllStackTraces().keySet())
                    if (hilo.getName().equals("Procesando")) return false;
                return true;
            }
        });
        ReflectionHelpers.setStaticField(DataBaseSqliteSingleton.class, "singleton", null);
        TimerService.isProcesando = false;
        TimerService.setOnTimerServiceListener(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** The company's stored "local" connection, pointed at the stand-in (the SQL settings screen's job). */
    protected void apuntarConexionLocal(int puerto) {
        Conexion conexion = new Conexion();
        conexion.setNombre("local");
        conexion.setHostLocal("localhost");
        conexion.setHostRemoto("localhost");
        conexion.setPuerto(String.valueOf(puerto));
        conexion.setDatabase("hsloteria");
        conexion.setUser("sa");
        conexion.setPassword("demo");
        conexion.setCompania("1");
        conexion.setNombrecompania("LOTERIAS DEMO");
        ConexionesDataSource dataSource = new ConexionesDataSource(app);
        dataSource.open();
        dataSource.insertarConexion(conexion);
        dataSource.close();
    }

    /**
     * The vendor's billing check (sistcobros_actualiza) answers unpaid for every device; tests that run
     * behind it mark this device paid in the stand-in's rows, which only test code may do.
     */
    protected void marcarDispositivoPagado() throws Exception {
        PreparedStatement st = servidor.getAlmacen().getConexion().prepareStatement(
                "merge into mobil.dispositivos (iddispositivo, codigo_usuario, estado, fecha) key (iddispositivo) values (?, '', 1, now())");
        st.setString(1, UtilAyuda.getIdDispositivo(app));
        st.executeUpdate();
    }

    /** Logs in as a user stored on the stand-in (password 1234); the main screen once its session data has loaded. */
    protected OpcionesPrincipalActivity entrarAlServidor(String usuario) throws Exception {
        apuntarConexionLocal(servidor.getPuerto());
        // Behind the vendor's billing check: this device is marked paid in the stand-in.
        marcarDispositivoPagado();
        OpcionesPrincipalActivity principal = iniciarSesion(usuario, "1234");
        esperarProgreso();
        return principal;
    }

    /** Waits until the server's progress dialog has closed. */
    protected static void esperarProgreso() throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !(ultimoDialogo() instanceof ProgressDialog) || !ultimoDialogo().isShowing();
            }
        });
    }

    /** Changes the stand-in's rows (a draw's numbers or close time, the settings). */
    protected void sql(String sql, Object... parametros) throws Exception {
        PreparedStatement st = servidor.getAlmacen().getConexion().prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) st.setObject(i + 1, parametros[i]);
        st.executeUpdate();
    }

    /** The first column of the first row the stand-in answers, or null. */
    protected String valor(String sql, Object... parametros) throws Exception {
        PreparedStatement st = servidor.getAlmacen().getConexion().prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) st.setObject(i + 1, parametros[i]);
        ResultSet rs = st.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    /** Runs the main looper until the condition holds (the app's server tasks run on their own threads). */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) return;
            Thread.sleep(10);
        }
        fail("La condición no se cumplió a tiempo");
    }

    protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** The activity the given one started, opened as Android would. */
    protected static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertTrue("no se abrió " + clase.getSimpleName(), intent != null && clase.getName().equals(intent.getComponent().getClassName()));
        return abrir(clase, intent);
    }

    /** Logs in on the login screen as a user would, and opens the main screen it leads to. */
    protected OpcionesPrincipalActivity iniciarSesion(String usuario, String clave) throws Exception {
        final LoginActivity login = abrir(LoginActivity.class, null);
        escribir(login, R.id.etUsuario, usuario);
        escribir(login, R.id.etClave, clave);
        login.findViewById(R.id.ingresar).performClick();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return siguiente(login, OpcionesPrincipalActivity.class);
    }

    protected static void escribir(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }

    /** Every text shown in a view tree, one line per view (what a user reads on the screen). */
    protected static String textos(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(textos(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    protected static String textos(Activity activity) {
        return textos(activity.getWindow().getDecorView());
    }

    /**
     * Does what starts a server task on the screen with the stand-in's store held, so the task can't be answered
     * yet; then lets the task run to its end without running the main looper: its answer is posted, not delivered.
     */
    protected void sinEntregar(final Class<? extends Activity> pantalla, Runnable accion) throws Exception {
        final Thread[] tarea = new Thread[1];
        synchronized (servidor.getAlmacen()) {
            accion.run();
            esperar(new Callable<Boolean>() {
                public Boolean call() {
                    for (Map.Entry<Thread, StackTraceElement[]> hilo : Thread.getAllStackTraces().entrySet())
                        for (StackTraceElement paso : hilo.getValue())
                            if (paso.getClassName().startsWith(pantalla.getName() + "$") && paso.getMethodName().equals("doInBackground"))
                                tarea[0] = hilo.getKey();
                    return tarea[0] != null;
                }
            });
        }
        tarea[0].join(20000);
    }

    /** A finger's tap on the row the list shows at that position: down and up on its middle. */
    protected static void tocar(ListView lista, int posicion) {
        View fila = lista.getChildAt(posicion - lista.getFirstVisiblePosition());
        float x = fila.getLeft() + fila.getWidth() / 2f, y = fila.getTop() + fila.getHeight() / 2f;
        long ahora = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static Dialog ultimoDialogo() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
