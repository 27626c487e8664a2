/*
 * Gates each server request behind three checks: a stored connection for the company, an active
 * network, and a reachable server that authorizes the device. Autorizacion runs the quick checks
 * synchronously, then probes the hosts and requests authorization on a background thread, and
 * reports through OnAutorizacion. The per-company authorization flag in the application object is
 * shared state; once it is set, later calls skip the server's authorization request.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;

/**
 * Network checks done before every request to the company's server.
 */
public class RedAyuda {

    /**
     * These codes are negative so onPostExecute can tell a failure from a connection type (0 or 1)
     * with one sign test.
     */
    private static final int SIN_SERVIDOR = -1;
    private static final int NO_AUTORIZADO = -2;

    public static boolean getHaveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as
        // disconnected.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * onPreinicio first, then exactly one of onErrorConexionNoConfigurada (no "local" connection
     * stored for the company), onErrorConexion, onCancelado or onConectado, all on the UI thread.
     * Off the UI thread it picks the host of the "local" connection that answers (local first, then
     * remote), stores the choice (0 local, 1 remoto) as the company's tipoconexionString, which
     * BaseDatosSQL reads, and asks the server once per company and session whether this device is
     * authorized. onConectado gets the progress dialog still open; the caller's task dismisses it,
     * and its CANCELAR button (when cancelable) gives onCancelado also while that task runs.
     */
    public static void Autorizacion(final View view, final int id, final Activity activity, Conexion compania,
                                    final boolean showDialog, boolean cancelable, final boolean mostrarMensaje,
                                    final OnAutorizacion listener) {
        listener.onPreinicio(view, id, showDialog);

        Conexion conexion = null;
        // A null company skips the lookup, so it ends in onErrorConexionNoConfigurada, just like a
        // company with no stored local connection.
        if (compania != null) {
            ConexionesDataSource dataSource = new ConexionesDataSource(activity);
            dataSource.open();
            conexion = dataSource.getConexion("local", compania.getCompania());
            dataSource.close();
        }
        if (conexion == null) {
            listener.onErrorConexionNoConfigurada(view, id, showDialog);
            return;
        }

        if (!getHaveNetworkConnection(activity)) {
            mostrarMensaje(activity, mostrarMensaje, "No contiene una conexión disponible a internet.");
            listener.onErrorConexion(view, id, showDialog);
            return;
        }

        final String codigoCompania = compania.getCompania();
        final GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) activity.getApplicationContext();
        // The flag is read once, here on the UI thread. If another call authorizes the company
        // while this task runs, this task still sends its own request.
        final boolean autorizado = globarVariableDatos.isAutorizado(codigoCompania);
        final String imei = UtilAyuda.getIdDispositivo(activity);
        final String codigoUsuario = globarVariableDatos.getCodigoUserForGPS(codigoCompania);
        // A one-element array lets the CANCELAR listener and the task share a flag they can
        // change, since locals captured by anonymous classes must be final.
        final boolean[] cancelado = {false};

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Conectando...");
        // Back and outside touches cannot close the dialog, so before the result arrives the only
        // way out is the CANCELAR button, when it is added.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (cancelable) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    cancelado[0] = true;
                    // cancel libera la orientación que bloquea blockOrientacionDialog
                    dialog.cancel();
                    listener.onCancelado(view, id, showDialog);
                }
            });
        }
        UtilAyuda.blockOrientacionDialog(dialog, activity);
        if (showDialog)
            dialog.show();

        new AsyncThread<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    int tipoConexion = SIN_SERVIDOR;
                    // GenerarStringConexion deja el host y el puerto que prueba serverAvailable
                    for (int tipo = 0; tipo <= 1 && tipoConexion == SIN_SERVIDOR; tipo++) {
                        BaseDatosSQL.GenerarStringConexion(tipo, activity, "local", codigoCompania);
                        if (BaseDatosSQL.serverAvailable())
                            tipoConexion = tipo;
                    }
                    if (tipoConexion == SIN_SERVIDOR)
                        return SIN_SERVIDOR;

                    // The choice is written before the authorization check, so it is kept even
                    // when the device then turns out not to be authorized.
                    activity.getSharedPreferences("Config" + codigoCompania, Context.MODE_PRIVATE).edit()
                            .putInt("tipoconexionString", tipoConexion).apply();

                    // Any reply other than 1 counts as refused. An exception in the request falls
                    // to the catch and is reported as no server, not as not authorized.
                    if (!autorizado && new RequestAPIHelper(activity).requestAutorizacion(imei, codigoUsuario, codigoCompania) != 1)
                        return NO_AUTORIZADO;
                    return tipoConexion;
                } catch (Exception e) {
                    e.printStackTrace();
                    return SIN_SERVIDOR;
                }
            }

            @Override
            protected void onPostExecute(Integer tipoConexion) {
                // After CANCELAR the listener has already received onCancelado and the dialog is
                // gone, so the result is dropped.
                if (cancelado[0])
                    return;
                if (tipoConexion < 0) {
                    // cancel is called as well, as on CANCELAR, because that is what frees the
                    // orientation locked by blockOrientacionDialog.
                    dialog.dismiss();
                    dialog.cancel();
                    mostrarMensaje(activity, mostrarMensaje, tipoConexion == NO_AUTORIZADO ?
                            "Dispositivo no autorizado." : "Error conexión no establecida");
                    listener.onErrorConexion(view, id, showDialog);
                } else {
                    // Success is remembered for this company so later calls in the session skip
                    // the authorization request. The flag is set even when it was already true.
                    globarVariableDatos.setAutorizado(codigoCompania, true);
                    listener.onConectado(view, id, tipoConexion == 0, dialog, showDialog);
                }
            }
        }.execute();
    }

    /**
     * The flag lets callers that stay silent still receive the error callback without a Toast.
     */
    private static void mostrarMensaje(Context context, boolean mostrarMensaje, String mensaje) {
        if (mostrarMensaje)
            Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }

    public static abstract class OnAutorizacion {
        protected abstract void onPreinicio(View view, int id, boolean showDialog);

        protected abstract void onConectado(View view, int id, boolean isLocal, ProgressDialog dialog, boolean showDialog);

        protected abstract void onCancelado(View view, int id, boolean showDialog);

        protected abstract void onErrorConexion(View view, int id, boolean showDialog);

        protected abstract void onErrorConexionNoConfigurada(View view, int id, boolean showDialog);
    }
}
