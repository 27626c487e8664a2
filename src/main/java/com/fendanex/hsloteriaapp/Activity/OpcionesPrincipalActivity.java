/*
 * Shows the main menu after login, showing or hiding each option by the signed-in user's menu
 * rights, and opens pop-up dialogs for the sales summary, sold tickets, winning tickets, prizes
 * and a timed sales monitor. Each server call goes through Autorizacion: the dialog's list,
 * completion callback and filter values travel as one Object[] to the AsyncThread picked by the
 * caller's view id, that task fills the list, and the callback rebinds the dialog. The tasks that
 * fetch one ticket's lines or save a payment write into the shared impreList buffer instead, which
 * Imprimir and onActivityResult send to a Bluetooth printer and then clear. On first creation the
 * screen syncs the clock, the group/bank/terminal lists and the lotteries from the server. Being
 * destroyed without a configuration change and without a handover to login stops TimerService and
 * clears the session.
 */
package com.fendanex.hsloteriaapp.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanex.hsloteriaapp.AdapterRow.JugadasAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.LoteriasSelMultAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.MonitoreoAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.PremiosAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.ResumensAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.TicketsGanadoresAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.TicketsVendidosAdapter;
import com.fendanex.hsloteriaapp.Ayuda.AsyncThread;
import com.fendanex.hsloteriaapp.Ayuda.CancelarTicketAsync;
import com.fendanex.hsloteriaapp.Ayuda.ConectionWithPrint;
import com.fendanex.hsloteriaapp.Ayuda.DateCustom;
import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.Ayuda.PrintJugadas;
import com.fendanex.hsloteriaapp.Ayuda.PrintResumens;
import com.fendanex.hsloteriaapp.Ayuda.PrintViewHelp;
import com.fendanex.hsloteriaapp.Ayuda.RedAyuda;
import com.fendanex.hsloteriaapp.Ayuda.RequestAPIHelper;
import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Implements View.OnClickListener so the main buttons can share one onClick that dispatches on the
 * view id; the dialogs opened from there register their own anonymous listeners.
 */
public class OpcionesPrincipalActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static reference assigned in onCreate, so it points at whichever instance of this screen was
     * created last.
     */
    public static OpcionesPrincipalActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones_principal);
        instance = this;

        // The title joins the app name and the logged-in user's name; onNewIntent repeats this
        // step for an instance that is reused.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.app_name) + " - " + getGlobalvariabledatos().getUsuarioIniciado().getNombre());

        // Sets the JVM-wide default locale, so later default-locale formatting such as
        // String.format without a locale uses English conventions, for example a dot as the
        // decimal separator.
        Locale.setDefault(Locale.ENGLISH);

        // All ten main buttons route to onClick, which picks the action by view id.
        findViewById(R.id.btVentaTickets).setOnClickListener(this);
        findViewById(R.id.btTarjetas).setOnClickListener(this);
        findViewById(R.id.btResumen).setOnClickListener(this);
        findViewById(R.id.btPremios).setOnClickListener(this);
        findViewById(R.id.btTicketsVendidos).setOnClickListener(this);
        findViewById(R.id.btTicketsGanadores).setOnClickListener(this);
        findViewById(R.id.btMonitoreo).setOnClickListener(this);
        findViewById(R.id.btReporteVentas).setOnClickListener(this);
        findViewById(R.id.btSalir).setOnClickListener(this);
        findViewById(R.id.btActivar).setOnClickListener(this);

        // Each button gets a pressed-state colour list: orange for sales, summary, sold tickets
        // and monitor, blue for cards, prizes, winners and sales report, red for exit and green
        // for activation.
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btVentaTickets), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btResumen), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btTicketsVendidos), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btMonitoreo), R.color.button_orange_colors);

        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btTarjetas), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btPremios), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btTicketsGanadores), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btReporteVentas), R.color.button_blue_colors);

        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btActivar), R.color.button_green_colors);

        // The activation button is offered only while the application reports it is not activated.
        findViewById(R.id.btActivar).setVisibility(getGlobalvariabledatos().isActivado() ? View.GONE : View.VISIBLE);

        // Only a fresh creation runs the general-data load. A recreation with saved state, for
        // example after rotation, skips it, and onDestroy leaves the application-level lists in
        // place on a configuration change. The id android.R.id.content selects
        // cargarDatosGenerales, with the progress dialog shown and not cancellable.
        if (savedInstanceState == null)
            Autorizacion(findViewById(android.R.id.content), android.R.id.content, true, false);
    }

    /**
     * Runs when an intent reaches this existing instance. It refreshes the title, locale and
     * activation button as onCreate does, but with no saved state to check it runs the
     * general-data load on every call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.app_name) + " - " + getGlobalvariabledatos().getUsuarioIniciado().getNombre());

        Locale.setDefault(Locale.ENGLISH);

        findViewById(R.id.btActivar).setVisibility(getGlobalvariabledatos().isActivado() ? View.GONE : View.VISIBLE);

        Autorizacion(findViewById(android.R.id.content), android.R.id.content, true, false);
    }

    /**
     * Set when this screen hands over to the login screen (Salir, another company). Android creates
     * that screen before this one is destroyed, and it clears the session and runs the timer itself.
     */
    private boolean volverAlLogin;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations is true while the activity is being recreated for a
        // configuration change, so the timer service and session data survive that recreation.
        if (!isChangingConfigurations() && !volverAlLogin) {
            stopService(new Intent(this, TimerService.class));
            getGlobalvariabledatos().limpiarDatos();
        }
    }

    /**
     * Progress dialog handed over by RedAyuda in onConectado. Tasks set its message in
     * onPreExecute and dismiss it when they finish. Each authorised call replaces it, so only the
     * latest dialog is tracked here.
     */
    ProgressDialog dialog;

    /**
     * The null and isShowing checks make this a no-op when no dialog was supplied or it is already
     * closed, so the tasks can call it without checking first.
     */
    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    /**
     * Hides the negative button together with its parent and grandparent layouts, so the progress
     * dialog shows no cancel row at all; cancelarTicketAsync calls this before its request starts.
     * Every step sits behind the same guard, so a dialog without that button is left untouched.
     */
    private void ocultarButtonCancelProgressDialog() {
        if (dialog != null && dialog.isShowing() && dialog.getButton(ProgressDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            ((View) dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).getParent()).setVisibility(View.GONE);
            ((View) dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).getParent().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Runs RedAyuda's connection step for the current company and, once connected, starts the task
     * chosen by id. The extra arguments reach that task unchanged as one array: execute(view,
     * params) puts the view at params[0] and this Object[] at params[1] inside doInBackground.
     * Example: showResumen passes (resumens, callback, sqlIni, sqlFin, filtros), so resumensAsync
     * reads the list at index 0, the callback at 1, the dates at 2 and 3 and the filters at 4.
     * showDialog and isCancelable go to RedAyuda as given.
     */
    private void Autorizacion(final View view, final int id, boolean showDialog, boolean isCancelable, final Object... params) {
        RedAyuda.Autorizacion(view, id, this, getGlobalvariabledatos().getCompania(), showDialog, isCancelable, true, new RedAyuda.OnAutorizacion() {
            @Override
            protected void onPreinicio(View view, int id, boolean isShowDialog) {
                // The view that triggered the call is disabled until the task's onPostExecute,
                // onCancelado or onErrorConexion enables it again, so it cannot be pressed a
                // second time while the request is pending.
                if (view != null) {
                    view.setEnabled(false);
                }
            }

            @Override
            protected void onConectado(View view, int id, boolean isLocal, ProgressDialog dialog, boolean isShowDialog) {
                // The dialog has to be stored before execute, because the onPreExecute of several
                // tasks writes its message straight into this field.
                OpcionesPrincipalActivity.this.dialog = dialog;
                // Only the ids listed here start a task. R.id.btImprimir is shared by print,
                // detail and long-press, which all fetch one ticket's lines through
                // imprimirTicketsAsync; R.id.btIniciar is the id the monitor passes on each
                // refresh.
                switch (id) {
                    case android.R.id.content:
                        cargarDatosGenerales.execute(view, params);
                        break;
                    case R.id.btIniciar:
                        monitoreoAsync.execute(view, params);
                        break;
                    case R.id.btResumen:
                        resumensAsync.execute(view, params);
                        break;
                    case R.id.btTicketsVendidos:
                        ticketsVendidosAsync.execute(view, params);
                        break;
                    case R.id.btImprimir:
                        imprimirTicketsAsync.execute(view, params);
                        break;
                    case R.id.btTicketsGanadores:
                        ticketsGanadoresAsync.execute(view, params);
                        break;
                    case R.id.btPagar:
                        pagarTicketAsync.execute(view, params);
                        break;
                    case R.id.btPremios:
                        premiosAsync.execute(view, params);
                        break;
                    case R.id.btCancelarTicket:
                        cancelarTicketAsync.execute(view, params);
                        break;
                }
            }

            @Override
            protected void onCancelado(View view, int id, boolean isShowDialog) {
                if (view != null) view.setEnabled(true);
                // Cancelling the initial load returns at once: that call passed no extra
                // arguments, so there is no callback to notify.
                switch (id) {
                    case android.R.id.content:
                        cargarDatosGenerales.cancel();
                        return;
                    case R.id.btResumen:
                        resumensAsync.cancel();
                        break;
                    case R.id.btTicketsVendidos:
                        ticketsVendidosAsync.cancel();
                        break;
                    case R.id.btImprimir:
                        imprimirTicketsAsync.cancel();
                        break;
                    case R.id.btTicketsGanadores:
                        ticketsGanadoresAsync.cancel();
                        break;
                    case R.id.btPagar:
                        pagarTicketAsync.cancel();
                        break;
                    case R.id.btPremios:
                        premiosAsync.cancel();
                        break;
                    case R.id.btIniciar:
                        monitoreoAsync.cancel();
                        break;
                    case R.id.btCancelarTicket:
                        cancelarTicketAsync.cancel();
                        break;
                }
                // For the list dialogs the second extra argument is the completion callback.
                // Calling it with null lets the dialog hide its progress bar and show its empty
                // state even though no data arrived.
                if (params.length > 1 && params[1] != null)
                    ((Handler.Callback) params[1]).handleMessage(null);
            }

            @Override
            protected void onErrorConexion(View view, int id, boolean isShowDialog) {
                if (view != null) view.setEnabled(true);
                // As in onCancelado, the initial load ends without a callback. Other callers get
                // their completion callback, so their loading indicators reset.
                switch (id) {
                    case android.R.id.content:
                        return;
                    default:
                        if (params.length > 1 && params[1] != null)
                            ((Handler.Callback) params[1]).handleMessage(null);
                        break;
                }
            }

            @Override
            protected void onErrorConexionNoConfigurada(View view, int id, boolean isShowDialog) {
            }
        });
    }

    /**
     * The Application object holds the session: logged-in user, company, menu rights, print
     * options, reference lists and lotteries all come from it. Its data outlives this activity
     * unless limpiarDatos clears it.
     */
    private GlobarVariableDatos getGlobalvariabledatos() {
        return ((GlobarVariableDatos) getApplicationContext());
    }

    /**
     * Summary, sold tickets and winners first ask for a date range and filters through
     * UtilAyuda.showFiltroGeneral and open their dialog only from onBuscar. Prizes and monitor
     * open their dialog directly and pick dates inside it.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btVentaTickets:
                startActivity(new Intent(this, VentaTicketsActivity.class));
                break;
            case R.id.btResumen:
                UtilAyuda.showFiltroGeneral(this, view, new UtilAyuda.OnBuscarListener() {
                    @Override
                    public void onBuscar(View view, DateCustom dateIni, DateCustom dateFin, Dictionary<String, String> filtros) {
                        showResumen(view, dateIni, dateFin, filtros);
                    }

                    @Override
                    public void onCancelar(View view) {
                    }
                });
                break;
            case R.id.btPremios:
                showPremios(view);
                break;
            case R.id.btTicketsVendidos:
                UtilAyuda.showFiltroGeneral(this, view, new UtilAyuda.OnBuscarListener() {
                    @Override
                    public void onBuscar(View view, DateCustom dateIni, DateCustom dateFin, Dictionary<String, String> filtros) {
                        showTicketsVendidos(view, dateIni, dateFin, filtros);
                    }

                    @Override
                    public void onCancelar(View view) {
                    }
                });
                break;
            case R.id.btTicketsGanadores:
                UtilAyuda.showFiltroGeneral(this, view, new UtilAyuda.OnBuscarListener() {
                    @Override
                    public void onBuscar(View view, DateCustom dateIni, DateCustom dateFin, Dictionary<String, String> filtros) {
                        showTicketsGanadores(view, dateIni, dateFin, filtros);
                    }

                    @Override
                    public void onCancelar(View view) {
                    }
                });
                break;
            case R.id.btMonitoreo:
                showMonitoreo(view);
                break;
            // Exit goes through a confirmation in DialogClose instead of finishing at once.
            case R.id.btSalir:
                DialogClose();
                break;
            case R.id.btActivar:
                UtilAyuda.getUsuarioConfiguracionDefaultSql(this);
                break;
        }
    }

    /**
     * Loads the session's base data in three independent steps: server clock, the
     * group/bank/terminal lists and the lotteries. Each step has its own try block, so one failing
     * request does not stop the others. The empty string it returns only signals completion to
     * onPostExecute.
     */
    AsyncThread<Object, String, String> cargarDatosGenerales = new AsyncThread<Object, String, String>() {
        @Override
        protected String doInBackground(Object... params) {
            RequestAPIHelper requestAPIHelper = new RequestAPIHelper(getApplicationContext());

            try {
                // The server time is read after the response arrives, so the request's duration is
                // added to it. Example: a reply of 12:00:00.000 that took 300 ms becomes
                // 12:00:00.300.
                long start = System.currentTimeMillis();
                TimerService.dateNow = requestAPIHelper.requestDateTimeNow("");
                long finish = System.currentTimeMillis();
                long timeElapsed = finish - start;
                TimerService.dateNow.setTime(TimerService.dateNow.getTime() + timeElapsed);
            } catch (Exception ex) {
                ex.printStackTrace();
                // If the request throws, or returns null so that the setTime call above throws,
                // the device clock is used. This step therefore does not leave dateNow unset.
                TimerService.dateNow = new Date();
            }

            try {
                // Gets the application's own group, bank and terminal lists; showMonitoreo builds
                // its three spinners from these same lists.
                requestAPIHelper.requestDatosGenerales("", getGlobalvariabledatos().getGrupos(), getGlobalvariabledatos().getBancas(), getGlobalvariabledatos().getTerminales());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The list is cleared before the request runs, since addAll's argument is
                // evaluated after clear. If the request throws, the lottery list stays empty and
                // the monitor's start button reports that there are no lotteries.
                getGlobalvariabledatos().getLoterias().clear();
                getGlobalvariabledatos().getLoterias().addAll(new RequestAPIHelper(getApplicationContext()).requestAll_Loterias(""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dialog is the ProgressDialog that onConectado stored just before execute.
            dialog.setMessage("Cargando datos...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgressDialog();
        }
    };

    /**
     * Fetches the sales summary rows. The caller's view, list and callback are kept in fields of
     * this one shared instance between doInBackground and onPostExecute, so a newer execute
     * replaces them.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> resumensAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        ArrayList<Jugada> resumens;
        Handler.Callback callLoad;
        String fecIni, fecFin;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> resumensRes;

            // params[0] is the view that started the call and params[1] the Object[] of extra
            // arguments forwarded by Autorizacion, in the order showResumen passes them.
            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            resumens = (ArrayList<Jugada>) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];
            fecIni = (String) vObjects[2];
            fecFin = (String) vObjects[3];
            filtros = (Dictionary<String, String>) vObjects[4];

            try {
                resumensRes = new RequestAPIHelper(getApplicationContext()).requestResumens("", fecIni, fecFin, filtros);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed request yields an empty list, so the dialog shows its empty message
                // rather than an error.
                resumensRes = new ArrayList<>();
            }

            return resumensRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> resumensResult) {
            super.onPostExecute(resumensResult);
            // Re-enables the view that onPreinicio disabled and appends into the list the dialog
            // already bound, which the dialog cleared before the call. The callback then rebinds
            // the list and recomputes the totals.
            view.setEnabled(true);
            resumens.addAll(resumensResult);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Fetches sold tickets for a date range and filters, marking which rows start a new terminal
     * group and which start a new day-and-terminal group. The extra arguments use the same
     * five-slot order as the summary.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> ticketsVendidosAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        ArrayList<Jugada> ticketsVendidos;
        Handler.Callback callLoad;
        String fecIni, fecFin;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> ticketsVendidosRes;

            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            ticketsVendidos = (ArrayList<Jugada>) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];
            fecIni = (String) vObjects[2];
            fecFin = (String) vObjects[3];
            filtros = (Dictionary<String, String>) vObjects[4];

            try {
                ticketsVendidosRes = new RequestAPIHelper(getApplicationContext()).requestTicketsVendidos("", fecIni, fecFin, filtros);

                // The headers follow server order. A row shows the terminal header when its numter
                // differs from the previous row's, and the day-terminal header when the yyyyMMdd
                // day or the terminal changes. Example: terminals T1, T1, T2 on one day give
                // VISIBLE, GONE, VISIBLE for both flags.
                String temNumter = "", temNumterFec = "";

                for (Jugada jugada : ticketsVendidosRes) {
                    // Null rows are skipped without updating the previous keys, so the row after a
                    // null is compared with the row before it.
                    if (jugada == null) continue;
                    jugada.setHeader(temNumter.equals(jugada.getNumter()) ? View.GONE : View.VISIBLE);
                    temNumter = jugada.getNumter();

                    // The key joins the day formatted as yyyyMMdd with the terminal number, so one
                    // terminal's tickets on two different days get two terminal headers.
                    String keyFecTer = UtilAyuda.getFechaSqliteFormat(jugada.getFecha(), "yyyyMMdd") + jugada.getNumter();
                    jugada.setHeaderTerminal(temNumterFec.equals(keyFecTer) ? View.GONE : View.VISIBLE);
                    temNumterFec = keyFecTer;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ticketsVendidosRes = new ArrayList<>();
            }

            return ticketsVendidosRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> ticketsVendidosResult) {
            super.onPostExecute(ticketsVendidosResult);
            view.setEnabled(true);
            ticketsVendidos.addAll(ticketsVendidosResult);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Fetches every line of one ticket for printing, detail or long-press viewing. The result goes
     * into the shared impreList buffer rather than a caller list, and vObjects holds only the
     * ticket and the callback.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> imprimirTicketsAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        Jugada ticket;
        Handler.Callback callLoad;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> ticketsImpresion;

            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            ticket = (Jugada) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];

            try {
                ticketsImpresion = new RequestAPIHelper(getApplicationContext()).requestTicketDatos("", ticket);

                // Collections.sort is stable, so sorting by numeros, then codpro, then numlot
                // leaves the lines ordered by lottery first, programmed code second and number
                // last.
                ordernarJugadas(ticketsImpresion, 1);
                ordernarJugadas(ticketsImpresion, 2);
                ordernarJugadas(ticketsImpresion, 3);

                // After that ordering, a lottery header is shown on the first line of each numlot
                // run.
                String temNumlot = "";

                for (Jugada jugada : ticketsImpresion) {
                    if (jugada == null) continue;
                    jugada.setHeader(temNumlot.equals(jugada.getNumlot()) ? View.GONE : View.VISIBLE);
                    temNumlot = jugada.getNumlot();
                }
            } catch (Exception ex) {
                // Any failure, including a non-numeric numeros in the first sort, yields an empty
                // list; Imprimir then reports that there is nothing to print.
                ex.printStackTrace();
                ticketsImpresion = new ArrayList<>();
            }

            return ticketsImpresion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Cargando datos...");
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> ticketsImpresionResult) {
            super.onPostExecute(ticketsImpresionResult);
            // Order: enable the view, close the progress dialog, fill impreList, and only then run
            // the callback that reads impreList.
            view.setEnabled(true);
            dismissProgressDialog();
            impreList.addAll(ticketsImpresionResult);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Fetches winning tickets for a date range and filters and groups them by estado, with a
     * terminal header inside each state.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> ticketsGanadoresAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        ArrayList<Jugada> ticketsGanadores;
        Handler.Callback callLoad;
        String fecIni, fecFin;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> ticketsGanadoresRes;

            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            ticketsGanadores = (ArrayList<Jugada>) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];
            fecIni = (String) vObjects[2];
            fecFin = (String) vObjects[3];
            filtros = (Dictionary<String, String>) vObjects[4];

            try {
                ticketsGanadoresRes = new RequestAPIHelper(getApplicationContext()).requestTicketsGanadores("", fecIni, fecFin, filtros);

                // Sorted by estado only; the sort is stable, so within one state the rows keep
                // server order.
                ordernarJugadas(ticketsGanadoresRes, 5);

                // -1 as the starting state makes the first row show a header unless its own estado
                // is -1.
                int temEst = -1;
                String temNumterEst = "";

                for (Jugada jugada : ticketsGanadoresRes) {
                    if (jugada == null) continue;
                    jugada.setHeader(temEst == jugada.getEstado() ? View.GONE : View.VISIBLE);
                    temEst = jugada.getEstado();

                    // The key is numter followed by estado, so a terminal appearing under two
                    // states gets a header in each.
                    String keyTerEst = jugada.getNumter() + jugada.getEstado();
                    jugada.setHeaderTerminal(temNumterEst.equals(keyTerEst) ? View.GONE : View.VISIBLE);
                    temNumterEst = keyTerEst;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ticketsGanadoresRes = new ArrayList<>();
            }

            return ticketsGanadoresRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> ticketsGanadoresResult) {
            super.onPostExecute(ticketsGanadoresResult);
            view.setEnabled(true);
            ticketsGanadores.addAll(ticketsGanadoresResult);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Sends the payment of one winning ticket. The rows returned go into impreList, and
     * showPagarTicket reads an empty buffer as a failed payment. An exception also leaves it
     * empty, so it shows up as "Error salvando pago.".
     */
    AsyncThread<Object, String, ArrayList<Jugada>> pagarTicketAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        Jugada ticket;
        Handler.Callback callLoad;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> ticketsPagados;

            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            ticket = (Jugada) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];

            try {
                ticketsPagados = new RequestAPIHelper(getApplicationContext()).sendPagoTicket("", ticket);
            } catch (Exception ex) {
                ex.printStackTrace();
                ticketsPagados = new ArrayList<>();
            }

            return ticketsPagados;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Salvando pago...");
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> ticketsPagadosResult) {
            super.onPostExecute(ticketsPagadosResult);
            view.setEnabled(true);
            dismissProgressDialog();
            impreList.addAll(ticketsPagadosResult);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Fetches prizes for a date range only; the extra arguments hold four entries, list, callback
     * and the two dates, as showPremios passes them.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> premiosAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        ArrayList<Jugada> premios;
        Handler.Callback callLoad;
        String fecIni, fecFin;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> premiosRes;

            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            premios = (ArrayList<Jugada>) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];
            fecIni = (String) vObjects[2];
            fecFin = (String) vObjects[3];

            try {
                premiosRes = new RequestAPIHelper(getApplicationContext()).requestPremios("", fecIni, fecFin);
            } catch (Exception ex) {
                ex.printStackTrace();
                premiosRes = new ArrayList<>();
            }

            return premiosRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> premiosResult) {
            super.onPostExecute(premiosResult);
            view.setEnabled(true);
            premios.addAll(premiosResult);
            callLoad.handleMessage(null);
        }
    };

    /**
     * CancelarTicketAsync bound to this activity. The cancel button sends it (view, [ticket, list
     * view, filters]). This subclass only removes the dialog's cancel row, sets the progress
     * message and supplies cerrarDialogo to close the progress dialog.
     */
    CancelarTicketAsync cancelarTicketAsync = new CancelarTicketAsync(this) {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel row is removed before the message is set, so the cancellation request
            // cannot be abandoned from the progress dialog.
            ocultarButtonCancelProgressDialog();
            dialog.setMessage("Cancelando Ticket...");
        }

        @Override
        protected void cerrarDialogo() {
            dismissProgressDialog();
        }
    };

    /**
     * Fetches monitor rows for a date range, a lottery and the group/bank/terminal filters. It
     * takes six extra arguments, with the lottery at index 4 and the filters at index 5.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> monitoreoAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        ArrayList<Jugada> monitoreos;
        Handler.Callback callLoad;
        String fecIni, fecFin;
        Loteria loteria;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            ArrayList<Jugada> monitoreosRes;

            view = (View) params[0];
            Object[] vObjects = (Object[]) params[1];
            monitoreos = (ArrayList<Jugada>) vObjects[0];
            callLoad = (Handler.Callback) vObjects[1];
            fecIni = (String) vObjects[2];
            fecFin = (String) vObjects[3];
            loteria = (Loteria) vObjects[4];
            filtros = (Dictionary<String, String>) vObjects[5];

            try {
                monitoreosRes = new RequestAPIHelper(getApplicationContext()).requestDatosMonitoreo("", fecIni, fecFin, loteria, filtros);

                // First pass: a header wherever tipo differs from the previous row, and a running
                // importe total per codpro in a SparseArray, where a missing key reads as 0.
                SparseArray<Double> sparseImporte = new SparseArray<>();
                String temTipo = "";

                for (Jugada jugada : monitoreosRes) {
                    if (jugada == null) continue;
                    jugada.setHeader(temTipo.equals(jugada.getTipo()) ? View.GONE : View.VISIBLE);
                    temTipo = jugada.getTipo();

                    double temMonto = sparseImporte.get(jugada.getCodpro(), 0D);
                    sparseImporte.put(jugada.getCodpro(), temMonto + jugada.getImporte());
                }

                // Second pass, once all totals are known: each row's monto becomes its codpro
                // total. Example: two rows with codpro 7 and importe 50 and 25 both end with monto
                // 75.
                for (Jugada jugada : monitoreosRes) {
                    if (jugada == null) continue;
                    double temMonto = sparseImporte.get(jugada.getCodpro(), 0D);
                    jugada.setMonto(temMonto);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                // Null marks the failure, so onPostExecute keeps the shared list as it was.
                monitoreosRes = null;
            }

            return monitoreosRes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> monitoreosResult) {
            super.onPostExecute(monitoreosResult);
            view.setEnabled(true);
            // The shared list is replaced only after a full success, on the main thread that its
            // list view reads it on. On failure it keeps the last good data, so the monitor keeps
            // showing the previous refresh.
            if (monitoreosResult != null) {
                monitoreos.clear();
                monitoreos.addAll(monitoreosResult);
            }
            callLoad.handleMessage(null);
        }
    };

    /**
     * Sorts the list in place by one key chosen by tipOrden: 1 numeros as numbers, 2 codpro, 3
     * numlot and 4 numtic as trimmed text, 5 estado. An empty list is left alone. Because the sort
     * is stable, several calls in a row sort by the last key, with earlier keys breaking ties.
     */
    private void ordernarJugadas(final ArrayList<Jugada> jugadasRes, final int tipOrden) {
        if (!jugadasRes.isEmpty()) {
            Collections.sort(jugadasRes, new Comparator<Jugada>() {
                @Override
                public int compare(Jugada o1, Jugada o2) {
                    int resCompare = -1;
                    switch (tipOrden) {
                        case 1://NUMEROS
                            double n1, n2;
                            // numeros is parsed as a double, so "07" and "7" compare equal and
                            // "10" sorts after "9". A non-numeric value throws
                            // NumberFormatException out of the sort and out of the task's try
                            // block.
                            n1 = Double.parseDouble(o1.getNumeros());
                            n2 = Double.parseDouble(o2.getNumeros());
                            resCompare = Double.compare(n1, n2);
                            break;
                        case 2://PROGRAMADAS
                            resCompare = Integer.compare(o1.getCodpro(), o2.getCodpro());
                            break;
                        case 3://LOTERIAS
                            // Plain text comparison after trimming, so here "10" sorts before "9",
                            // unlike case 1.
                            resCompare = o1.getNumlot().trim().compareTo(o2.getNumlot().trim());
                            break;
                        case 4://TICKETS
                            resCompare = o1.getNumtic().trim().compareTo(o2.getNumtic().trim());
                            break;
                        case 5://ESTADOS
                            resCompare = Integer.compare(o1.getEstado(), o2.getEstado());
                            break;
                    }
                    return resCompare;
                }
            });
        }
    }

    /**
     * Opens the sales summary dialog for the chosen range and filters. The resumens list is shared
     * by the adapter, the task and the totals callback; callDatos clears it, starts the request,
     * and the task's callback rebinds the list and recomputes the totals.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void showResumen(View v, final DateCustom dateIni, final DateCustom dateFin, final Dictionary<String, String> filtros) {
        final ArrayList<Jugada> resumens = new ArrayList<>();

        View view = getLayoutInflater().inflate(R.layout.prompt_resumen_ventas, null);
        view.setBackground(UtilAyuda.cloneDrawable(v));

        final ListView lvJugadas = view.findViewById(R.id.lvResumen);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);
        final TextView tvGanado = view.findViewById(R.id.tvGanado);
        final TextView tvComision = view.findViewById(R.id.tvComision);
        final TextView tvNeto = view.findViewById(R.id.tvNeto);

        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);

        // Sums the four money columns over the loaded rows. With an empty list, for example after
        // a failed request, each total is formatted from 0.
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                double total = 0D, ganado = 0D, gandoTerminal = 0D, neto = 0D;
                for (Jugada jugada : resumens) {
                    total += jugada.getMonto();
                    ganado += jugada.getGanado();
                    gandoTerminal += jugada.getGanadoTerminal();
                    neto += jugada.getNeto();
                }
                tvTotal.setText(UtilAyuda.getFormattedNumber(total));
                tvGanado.setText(UtilAyuda.getFormattedNumber(ganado));
                tvComision.setText(UtilAyuda.getFormattedNumber(gandoTerminal));
                tvNeto.setText(UtilAyuda.getFormattedNumber(neto));
                return false;
            }
        };

        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Stores the range in display format in the activity fields fecIni and fecFin,
                // which PrintResumens prints with the summary; the request itself uses the
                // SQL-format strings.
                fecIni = dateIni.getDateTimeStringLocalFormat();
                fecFin = dateFin.getDateTimeStringLocalFormat();

                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                resumens.clear();
                // Binding an adapter on the emptied list removes the old rows while the new
                // request runs.
                lvJugadas.setAdapter(new ResumensAdapter(getContexts(), resumens));

                // The id btResumen selects resumensAsync; the list, callback, SQL dates and
                // filters fill vObjects slots 0 to 4.
                Autorizacion(view, R.id.btResumen, false, true, resumens, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        lvJugadas.setAdapter(new ResumensAdapter(getContexts(), resumens));
                        // Leaves no row checked after a reload.
                        lvJugadas.setItemChecked(-1, true);

                        tvDatosEmpty.setVisibility(resumens.isEmpty() ? View.VISIBLE : View.GONE);
                        pbLoading.setVisibility(View.GONE);
                        callTotal.handleMessage(null);
                        return false;
                    }
                }, dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), filtros);
                return false;
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btImprimir), R.color.button_blue_colors);

        // Print is offered only when printing is enabled for the session.
        view.findViewById(R.id.btImprimir).setVisibility(getGlobalvariabledatos().isImpresion() ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any summary request still running before the dialog closes.
                resumensAsync.cancel();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btImprimir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // impreList gets a copy of the rows because every print outcome clears impreList;
                // the copy keeps the dialog's own list intact.
                impreList.clear();
                impreList.addAll((ArrayList<Jugada>) resumens.clone());
                Imprimir(IMPRIMIR_RESUMEN);
            }
        });

        // Outside touches do not close the dialog. Salir, or a back press allowed by
        // setCancelable(true), does.
        dialog.setCanceledOnTouchOutside(false);
        // callDatos is passed as the first callback of blockOrientacionDialog; nothing else in
        // this method starts the first load.
        UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    /**
     * Opens the sold-tickets dialog. Besides the list and total it offers print, detail,
     * long-press detail and ticket cancellation, and each of these acts on the checked or pressed
     * ticket.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void showTicketsVendidos(View v, final DateCustom dateIni, final DateCustom dateFin, final Dictionary<String, String> filtros) {
        final ArrayList<Jugada> ticketsVendidos = new ArrayList<>();

        View view = getLayoutInflater().inflate(R.layout.prompt_tickets_vendidos, null);
        view.setBackground(UtilAyuda.cloneDrawable(v));

        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);

        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);

        // The total is the sum of monto over the loaded tickets.
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                double total = 0D;
                for (Jugada jugada : ticketsVendidos) {
                    total += jugada.getMonto();
                }
                tvTotal.setText(UtilAyuda.getFormattedNumber(total));
                return false;
            }
        };

        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                ticketsVendidos.clear();
                lvDatos.setAdapter(new TicketsVendidosAdapter(getContexts(), ticketsVendidos));

                // Same five-slot argument order as the summary; the id btTicketsVendidos selects
                // ticketsVendidosAsync.
                Autorizacion(view, R.id.btTicketsVendidos, false, true, ticketsVendidos, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        lvDatos.setAdapter(new TicketsVendidosAdapter(getContexts(), ticketsVendidos));
                        lvDatos.setItemChecked(-1, true);

                        tvDatosEmpty.setVisibility(ticketsVendidos.isEmpty() ? View.VISIBLE : View.GONE);
                        pbLoading.setVisibility(View.GONE);
                        callTotal.handleMessage(null);
                        return false;
                    }
                }, dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), filtros);
                return false;
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btDetalle), R.color.button_green_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btImprimir), R.color.button_blue_colors);

        // Print appears when either Bluetooth printing or ticket sharing is enabled; the
        // cancel-ticket button is made visible unconditionally.
        view.findViewById(R.id.btImprimir).setVisibility((getGlobalvariabledatos().isImpresion() || getGlobalvariabledatos().isCompartirTicket()) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btCancelarTicket).setVisibility(View.VISIBLE);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticketsVendidosAsync.cancel();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btImprimir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A ticket must be checked; after a reload no row counts as checked, so the
                // Snackbar asks for a selection.
                if (ticketsVendidos.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                impreList.clear();

                final Jugada ticket = ticketsVendidos.get(lvDatos.getCheckedItemPosition());

                // v.getId() is R.id.btImprimir, so this runs imprimirTicketsAsync with (ticket,
                // callback), and impreList is filled by the time the callback runs.
                Autorizacion(v, v.getId(), true, true, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // With sharing enabled the lines go to PrintViewHelp.printTicket together
                        // with two callbacks; otherwise they go straight to Imprimir.
                        if (getGlobalvariabledatos().isCompartirTicket()) {
                            PrintViewHelp.printTicket(getContexts(), impreList, true, new Handler.Callback() {
                                // The first callback keeps its own copy of the lines. On its first
                                // run it copies impreList; whenever impreList is empty, for
                                // example after a print cleared it, it restores the lines from
                                // that copy. Example: 5 lines are copied on the first run, a print
                                // empties impreList, and a second run puts the same 5 lines back
                                // before Imprimir.
                                private ArrayList<Jugada> impListCopy = new ArrayList<>();

                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (impListCopy.isEmpty())
                                        impListCopy = (ArrayList<Jugada>) impreList.clone();
                                    if (impreList.isEmpty())
                                        impreList = (ArrayList<Jugada>) impListCopy.clone();
                                    Imprimir(IMPRIMIR_TICKET);
                                    return false;
                                }
                            }, new Handler.Callback() {
                                // The second callback only empties the shared buffer.
                                @Override
                                public boolean handleMessage(Message msg) {
                                    impreList.clear();
                                    return false;
                                }
                            });
                        } else Imprimir(IMPRIMIR_TICKET);
                        return false;
                    }
                });
            }
        });

        // A long press fetches the pressed row's lines through the same btImprimir task without
        // needing a checked row, and shows them read-only. The Detalle button is passed as the
        // view, so that button is the one disabled during the request. Returning false leaves the
        // long press unconsumed.
        lvDatos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final Jugada ticket = ticketsVendidos.get(position);
                final View vi = view.findViewById(R.id.btDetalle);
                Autorizacion(vi, R.id.btImprimir, true, true, ticket,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                // showJugadas gets a copy because impreList is cleared on the next
                                // line.
                                showJugadas(vi, (ArrayList<Jugada>) impreList.clone());
                                impreList.clear();
                                return false;
                            }
                        });
                return false;
            }
        });

        // Detail does what the long press does, but for the checked ticket, and disables the
        // Detalle button itself during the request.
        view.findViewById(R.id.btDetalle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ticketsVendidos.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                impreList.clear();

                final Jugada ticket = ticketsVendidos.get(lvDatos.getCheckedItemPosition());

                Autorizacion(v, R.id.btImprimir, true, true, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        showJugadas(v, (ArrayList<Jugada>) impreList.clone());
                        impreList.clear();
                        return false;
                    }
                });
            }
        });

        // Cancelling asks for confirmation with the ticket number before contacting the server;
        // "CANCELAR" only closes the question.
        view.findViewById(R.id.btCancelarTicket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ticketsVendidos.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                final Jugada ticket = ticketsVendidos.get(lvDatos.getCheckedItemPosition());

                new AlertDialog.Builder(dialog.getContext())
                        .setMessage("Desea cancelar este Ticket: " + ticket.getNumtic() + "?")
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The arguments reach cancelarTicketAsync as [ticket, list view,
                                // filters].
                                Autorizacion(view, R.id.btCancelarTicket, true, true, ticket, lvDatos, filtros);
                            }
                        })
                        .setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create().show();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();

    }

    /**
     * Opens the winning-tickets dialog, with totals of amount bet and amount won, print,
     * long-press detail and payment of the checked ticket.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void showTicketsGanadores(View v, final DateCustom dateIni, final DateCustom dateFin, final Dictionary<String, String> filtros) {
        final ArrayList<Jugada> ticketsGanadores = new ArrayList<>();

        View view = getLayoutInflater().inflate(R.layout.prompt_tickets_ganadores, null);
        view.setBackground(UtilAyuda.cloneDrawable(v));

        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);
        final TextView tvTotalGanado = view.findViewById(R.id.tvTotalGanado);

        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);

        // Two totals: monto is the amount bet and ganado the amount won, summed over the loaded
        // rows.
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                double total = 0D, totalGanado = 0D;
                for (Jugada jugada : ticketsGanadores) {
                    total += jugada.getMonto();
                    totalGanado += jugada.getGanado();
                }
                tvTotal.setText(UtilAyuda.getFormattedNumber(total));
                tvTotalGanado.setText(UtilAyuda.getFormattedNumber(totalGanado));
                return false;
            }
        };

        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                ticketsGanadores.clear();
                lvDatos.setAdapter(new TicketsGanadoresAdapter(getContexts(), ticketsGanadores));

                // Same five-slot argument order; the id btTicketsGanadores selects
                // ticketsGanadoresAsync.
                Autorizacion(view, R.id.btTicketsGanadores, false, true, ticketsGanadores, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        lvDatos.setAdapter(new TicketsGanadoresAdapter(getContexts(), ticketsGanadores));
                        lvDatos.setItemChecked(-1, true);

                        tvDatosEmpty.setVisibility(ticketsGanadores.isEmpty() ? View.VISIBLE : View.GONE);
                        pbLoading.setVisibility(View.GONE);
                        callTotal.handleMessage(null);
                        return false;
                    }
                }, dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), filtros);
                return false;
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btPagar), R.color.button_green_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btImprimir), R.color.button_blue_colors);

        view.findViewById(R.id.btImprimir).setVisibility((getGlobalvariabledatos().isImpresion() || getGlobalvariabledatos().isCompartirTicket()) ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticketsGanadoresAsync.cancel();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btImprimir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ticketsGanadores.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                impreList.clear();

                final Jugada ticket = ticketsGanadores.get(lvDatos.getCheckedItemPosition());

                // Printing a winner follows the same path as printing a sold ticket: fetch the
                // lines through btImprimir, then share or print.
                Autorizacion(v, v.getId(), true, true, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (getGlobalvariabledatos().isCompartirTicket()) {
                            PrintViewHelp.printTicket(getContexts(), impreList, true, new Handler.Callback() {
                                private ArrayList<Jugada> impListCopy = new ArrayList<>();

                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (impListCopy.isEmpty())
                                        impListCopy = (ArrayList<Jugada>) impreList.clone();
                                    if (impreList.isEmpty())
                                        impreList = (ArrayList<Jugada>) impListCopy.clone();
                                    Imprimir(IMPRIMIR_TICKET);
                                    return false;
                                }
                            }, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    impreList.clear();
                                    return false;
                                }
                            });
                        } else Imprimir(IMPRIMIR_TICKET);
                        return false;
                    }
                });
            }
        });

        // Estado 2 marks a paid ticket: selecting one turns the pay button into a disabled
        // "PAGADO", and any other state shows an enabled "PAGAR".
        lvDatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Button btPagar = view.findViewById(R.id.btPagar);
                btPagar.setText(ticketsGanadores.get(position).getEstado() != 2 ? "PAGAR" : "PAGADO");
                view.findViewById(R.id.btPagar).setEnabled(ticketsGanadores.get(position).getEstado() != 2);
            }
        });

        // A long press shows the pressed ticket's lines; the pay button is the view disabled while
        // they load.
        lvDatos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                final Jugada ticket = ticketsGanadores.get(position);
                final View vi = view.findViewById(R.id.btPagar);
                Autorizacion(vi, R.id.btImprimir, true, true, ticket,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                showJugadas(vi, (ArrayList<Jugada>) impreList.clone());
                                impreList.clear();
                                return false;
                            }
                        });

                return false;
            }
        });

        view.findViewById(R.id.btPagar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ticketsGanadores.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                final Jugada ticket = ticketsGanadores.get(lvDatos.getCheckedItemPosition());
                // callDatos is handed over so that a successful payment reloads this list.
                showPagarTicket(view, ticket, callDatos);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    /**
     * Shows one winning ticket's number, amount bet and amount won, and sends its payment through
     * pagarTicketAsync. vParent is the winners dialog, used for its pay button's background, its
     * list adapter and its Snackbar.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void showPagarTicket(final View vParent, final Jugada ticket, final Handler.Callback callDatos) {
        View view = getLayoutInflater().inflate(R.layout.prompt_pago_ticket, null);
        view.setBackground(UtilAyuda.cloneDrawable(vParent.findViewById(R.id.btPagar)));

        TextView tvTicket = view.findViewById(R.id.tvTicket);
        TextView tvApostado = view.findViewById(R.id.tvApostado);
        TextView tvGanado = view.findViewById(R.id.tvGanado);

        tvTicket.setText(ticket.getNumtic());
        tvApostado.setText(UtilAyuda.getFormattedNumber(ticket.getMonto()));
        tvGanado.setText(UtilAyuda.getFormattedNumber(ticket.getGanado()));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btPagar), R.color.button_green_colors);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btPagar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The buffer is cleared first, so an empty impreList in the callback can only mean
                // the payment returned nothing.
                impreList.clear();
                // isCancelable is false, so the payment's progress dialog cannot be dismissed to
                // abandon the request.
                Autorizacion(v, v.getId(), true, false, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (impreList.isEmpty()) {
                            Snackbar.make(v, "Error salvando pago.", Snackbar.LENGTH_SHORT).show();
                        } else {
                            // Marks the ticket paid locally and refreshes the adapter at once;
                            // callDatos then reloads the rows from the server.
                            ticket.setEstado(2);
                            ((TicketsGanadoresAdapter) ((ListView) vParent.findViewById(R.id.lvDatos)).getAdapter()).notifyDataSetChanged();
                            Snackbar.make(vParent, "Pago salvado correctamente.", Snackbar.LENGTH_SHORT).show();
                            impreList.clear();
                            dialog.cancel();

                            callDatos.handleMessage(null);
                        }
                        return false;
                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this);
        dialog.show();
    }

    /**
     * Opens the prize list. The range starts at the MINIMA and ends at the MAXIMA bound that
     * UtilAyuda.fechaMinimaMaxima derives from TimerService.dateNow, the clock synced in
     * cargarDatosGenerales, and the user can change it by tapping the dates.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void showPremios(View v) {
        final ArrayList<Jugada> premios = new ArrayList<>();
        final DateCustom dateIni = new DateCustom(), dateFin = new DateCustom();
        dateIni.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MINIMA));
        dateFin.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MAXIMA));

        View view = getLayoutInflater().inflate(R.layout.prompt_premios, null);
        view.setBackground(UtilAyuda.cloneDrawable(findViewById(R.id.btPremios)));

        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        final TextView tvFechas = view.findViewById(R.id.tvFechas);

        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);

        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The range label is refreshed on every load, so it follows whatever the date
                // picker stored in dateIni and dateFin.
                tvFechas.setText("DESDE: " + dateIni.getDateTimeStringLocalFormat() + "\n HASTA: " + dateFin.getDateTimeStringLocalFormat());
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                premios.clear();
                lvDatos.setAdapter(new PremiosAdapter(getContexts(), premios));

                // Four extra arguments, list, callback and the two SQL dates, matching
                // premiosAsync; the id btPremios selects it.
                Autorizacion(view, R.id.btPremios, false, true, premios, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        lvDatos.setAdapter(new PremiosAdapter(getContexts(), premios));
                        lvDatos.setItemChecked(-1, true);

                        tvDatosEmpty.setVisibility(premios.isEmpty() ? View.VISIBLE : View.GONE);
                        pbLoading.setVisibility(View.GONE);
                        return false;
                    }
                }, dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString());
                return false;
            }
        };

        tvFechas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs callDatos, so choosing a new range reloads the prizes.
                UtilAyuda.showFecha_Ini_Fin_Filtro(getContexts(), getSupportFragmentManager(), dateIni, dateFin, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        callDatos.handleMessage(null);
                        return false;
                    }
                });
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                premiosAsync.cancel();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    /**
     * Opens the monitor's filter dialog: range, lottery, cascading group/bank/terminal spinners
     * and a refresh interval in seconds. Start hands copies of these choices to monitoreo.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void showMonitoreo(View v) {
        // Uses the application's lottery list itself, the one cargarDatosGenerales fills, not a
        // copy.
        final ArrayList<Loteria> loterias = getGlobalvariabledatos().getLoterias();
        final DateCustom dateIni = new DateCustom(), dateFin = new DateCustom();
        dateIni.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MINIMA));
        dateFin.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MAXIMA));

        View view = getLayoutInflater().inflate(R.layout.prompt_monitoreo_filtro, null);
        view.setBackground(UtilAyuda.cloneDrawable(v));

        final TextView tvFechas = view.findViewById(R.id.tvFechas);
        final TextView etSegundos = view.findViewById(R.id.etSegundos);
        final Spinner spLoterias = view.findViewById(R.id.spLoterias);

        final Spinner spGrupos = view.findViewById(R.id.spGrupos);
        final Spinner spBancas = view.findViewById(R.id.spBancas);
        final Spinner spTerminales = view.findViewById(R.id.spTerminales);
        // bancas and terminales mirror the spinner entries without the placeholder, so a spinner
        // position minus one indexes them.
        final ArrayList<Jugada> bancas = new ArrayList<>(), terminales = new ArrayList<>();

        ArrayList<String> listGrupos = new ArrayList<>();
        listGrupos.add("SELECCIONAR");
        // Each spinner is disabled when there is at most one choice. Exactly one choice is
        // preselected at position 1; otherwise position 0, "SELECCIONAR", stays selected. Example:
        // two groups give SELECCIONAR, A, B with SELECCIONAR selected.
        spGrupos.setEnabled(getGlobalvariabledatos().getGrupos().size() > 1);
        for (Jugada grupo : getGlobalvariabledatos().getGrupos()) {
            listGrupos.add(grupo.getDesgru().toUpperCase());
        }
        spGrupos.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listGrupos));
        spGrupos.setSelection(getGlobalvariabledatos().getGrupos().size() == 1 ? 1 : 0);

        bancas.clear();
        ArrayList<String> listBancas = new ArrayList<>();
        listBancas.add("SELECCIONAR");
        spBancas.setEnabled(getGlobalvariabledatos().getBancas().size() > 1);
        for (Jugada banca : getGlobalvariabledatos().getBancas()) {
            bancas.add(banca);
            listBancas.add(banca.getDesbanr().toUpperCase());
        }
        spBancas.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listBancas));
        spBancas.setSelection(getGlobalvariabledatos().getBancas().size() == 1 ? 1 : 0);

        terminales.clear();
        ArrayList<String> listTerminales = new ArrayList<>();
        listTerminales.add("SELECCIONAR");
        spTerminales.setEnabled(getGlobalvariabledatos().getTerminales().size() > 1);
        for (Jugada terminal : getGlobalvariabledatos().getTerminales()) {
            terminales.add(terminal);
            listTerminales.add(terminal.getDester().toUpperCase());
        }
        spTerminales.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listTerminales));
        spTerminales.setSelection(getGlobalvariabledatos().getTerminales().size() == 1 ? 1 : 0);

        // Each filter key starts as an empty string and goes back to one whenever its spinner
        // returns to SELECCIONAR.
        final Dictionary<String, String> filtros = new Hashtable<>();
        filtros.put("numgru", "");
        filtros.put("codbanr", "");
        filtros.put("numter", "");

        spGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The group placeholder resets all three filter keys and restores the full bank
                // list.
                if (position == 0) {
                    filtros.put("numgru", "");
                    filtros.put("codbanr", "");
                    filtros.put("numter", "");

                    bancas.clear();
                    ArrayList<String> listBancas = new ArrayList<>();
                    listBancas.add("SELECCIONAR");
                    spBancas.setEnabled(getGlobalvariabledatos().getBancas().size() > 1);
                    for (Jugada banca : getGlobalvariabledatos().getBancas()) {
                        bancas.add(banca);
                        listBancas.add(banca.getDesbanr().toUpperCase());
                    }
                    spBancas.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listBancas));
                    spBancas.setSelection(getGlobalvariabledatos().getBancas().size() == 1 ? 1 : 0);
                } else {
                    // The group list is not filtered, so position - 1 indexes the application's
                    // groups directly. The bank spinner is rebuilt with only the banks whose
                    // numgru matches.
                    final Jugada grupo = getGlobalvariabledatos().getGrupos().get(position - 1);
                    filtros.put("numgru", grupo.getNumgru());

                    bancas.clear();
                    ArrayList<String> listBancas = new ArrayList<>();
                    listBancas.add("SELECCIONAR");
                    spBancas.setEnabled(getGlobalvariabledatos().getBancas().size() > 1);
                    for (Jugada banca : getGlobalvariabledatos().getBancas()) {
                        if (banca.getNumgru().equals(grupo.getNumgru())) {
                            bancas.add(banca);
                            listBancas.add(banca.getDesbanr().toUpperCase());
                        }
                    }
                    spBancas.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listBancas));
                    // Here the first bank is preselected only when more than one matches; with one
                    // match, position 0 stays selected.
                    spBancas.setSelection(bancas.size() > 1 ? 1 : 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spBancas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bank placeholder clears the bank and terminal filters and restores the full
                // terminal list.
                if (position == 0) {
                    filtros.put("codbanr", "");
                    filtros.put("numter", "");

                    terminales.clear();
                    ArrayList<String> listTerminales = new ArrayList<>();
                    listTerminales.add("SELECCIONAR");
                    spTerminales.setEnabled(getGlobalvariabledatos().getTerminales().size() > 1);
                    for (Jugada terminal : getGlobalvariabledatos().getTerminales()) {
                        terminales.add(terminal);
                        listTerminales.add(terminal.getDester().toUpperCase());
                    }
                    spTerminales.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listTerminales));
                    spTerminales.setSelection(getGlobalvariabledatos().getTerminales().size() == 1 ? 1 : 0);
                } else {
                    // bancas holds only the banks shown, so position - 1 selects the chosen bank
                    // even after group filtering. The terminals are then narrowed to that bank's
                    // codbanr.
                    final Jugada banca = bancas.get(position - 1);
                    filtros.put("codbanr", banca.getCodbanr());

                    terminales.clear();
                    ArrayList<String> listTerminales = new ArrayList<>();
                    listTerminales.add("SELECCIONAR");
                    spTerminales.setEnabled(getGlobalvariabledatos().getTerminales().size() > 1);
                    for (Jugada terminal : getGlobalvariabledatos().getTerminales()) {
                        if (terminal.getCodbanr().equals(banca.getCodbanr())) {
                            terminales.add(terminal);
                            listTerminales.add(terminal.getDester().toUpperCase());
                        }
                    }
                    spTerminales.setAdapter(new ArrayAdapter<>(getContexts(), android.R.layout.simple_spinner_dropdown_item, listTerminales));
                    spTerminales.setSelection(terminales.size() > 1 ? 1 : 0);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTerminales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The terminal filter is the only one set here; it takes the terminal's numter, or
                // an empty string for the placeholder.
                if (position == 0) {
                    filtros.put("numter", "");
                } else {
                    final Jugada terminal = terminales.get(position - 1);
                    filtros.put("numter", terminal.getNumter());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // fecIni and fecFin are the same activity fields that PrintResumens receives; here they
        // follow the monitor's range.
        tvFechas.setText("DESDE: " + dateIni.getDateTimeStringLocalFormat() + "\nHASTA: " + dateFin.getDateTimeStringLocalFormat());
        fecIni = dateIni.getDateTimeStringLocalFormat();
        fecFin = dateFin.getDateTimeStringLocalFormat();
        // The spinner gets a copy with a "SELECCIONAR" entry at index 0, so the application's
        // lottery list itself is not changed.
        ArrayList<Loteria> loteriasNew = (ArrayList<Loteria>) loterias.clone();
        Loteria loteriaSeleccione = new Loteria();
        loteriaSeleccione.setDeslot("SELECCIONAR");
        loteriaSeleccione.setNumlot("");
        loteriaSeleccione.setLogo(null);
        loteriaSeleccione.setIndexSelDes(-1);
        loteriasNew.add(0, loteriaSeleccione);
        spLoterias.setAdapter(new LoteriasSelMultAdapter(this, loteriasNew));

        tvFechas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilAyuda.showFecha_Ini_Fin_Filtro(getContexts(), getSupportFragmentManager(), dateIni, dateFin, true, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        tvFechas.setText("DESDE: " + dateIni.getDateTimeStringLocalFormat() + "\nHASTA: " + dateFin.getDateTimeStringLocalFormat());
                        fecIni = dateIni.getDateTimeStringLocalFormat();
                        fecFin = dateFin.getDateTimeStringLocalFormat();
                        return false;
                    }
                });
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btIniciar), R.color.button_green_colors);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monitoreoAsync.cancel();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btIniciar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without lotteries the monitor does not start; this happens when the lottery load
                // in cargarDatosGenerales failed.
                if (loterias.isEmpty()) {
                    Snackbar.make(view, "No hay loterias.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                UtilAyuda.OcultarTeclado(etSegundos);
                // The spinner holds a "SELECCIONAR" entry at position 0, so lottery positions are shifted by one
                final Loteria loteria = spLoterias.getSelectedItemPosition() == 0 ? new Loteria() : loterias.get(spLoterias.getSelectedItemPosition() - 1);
                // An empty seconds field means a 10-second refresh interval.
                final int segundos = Integer.parseInt(UtilAyuda.isNullOrEmpty(etSegundos.getText().toString()) ? "10" : etSegundos.getText().toString());

                // The dates are copied into new DateCustom objects, so changing the range in this
                // filter dialog later does not affect a monitor already running.
                monitoreo(v, new DateCustom(dateIni.getDateTimeLong()), new DateCustom(dateFin.getDateTimeLong()), loteria, segundos, filtros);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UtilAyuda.OcultarTeclado(etSegundos);
                return false;
            }
        }, null);
        dialog.show();
    }

    /**
     * Opens the live monitor. Its adapter is bound once to monitoreos, which monitoreoAsync
     * refills in place. Refreshes come from TimerService ticks, the Refrescar button and the first
     * callback given to blockOrientacionDialog.
     */
    @SuppressLint("WrongViewCast")
    @SuppressWarnings("ConstantConditions")
    private void monitoreo(View v, final DateCustom dateIni, final DateCustom dateFin, final Loteria loteria, final int segundos, final Dictionary<String, String> filtros) {
        final ArrayList<Jugada> monitoreos = new ArrayList<>();
        final MonitoreoAdapter monitoreoAdapter = new MonitoreoAdapter(getContexts(), monitoreos);

        View view = getLayoutInflater().inflate(R.layout.prompt_monitoreo, null);
        // The dialog's background takes the selected lottery's colour.
        view.setBackgroundColor(loteria.getColor());

        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        lvDatos.setAdapter(monitoreoAdapter);

        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);

        // The total here is the sum of importe, not of the per-code monto totals that
        // monitoreoAsync sets.
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                double total = 0D;
                for (Jugada jugada : monitoreos) {
                    total += jugada.getImporte();
                }
                tvTotal.setText(UtilAyuda.getFormattedNumber(total));
                return false;
            }
        };

        // A one-element array, so the anonymous callbacks can change the tick counter.
        final int[] conunt = {0};
        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Resetting the counter here means a manual refresh also restarts the countdown.
                conunt[0] = 0;
                // A static flag on TimerService marks a load in progress; the completion callback
                // and the dialog's second callback clear it.
                TimerService.isProcesando = true;

                // The progress bar appears only when there are no rows yet, so later refreshes
                // keep the previous rows on screen.
                pbLoading.setVisibility(monitoreos.isEmpty() ? View.VISIBLE : View.GONE);
                tvDatosEmpty.setVisibility(View.GONE);
                view.findViewById(R.id.btRefrescar).setEnabled(false);
                // The Refrescar button is passed as the view, so onPreinicio disables it and a
                // cancel or error enables it again. The id btIniciar selects monitoreoAsync with
                // [monitoreos, callback, ini, fin, loteria, filters].
                Autorizacion(view.findViewById(R.id.btRefrescar), R.id.btIniciar, false, true, monitoreos, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        TimerService.isProcesando = false;

                        tvDatosEmpty.setVisibility(monitoreos.isEmpty() ? View.VISIBLE : View.GONE);
                        pbLoading.setVisibility(View.GONE);
                        view.findViewById(R.id.btRefrescar).setEnabled(true);
                        callTotal.handleMessage(null);
                        // The adapter was bound once and the list changes in place, so
                        // notifyDataSetChanged is enough.
                        monitoreoAdapter.notifyDataSetChanged();

                        return false;
                    }
                }, dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), loteria, filtros);
                return false;
            }
        };

        TimerService.setOnTimerServiceListener(new TimerService.OnTimerServiceListener() {

            @Override
            public void onTick(long timeLeft) {
                ((Button) view.findViewById(R.id.btRefrescar)).setText("REFRESCAR (" + String.format(Locale.ENGLISH, "%02d", (segundos - conunt[0])) + ")");
                // Each tick shows segundos minus the counter and then either advances it or, once
                // it reaches segundos, refreshes and resets it through callDatos. Example: with 10
                // the label counts 10 down to 00, and the refresh fires on the tick that shows 00,
                // so a cycle is 11 ticks.
                if (conunt[0] >= segundos)
                    callDatos.handleMessage(null);
                else
                    conunt[0] += 1;
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btRefrescar), R.color.button_blue_colors);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monitoreoAsync.cancel();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btRefrescar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDatos.handleMessage(null);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // The second callback removes the tick listener and clears isProcesando, so ticks no
        // longer trigger refreshes.
        UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                TimerService.setOnTimerServiceListener(null);
                TimerService.isProcesando = false;
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a ticket's lines read-only. The delete button is hidden and only Salir closes the
     * dialog.
     */
    @SuppressWarnings("ConstantConditions")
    private void showJugadas(View v, ArrayList<Jugada> jugadas) {
        View view = getLayoutInflater().inflate(R.layout.prompt_consulta_jugadas, null);
        view.setBackground(UtilAyuda.cloneDrawable(v));

        ListView lvJugadas = view.findViewById(R.id.lvJugadas);
        lvJugadas.setAdapter(new JugadasAdapter(this, jugadas));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btEliminar), R.color.button_blue_colors);

        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btEliminar).setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this);
        dialog.show();
    }

    /**
     * Menu visibility is recomputed on each resume, so it reflects the current session whenever
     * the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        actualizaMenuOpciones();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each button follows the user's menu rights from isItemMenus. A row container is hidden only
     * when both of its buttons are hidden; the fourth row writes this with || and the first three
     * with a negated &&, which is the same condition.
     */
    private void actualizaMenuOpciones() {
        findViewById(R.id.btVentaTickets).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sVentaTickets) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btTarjetas).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sTarjetas, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearOpcion1).setVisibility((!getGlobalvariabledatos().isItemMenus(R.id.sTarjetas, false) && !getGlobalvariabledatos().isItemMenus(R.id.sVentaTickets)) ? View.GONE : View.VISIBLE);

        findViewById(R.id.btResumen).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sResumen) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btPremios).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sPremios) ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearOpcion2).setVisibility((!getGlobalvariabledatos().isItemMenus(R.id.sResumen) && !getGlobalvariabledatos().isItemMenus(R.id.sPremios)) ? View.GONE : View.VISIBLE);

        findViewById(R.id.btTicketsVendidos).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sTicketsVendidos) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btTicketsGanadores).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sTicketsGanadores) ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearOpcion3).setVisibility((!getGlobalvariabledatos().isItemMenus(R.id.sTicketsVendidos) && !getGlobalvariabledatos().isItemMenus(R.id.sTicketsGanadores)) ? View.GONE : View.VISIBLE);

        findViewById(R.id.btMonitoreo).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sMonitoreo) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btReporteVentas).setVisibility(getGlobalvariabledatos().isItemMenus(R.id.sReporteVentas, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearOpcion4).setVisibility((getGlobalvariabledatos().isItemMenus(R.id.sMonitoreo) || getGlobalvariabledatos().isItemMenus(R.id.sReporteVentas, false)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the stored company connections from the local database, closing it before any dialog
     * appears, and lists them by name; with no companies nothing is shown.
     */
    private void MostarEmpresas() {
        ConexionesDataSource conexionesDataSource = new ConexionesDataSource(this);
        conexionesDataSource.open();

        final ArrayList<Conexion> companias = conexionesDataSource.getCompanias();

        conexionesDataSource.close();

        if (!companias.isEmpty()) {
            ArrayList strArrayList = new ArrayList<>();

            for (Conexion compania : companias) {
                strArrayList.add(compania.getNombrecompania());
            }
            // The list holds only company names, so the raw ArrayList converts to String[] in the
            // same order as companias, and a tapped position indexes companias directly.
            String[] strLista = (String[]) strArrayList.toArray(new String[strArrayList.size()]);

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("EMPRESAS")
                    .setIcon(R.mipmap.empresa_small)
                    .setItems(strLista, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // Switching company ends the session, stores the chosen company as the
                            // current one, reopens login with empresaAsignada set (login keeps it)
                            // and closes this screen.
                            volverAlLogin = true;
                            getGlobalvariabledatos().limpiarDatos();
                            getGlobalvariabledatos().setCompania(companias.get(position));
                            getGlobalvariabledatos().setCompaniaIniciada(companias.get(position).getCompania());
                            getGlobalvariabledatos().setNombreCompaniaIniciada(companias.get(position).getNombrecompania());
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class).putExtra("empresaAsignada", true));
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();
            UtilAyuda.blockOrientacionDialog(dialog, this);
            dialog.show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_opciones_principal, menu);
        MenuItem miControl = menu.findItem(R.id.config);
        // The configuration item is visible to the admin or to a user with control rights.
        miControl.setVisible(getGlobalvariabledatos().getIsAmin() || getGlobalvariabledatos().getUsuarioIniciado().isControl());

        ConexionesDataSource conexionesDataSource = new ConexionesDataSource(this);
        conexionesDataSource.open();
        // The companies item appears only when the data source's getHaveMoreCompanias returns
        // true.
        boolean have = conexionesDataSource.getHaveMoreCompanias();
        conexionesDataSource.close();
        menu.findItem(R.id.action_empresas).setVisible(have);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isOk = false;
        // Items not handled here return false without passing through super.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            DialogClose();
            isOk = true;
        } else if (id == R.id.action_empresas) {
            MostarEmpresas();
            isOk = true;
        } else if (id == R.id.config) {
            Intent intent = new Intent(this, ConfiguracionActivity.class);
            startActivity(intent);
            isOk = true;
        }

        return isOk;
    }

    /**
     * Back asks for confirmation through DialogClose instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        DialogClose();
    }

    /**
     * Confirms leaving. "SI" opens the login screen and finishes this one; "NO" only closes the
     * question.
     */
    private void DialogClose() {
        final AlertDialog myquittingdialogbox = new AlertDialog.Builder(this)
                .setMessage("¿Desea salir del sistema?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Leaving the system returns to the login screen (since Android 12 a back
                        // press on a task's root activity only moves the task to the back).
                        volverAlLogin = true;
                        startActivity(new Intent(OpcionesPrincipalActivity.this, LoginActivity.class));
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

        UtilAyuda.blockOrientacionDialog(myquittingdialogbox, this);
        myquittingdialogbox.show();
    }

    private String directoryFotos = Environment.getExternalStorageDirectory() + "/BancaNet/";

    /**
     * Request codes for the Bluetooth-enable prompt. onActivityResult uses them to choose between
     * printing the summary and printing a ticket.
     */
    private int IMPRIMIR_RESUMEN = 1000, IMPRIMIR_TICKET = 2000;
    /**
     * Shared print buffer. The ticket-lines and payment tasks fill it, or the summary copies its
     * rows into it. Imprimir and the printers read it, and each print outcome clears it. It is not
     * final because the share callbacks replace it with a clone.
     */
    private ArrayList<Jugada> impreList = new ArrayList<>();
    /**
     * Range in display format printed with the summary; showResumen and showMonitoreo set it.
     */
    private String fecIni = "", fecFin = "";

    /**
     * Does nothing but show a Toast when the buffer is empty. Otherwise it asks the system to
     * enable Bluetooth and continues in onActivityResult with the same request code. On a device
     * without an adapter it only shows a message and leaves the buffer as it is.
     */
    private void Imprimir(int request) {
        if (impreList.isEmpty()) {
            Toast.makeText(getContexts(), "No hay datos para imprimir.", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothAdapter mBluetoothAdapter = null;
        // An exception from getDefaultAdapter is treated like a missing adapter.
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mBluetoothAdapter == null) {
            Toast.makeText(getContexts(), "El dispositivo no contiene la tecnología bluetooth.", Toast.LENGTH_SHORT).show();
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, request);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches open a printer connection once Bluetooth is enabled and differ only in
        // what they print. A refused Bluetooth prompt shows a message and clears the buffer.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMPRIMIR_RESUMEN) {
            if (resultCode == RESULT_OK) {

                // On a successful connection the summary is printed with fecIni and fecFin, a
                // confirmation appears when printing returns true, and the connection is closed
                // and the buffer cleared; a failed connection also clears it.
                ConectionWithPrint conectionWithPrint = new ConectionWithPrint(getContexts()) {
                    @Override
                    public void conexionStatus(boolean status) {
                        if (status) {
                            Toast.makeText(getContexts(), "Conexión establecida.", Toast.LENGTH_SHORT).show();

                            // printer comes from ConectionWithPrint once the connection is
                            // established.
                            PrintResumens printResumens = new PrintResumens(getContexts(), printer);
                            if (printResumens.ImprimirResumens(impreList, fecIni, fecFin)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContexts());
                                dialog.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                });

                                dialog.show();

                            }

                            closeBlutoothConnection();
                            impreList.clear();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, establecer conexión con la Impresora.", Toast.LENGTH_SHORT).show();
                            impreList.clear();
                        }
                    }

                    @Override
                    public void closeConexionStatus(boolean status) {
                        if (status) {
                            Toast.makeText(getContexts(), "Conexión cerrada.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, cerrar la conexión.", Toast.LENGTH_SHORT).show();
                        }

                        // Closing the connection clears the buffer whether it succeeded or not, so
                        // a later print starts from an empty impreList.
                        impreList.clear();
                    }

                    @Override
                    public void onPaperListo(boolean status) {

                    }

                    @Override
                    public void onSobreCalentado(boolean status) {

                    }

                    @Override
                    public void onBatteriaBaja(boolean status) {

                    }

                    // A cancelled print also empties the buffer.
                    @Override
                    public void onCancelPrint(boolean status) {
                        impreList.clear();
                    }
                };

                // Starts the connection; the outcome arrives through conexionStatus above.
                conectionWithPrint.establishBluetoothConnection();
            } else {
                Toast.makeText(getContexts(), "No se pudo, activar el Bluetooth.", Toast.LENGTH_SHORT).show();
                impreList.clear();
            }
        }

        if (requestCode == IMPRIMIR_TICKET) {
            if (resultCode == RESULT_OK) {

                ConectionWithPrint conectionWithPrint = new ConectionWithPrint(getContexts()) {
                    @Override
                    public void conexionStatus(boolean status) {
                        if (status) {
                            Toast.makeText(getContexts(), "Conexión establecida.", Toast.LENGTH_SHORT).show();

                            // Same flow as the summary, but prints the ticket's lines with
                            // PrintJugadas.
                            PrintJugadas printJugadas = new PrintJugadas(getContexts(), printer);
                            if (printJugadas.ImprimirJugadas(impreList, true)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContexts());
                                dialog.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {

                                    }
                                });

                                dialog.show();

                            }

                            closeBlutoothConnection();
                            impreList.clear();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, establecer conexión con la Impresora.", Toast.LENGTH_SHORT).show();
                            impreList.clear();
                        }
                    }

                    @Override
                    public void closeConexionStatus(boolean status) {
                        if (status) {
                            Toast.makeText(getContexts(), "Conexión cerrada.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, cerrar la conexión.", Toast.LENGTH_SHORT).show();
                        }

                        impreList.clear();
                    }

                    @Override
                    public void onPaperListo(boolean status) {

                    }

                    @Override
                    public void onSobreCalentado(boolean status) {

                    }

                    @Override
                    public void onBatteriaBaja(boolean status) {

                    }

                    @Override
                    public void onCancelPrint(boolean status) {
                        impreList.clear();
                    }
                };

                conectionWithPrint.establishBluetoothConnection();
            } else {
                Toast.makeText(getContexts(), "No se pudo, activar el Bluetooth.", Toast.LENGTH_SHORT).show();
                impreList.clear();
            }
        }
    }

    /**
     * Returns the activity itself. Inside anonymous classes "this" refers to the inner object, so
     * those classes call this method to get the Context.
     */
    public Context getContexts() {
        return this;
    }
}
