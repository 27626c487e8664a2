package com.fendanex.hsloteriaapp.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsloteriaapp.AdapterRow.JugadasAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.LoteriasSelMultAdapter;
import com.fendanex.hsloteriaapp.AdapterRow.LoteriasTicketAdapter;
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
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;
import com.fendanex.hsloteriaapp.View.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements both click interfaces, so every keypad button shares the one onClick and onLongClick
 * pair below.
 */
public class VentaTicketsActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so it is shared by every instance of the screen. Whenever it is non-null, nuevo
     * calls it with a new empty Message after the plays are cleared.
     */
    public static Handler.Callback callUpdateListview;
    /**
     * Progress dialog that RedAyuda hands to onConectado just before a task starts. The tasks'
     * onPreExecute set its message, so it must be assigned before execute runs;
     * dismissProgressDialog closes it when a task ends.
     */
    ProgressDialog dialog;
    /**
     * Last prompt opened from the copy, same-in, change-lottery or combine options.
     * dismissProgressDialog closes it as well, so a finished validation also closes the prompt
     * that started it.
     */
    AlertDialog dialogPrincipal;
    /**
     * Running sum of getImporte over jugadas, rebuilt from zero by suma and sent with the validate
     * and save requests. It is not saved across recreation, so onCreate recomputes it.
     */
    private double totalVendido = 0;
    private BadgeView badgeJugadas;
    private EditText etAvender;
    private EditText etTotal;
    private EditText etNumero;
    private SharedPreferences preferences;
    private Spinner spLoterias;
    /**
     * Lottery currently chosen in spLoterias; null until the first selection. The cancel, copy and
     * print actions refuse to run while it is null, and the timer tick shows 00:00:00.
     */
    private Loteria loteria;
    /**
     * Lotteries from the server. The spinner's adapter is built over this same list, so a spinner
     * position is also an index into it.
     */
    private ArrayList<Loteria> loterias = new ArrayList<>();
    /**
     * Plays of the ticket being built. agregaJugadas merges rows into it, the timer or
     * eliminaJugadasAsync removes rows, a save replaces it with the server's saved rows, and nuevo
     * empties it.
     */
    private ArrayList<Jugada> jugadas = new ArrayList<>();
    private TextView tvTiempoCierre;
    private TextView tvTiempoSalvar;
    /**
     * Idle minutes allowed before the save deadline. ChangeTiempoSalvar adds segautocancelar * 60
     * * 1000 ms to the current time, so the default 2 gives 120000 ms. The server configuration
     * may replace it.
     */
    private int segautocancelar = 2;
    /**
     * Chooses what happens when the idle deadline passes with plays pending: true saves the ticket
     * through a simulated btImprimir click, false only restarts the countdown.
     */
    private boolean gentickettiempo = true;
    /**
     * Chooses what happens when the selected lottery has closed and still holds plays: true saves
     * the whole ticket, false drops only that lottery's plays.
     */
    private boolean genticketcierre = true;
    /**
     * Destination mapping that the copy dialog builds as XML and sends with the next validation.
     * validarNumeroAsync resets it to an empty string once its result arrives, so it applies to a
     * single request.
     */
    private String loteriasTicket = "";
    /**
     * Mode sent with validation: 2 from the same-in option, 0 from the change-lottery option,
     * otherwise 1. It goes back to 1 after each validation result.
     */
    private int funcion = 1;
    /**
     * Canqui, Canpal and Cantri hold the counts typed in the combine dialog. They travel with the
     * next validation and are reset to 0 in its onPostExecute.
     */
    private int Canqui = 0;
    private int Canpal = 0;
    private int Cantri = 0;
    /**
     * Field that the on-screen keypad writes into. Focus listeners move it between etNumero and
     * etAvender, and several dialogs set it back to etNumero before they simulate Enter.
     */
    private EditText etSeleccionado;
    /**
     * Registered on TimerService only after data is loaded or state is restored, so onTick does
     * not run against an empty lottery list. onItemSelected also calls it directly when a lottery
     * is picked.
     */
    TimerService.OnTimerServiceListener timerServiceListener = new TimerService.OnTimerServiceListener() {
        /**
         * Se ejecuta en cada tick enviado por el servicio
         * @param millisUntilFinished Milliseconds
         */
        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            // Clones the server-synced clock so the whole tick works on one fixed instant; falls
            // back to the device clock while no synced time exists.
            Date dateNow = TimerService.dateNow != null ? (Date) TimerService.dateNow.clone() : new Date();
            if (loteria != null) {
                String fechaSorteo = loteria.getFeccie();
                // Shows the time left to the first close date of the selected lottery, in hour
                // format.
                tvTiempoCierre.setText(UtilAyuda.getDiferenciasDates(dateNow, fechaSorteo, UtilAyuda.TipoDiferencia.HORAS));
                // While getDiferenciasEnMinutos against the second close date returns more than
                // -60, the label is red and this lottery's pending plays are checked; otherwise
                // the normal colors come back.
                if (UtilAyuda.getDiferenciasEnMinutos(dateNow, loteria.getFeccie2()) > -60) {
                    tvTiempoCierre.setBackgroundColor(Color.RED);
                    tvTiempoCierre.setTextColor(Color.WHITE);
                    // Counts only plays whose trimmed numlot equals the selected lottery's; the
                    // loop stops at the first match.
                    if (!jugadas.isEmpty()) {
                        boolean hayDatos = false;
                        for (Jugada jugada : jugadas) {
                            if (jugada.getNumlot().trim().equals(loteria.getNumlot().trim())) {
                                hayDatos = true;
                                break;
                            }
                        }
                        // Acts only once the current time has passed the first close date, so the
                        // red warning window alone never saves or drops anything.
                        if (hayDatos && UtilAyuda.getDate1MayorQueDate2(UtilAyuda.getDateToString(dateNow), fechaSorteo)) {
                            if (genticketcierre) {
                                // Saves the whole ticket by simulating a btImprimir click. onClick
                                // also pushes the idle deadline forward and sets
                                // TimerService.isProcesando.
                                onClick(findViewById(R.id.btImprimir));
                            } else {
                                // Removes through the iterator, because removing from jugadas
                                // inside a for-each loop would throw
                                // ConcurrentModificationException.
                                Iterator<Jugada> itrJu = jugadas.iterator();
                                while (itrJu.hasNext()) {
                                    Jugada jugada = itrJu.next();
                                    if (jugada.getNumlot().trim().equals(loteria.getNumlot().trim())) {
                                        itrJu.remove();
                                    }
                                }
                                // If the closed lottery held every play, nuevo resets the screen;
                                // otherwise only the badge count and the total are refreshed.
                                if (jugadas.isEmpty()) {
                                    nuevo();
                                } else {
                                    actualizaBadgeJugadas();
                                    suma();
                                }
                            }
                        }
                    }
                } else {
                    tvTiempoCierre.setBackgroundColor(Color.TRANSPARENT);
                    // Copies tvTiempoSalvar's color list to bring back the normal text color after
                    // the red warning.
                    tvTiempoCierre.setTextColor(tvTiempoSalvar.getTextColors());
                }
            } else {
                // With no lottery selected there is no close time to count down.
                tvTiempoCierre.setText("00:00:00");
                tvTiempoCierre.setBackgroundColor(Color.TRANSPARENT);
            }
            //SALVAR
            if (!jugadas.isEmpty()) {
                // Shows the minutes left until TimerService.tiempoSalvar, the idle deadline.
                tvTiempoSalvar.setText(UtilAyuda.getDiferenciasDates(dateNow, UtilAyuda.getDateToString(TimerService.tiempoSalvar), UtilAyuda.TipoDiferencia.MINUTOS));
                long diferenciaEnSegundos = UtilAyuda.getDiferenciasEnSegundos(TimerService.tiempoSalvar, UtilAyuda.getDateToString(dateNow));
                // Zero or below means the deadline is reached. The check runs on every tick, but
                // the save path goes through onClick, which calls ChangeTiempoSalvar first, so the
                // deadline moves forward and the next tick does not save again at once.
                if (diferenciaEnSegundos <= 0) {
                    if (gentickettiempo) {
                        onClick(findViewById(R.id.btImprimir));
                    } else {
                        // With idle auto-save off, the deadline is only restarted, so the plays
                        // stay until the operator acts.
                        ChangeTiempoSalvar();
                    }
                }
            } else {
                // No plays, so no idle countdown is shown.
                tvTiempoSalvar.setText("00:00");
            }
        }
    };
    private String directoryFotos = Environment.getExternalStorageDirectory() + "/BancaNet/";
    /**
     * Initial load, started by Autorizacion with android.R.id.content: the lotteries first, then
     * the sales configuration.
     */
    AsyncThread<Object, String, String> cargarDatosGenerales = new AsyncThread<Object, String, String>() {
        @Override
        protected String doInBackground(Object... params) {
            RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
            try {
                // Appends to the loterias field used by the spinner. A failure returns early and
                // skips the configuration request, so the flags keep their defaults and the
                // spinner is built from an unchanged list.
                loterias.addAll(apiHelper.requestLoterias(""));
            } catch (Exception ignored) {
                ignored.printStackTrace();
                return "";
            }
            try {
                HashMap<String, Object> configuracion = apiHelper.requestConfiguracion("");
                // String.valueOf turns a missing key into "null", which parseBoolean reads as
                // false. The three values are set one after another, so if parseInt fails on
                // segautocancelar, the two flags keep their new values and segautocancelar keeps
                // its previous one.
                genticketcierre = Boolean.parseBoolean(String.valueOf(configuracion.get("genticketcierre")));
                gentickettiempo = Boolean.parseBoolean(String.valueOf(configuracion.get("gentickettiempo")));
                segautocancelar = Integer.parseInt(String.valueOf(configuracion.get("segautocancelar")));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the progress dialog that onConectado stored just before execute.
            dialog.setMessage("Cargando datos...");

        }

        @Override
        protected void onPostExecute(String Result) {
            super.onPostExecute(Result);
            dismissProgressDialog();
            // Builds the spinner and selects the default lottery, which fires onItemSelected and
            // sets loteria.
            CargarVistaLoteria(true);
            //Registra el evento del timer despues de que carguen los datos
            TimerService.setOnTimerServiceListener(timerServiceListener);
        }

    };
    /**
     * Validates the typed number or command on the server. The fields keep the request values so
     * that onPostExecute can compare the server's answer with what was sent.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> validarNumeroAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        int campo;
        String numero;
        double cantidad;
        Loteria loteria;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            // params[0] is the calling view and params[1] is the datos array from Autorizacion:
            // campo (1 number field, 2 amount field), text, amount, lottery and total. The casts
            // depend on that exact order and on boxed types.
            view = (View) params[0];
            Object[] parm = (Object[]) params[1];
            campo = (Integer) parm[0];
            numero = (String) parm[1];
            cantidad = (double) parm[2];
            loteria = (Loteria) parm[3];
            RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
            ArrayList<Jugada> jugadas;
            try {
                // Sends the current plays and the one-shot mode fields along with the number. Any
                // failure becomes an empty list, which onPostExecute reports as an error.
                jugadas = apiHelper.requestValidaNumero("", campo, numero, cantidad, loteria, VentaTicketsActivity.this.jugadas
                        , loteriasTicket, funcion, Canqui, Canpal, Cantri);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                jugadas = new ArrayList<>();
            }
            return jugadas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the negative button and its two parent layouts, so the progress dialog offers
            // no way to cancel this request.
            ocultarButtonCancelProgressDialog();
            dialog.setMessage("Validando numero...");
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> result) {
            super.onPostExecute(result);
            // Re-enables the view that onPreinicio disabled. The one-shot fields then return to
            // their defaults whatever the result, so a retry does not reuse the last dialog's
            // mode.
            view.setEnabled(true);
            dismissProgressDialog();
            TimerService.isProcesando = false;
            loteriasTicket = "";
            funcion = 1;
            Canqui = 0;
            Canpal = 0;
            Cantri = 0;
            if (result.isEmpty()) {
                // On error, text with non-digit characters, such as the T, d or C commands or a
                // semicolon list, is cleared; plain digits stay for another try.
                if (!TextUtils.isDigitsOnly(etNumero.getText().toString().trim())) {
                    etNumero.setText("");
                }
                etNumero.requestFocus();
                Snackbar.make(view, "Error ejecutando la validación del numero.", Snackbar.LENGTH_SHORT).show();
            } else {
                // The first row carries the insert flag, the original amount and the unread count
                // for the whole response.
                Jugada juPrimero = result.get(0);
                boolean insertardatos = juPrimero.isInsertarDatos();
                double canjuogriginal = juPrimero.getCanjugoriginal();
                if (!insertardatos) {
                    // Amount field with no amount typed: when the server returns one row, its
                    // original amount becomes the amount, so Enter on an empty amount field reuses
                    // the server's amount.
                    if (campo == 2 && cantidad == 0 && result.size() == 1) {
                        cantidad = canjuogriginal;
                    }
                    // A single row whose amount is still 0 is only a lookup: nothing is added and
                    // the fields stay as they are.
                    if (result.size() == 1 && cantidad == 0) {
                        juPrimero.getCanexi();
                        return;
                    } else if (result.size() == 1 && cantidad > 0) {
                        // Availability check for a single row. With getCanjug 50 and an amount of
                        // 100, the snackbar shows the available 50 and nothing is added.
                        double cancil = juPrimero.getCanjug();
                        if (cancil < cantidad) {
                            Snackbar.make(view, "La disponibilidad es menor a la jugada " + UtilAyuda.getFormattedNumber(cancil), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Rows reach jugadas when the server asked to insert, when it returned several
                // rows, or when a single row passed the availability check.
                agregaJugadas(result);
                // The fields are cleared for the next number only when an amount was given or the
                // server asked to insert.
                if (cantidad > 0 || insertardatos) {
                    etNumero.setText("");
                    etNumero.requestFocus();
                    etAvender.setText("");
                    Snackbar.make(view, "Número agregado correctamente.", Snackbar.LENGTH_SHORT).show();
                }
                // Collections.sort is stable, so sorting by value, then codpro, then numlot leaves
                // the list grouped by numlot, each group ordered by codpro and then by numeric
                // value. The order of the three calls matters.
                ordernarJugadas(jugadas, 1);
                ordernarJugadas(jugadas, 2);
                ordernarJugadas(jugadas, 3);

                actualizaBadgeJugadas();
                // Unread message count reported with the latest validation.
                CantidadMensajesNoLeidos = juPrimero.getMsgnoleido();
            }
        }
    };
    /**
     * Saves the ticket on the server and gets back the saved rows, which replace jugadas and feed
     * sharing or printing.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> salvarJugadasAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        int campo;
        String numero;
        double cantidad;
        Loteria loteria;
        double totalVendido;
        Date tiempoSalvar;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            // datos order here: campo, text, amount, lottery, total, and the save time cloned from
            // TimerService.dateNow in onClick. The casts depend on that order.
            view = (View) params[0];
            Object[] parm = (Object[]) params[1];
            campo = (Integer) parm[0];
            numero = (String) parm[1];
            cantidad = (double) parm[2];
            loteria = (Loteria) parm[3];
            totalVendido = (double) parm[4];
            tiempoSalvar = (Date) parm[5];
            RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
            ArrayList<Jugada> jugadas;
            try {
                jugadas = apiHelper.sendSalvarJugadas("", campo, numero, cantidad, loteria, VentaTicketsActivity.this.jugadas
                        , totalVendido, tiempoSalvar);
                try {
                    // Re-syncs the shared clock after saving by moving the server time forward by
                    // the request's own duration: a reply of 12:00:00.000 that took 300 ms becomes
                    // 12:00:00.300. On failure the device clock is used.
                    long tiempoInicial = System.currentTimeMillis();
                    TimerService.dateNow = apiHelper.requestDateTimeNow("");
                    TimerService.dateNow.setTime(TimerService.dateNow.getTime() + (System.currentTimeMillis() - tiempoInicial));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    TimerService.dateNow = new Date();
                }
                // The same three stable sorts as after validation, so the rows come out grouped by
                // numlot.
                ordernarJugadas(jugadas, 1);
                ordernarJugadas(jugadas, 2);
                ordernarJugadas(jugadas, 3);
                // Shows a header only on the first row of each numlot group, so rows A, A, B get
                // VISIBLE, GONE, VISIBLE. This depends on the sorts above grouping equal numlot
                // values. Null rows are skipped without resetting the group.
                String loteriaHea = "";
                for (Jugada jugada : jugadas) {
                    if (jugada != null) {
                        jugada.setHeader(loteriaHea.equals(jugada.getNumlot()) ? View.GONE : View.VISIBLE);
                        loteriaHea = jugada.getNumlot();
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                jugadas = new ArrayList<>();
            }
            return jugadas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ocultarButtonCancelProgressDialog();
            dialog.setMessage("Procesando los datos...");
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> result) {
            super.onPostExecute(result);
            view.setEnabled(true);
            dismissProgressDialog();
            // On failure the processing flag is cleared so the timer can act again, and the plays
            // stay for another try. On success the flag stays set until nuevo clears it.
            if (result.isEmpty()) {
                TimerService.isProcesando = false;
                etNumero.requestFocus();
                Snackbar.make(view, "Error procesando los datos.", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(view, "Los datos han sido procesado correctamente.", Snackbar.LENGTH_SHORT).show();
                //Recolectar Informacion de Juagadas
                jugadas.clear();
                // From here jugadas holds the server's saved rows, which the share and print paths
                // read.
                jugadas.addAll(result);
                // With sharing on, printTicket shares the rows. Its first callback prints when
                // printing is enabled, and its second resets the screen through nuevo.
                if (getGlobalvariabledatos().isCompartirTicket()) {
                    //Comparte el ticket y luego imprime si la impresion esta habilitada.
                    PrintViewHelp.printTicket(getContexts(), jugadas, false, new Handler.Callback() {
                        // Snapshot kept by the callback. Its first call copies jugadas, and if
                        // jugadas was emptied by the time it runs again, the rows are put back so
                        // Imprimir still has data.
                        ArrayList<Jugada> jugadasCopy = new ArrayList<>();

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (getGlobalvariabledatos().isImpresion()) {
                                //Si no se copio la jugadas, se copian del listado entrante
                                if (jugadasCopy.isEmpty())
                                    jugadasCopy = (ArrayList<Jugada>) jugadas.clone();
                                if (jugadas.isEmpty())
                                    jugadas = (ArrayList<Jugada>) jugadasCopy.clone();
                                Imprimir();
                            }
                            return false;
                        }
                    }, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            nuevo();
                            return false;
                        }
                    });
                } else {
                    // Without sharing, Imprimir starts the Bluetooth print, whose outcomes end in
                    // nuevo; with printing off, the screen is reset at once.
                    if (getGlobalvariabledatos().isImpresion()) {
                        Imprimir();
                    } else {
                        nuevo();
                    }
                }
            }
        }
    };
    /**
     * Unread message count, set from the first row of each validation result.
     */
    int CantidadMensajesNoLeidos = 0;
    /**
     * Deletes plays on the server. params[1] is {play, list view}, and a null play means every
     * play is deleted in list order. A true result from requestEliminaJugada counts as a failure
     * here: the loop stops, the remaining plays stay, and the task returns true. A false result
     * removes that play locally, on the main thread in onPostExecute.
     */
    AsyncThread<Object, String, Boolean> eliminaJugadasAsync = new AsyncThread<Object, String, Boolean>() {

        View view;
        Jugada jugada;
        ListView lvJugadas;
        ArrayList<Jugada> eliminadas;

        @Override
        protected Boolean doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            jugada = (Jugada) param[0];
            lvJugadas = (ListView) param[1];
            eliminadas = new ArrayList<>();
            RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
            boolean isEliminado = false;
            try {
                if (jugada == null) {
                    // Walks jugadas from the background thread without removing anything, because
                    // removal waits for onPostExecute. With an empty list the loop does not run
                    // and the task returns false, the success value.
                    for (Iterator<Jugada> ji = jugadas.iterator(); ji.hasNext(); ) {
                        Jugada juDatos = ji.next();
                        String numLoto = juDatos.getNumeros2();
                        String numSor = juDatos.getNumsor();
                        double cantidad = juDatos.getCanjug();
                        int codPro = juDatos.getCodpro();
                        isEliminado = apiHelper.requestEliminaJugada("", numLoto, numSor, cantidad, codPro);
                        if (isEliminado) {
                            return true;
                        } else {
                            eliminadas.add(juDatos);
                        }
                    }
                } else {
                    // Single delete: the play goes into eliminadas only when the call returned
                    // false.
                    isEliminado = apiHelper.requestEliminaJugada("", jugada.getNumeros2(), jugada.getNumsor(), jugada.getCanjug(), jugada.getCodpro());
                    if (!isEliminado) {
                        eliminadas.add(jugada);
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                // An exception also reports failure; plays already collected in eliminadas are
                // still removed locally.
                return true;
            }
            return isEliminado;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ocultarButtonCancelProgressDialog();
            dialog.setMessage("Eliminando los datos...");
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            dismissProgressDialog();
            // The plays deleted on the server leave jugadas here, where the timer tick and the
            // list read it, also when a later delete failed.
            jugadas.removeAll(eliminadas);
            // The tag of the calling view decides what follows a successful delete. With no tag
            // and all plays deleted, the screen closes; this is the exit dialog. The cancel button
            // passes tag "" and the screen stays open. A single delete from a view without a tag
            // also refreshes the list. Cancel-all routes through a view that is not on the screen, so
            // its failure shows on the cancel button.
            if (Result) {
                Snackbar.make(view.isAttachedToWindow() ? view : findViewById(R.id.btCancelar), "Error eliminando los datos.", Snackbar.LENGTH_SHORT).show();
            } else if (jugada == null && view.getTag() == null) {
                finish();
            } else {
                if (view.getTag() == null) {
                    // Clears the checked row, so the delete button needs a new selection before
                    // another delete.
                    lvJugadas.setItemChecked(-1, true);
                    ((JugadasAdapter) lvJugadas.getAdapter()).notifyDataSetChanged();
                }
                actualizaBadgeJugadas();
                suma();
            }
        }
    };
    /**
     * Loads the lotteries of one ticket for the copy dialog. Its loterias field is the dialog's
     * own list, not the activity's.
     */
    AsyncThread<Object, String, ArrayList<Loteria>> loteriasOriAsync = new AsyncThread<Object, String, ArrayList<Loteria>>() {

        View view;
        Handler.Callback callLoad;
        String numtic;
        ArrayList<Loteria> loterias;

        @Override
        protected ArrayList<Loteria> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            loterias = (ArrayList<Loteria>) param[0];
            callLoad = (Handler.Callback) param[1];
            numtic = (String) param[2];
            ArrayList<Loteria> loteriasResult;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                loteriasResult = apiHelper.requestLoteriasTicket("", numtic);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                // null tells onPostExecute to leave the dialog's list as it was.
                return null;
            }
            return loteriasResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Loteria> Result) {
            super.onPostExecute(Result);
            if (view != null)
                view.setEnabled(true);
            // Refilled here, on the main thread that the dialog's list reads it on.
            if (Result != null) {
                loterias.clear();
                loterias.addAll(Result);
            }
            // The callback runs on success and on failure alike, so the dialog always hides its
            // loading bar and rebuilds the list.
            callLoad.handleMessage(null);
        }
    };
    /**
     * Request codes for the Bluetooth enable screen. onActivityResult uses them to choose what to
     * print: the current ticket, a summary, or a looked-up ticket.
     */
    private int BLUETOOTH_REQUEST_IMPRIMIR = 1000;
    private int IMPRIMIR_RESUMEN = 1500;
    private int IMPRIMIR_TICKET = 2000;
    /**
     * Buffer shared by the lookup and print flows. imprimirTicketsAsync and pagarTicketAsync
     * append to it, so callers clear it first, and each print outcome clears it afterwards.
     */
    private ArrayList<Jugada> impreList = new ArrayList<>();
    /**
     * Date range of the last summary query in local format; it is passed to ImprimirResumens
     * together with impreList.
     */
    private String fecIni = "";
    private String fecFin = "";

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta_tickets);
        //Mantener la pantalla encendida segun ajuste.
        if (getGlobalvariabledatos().isPantallaLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getString(R.string.app_name) + " - " + getGlobalvariabledatos().getUsuarioIniciado().getNombre());
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // Sets the default locale of the whole process to English, so any default-locale
        // formatting done after this uses English conventions.
        Locale.setDefault(Locale.ENGLISH);
        preferences = getSharedPreferences("Config", MODE_PRIVATE);
        tvTiempoCierre = findViewById(R.id.tvTiempoCierre);
        tvTiempoSalvar = findViewById(R.id.tvTiempoSalvar);
        etAvender = findViewById(R.id.etAvender);
        etNumero = findViewById(R.id.etNumero);
        etTotal = findViewById(R.id.etTotal);
        // TYPE_NULL keeps the soft keyboard away; text reaches these fields only through the
        // keypad's key events.
        etAvender.setInputType(InputType.TYPE_NULL);
        etNumero.setInputType(InputType.TYPE_NULL);
        etTotal.setInputType(InputType.TYPE_NULL);
        etSeleccionado = etNumero;
        etSeleccionado.requestFocus();
        spLoterias = findViewById(R.id.spLoterias);
        // Every keypad button shares this activity as its listener. onClick dispatches on the id,
        // and any id it does not list is typed as the button's label.
        findViewById(R.id.btCero).setOnClickListener(this);
        findViewById(R.id.btUno).setOnClickListener(this);
        findViewById(R.id.btDos).setOnClickListener(this);
        findViewById(R.id.btTres).setOnClickListener(this);
        findViewById(R.id.btCuatro).setOnClickListener(this);
        findViewById(R.id.btCinco).setOnClickListener(this);
        findViewById(R.id.btSeis).setOnClickListener(this);
        findViewById(R.id.btSiete).setOnClickListener(this);
        findViewById(R.id.btOcho).setOnClickListener(this);
        findViewById(R.id.btNueve).setOnClickListener(this);
        findViewById(R.id.btBackspace).setOnClickListener(this);
        findViewById(R.id.btJugadas).setOnClickListener(this);
        findViewById(R.id.btCopiar).setOnClickListener(this);
        findViewById(R.id.btImprimir).setOnClickListener(this);
        findViewById(R.id.btEnter).setOnClickListener(this);
        findViewById(R.id.btOpciones).setOnClickListener(this);
        findViewById(R.id.btCancelar).setOnClickListener(this);
        // Long presses: backspace clears the whole field, and Enter returns focus to the number
        // field.
        findViewById(R.id.btBackspace).setOnLongClickListener(this);
        findViewById(R.id.btEnter).setOnLongClickListener(this);

        // Keypad colors: digits orange, editing and action keys blue, Enter green, options brown,
        // cancel red.
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btCero), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btUno), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btDos), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btTres), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btCuatro), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btCinco), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btSeis), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btSiete), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btOcho), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btNueve), R.color.button_orange_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btBackspace), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btJugadas), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btCopiar), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btImprimir), R.color.button_blue_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btEnter), R.color.button_green_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btOpciones), R.color.button_brown_colors);
        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.btCancelar), R.color.button_red_colors);

        // The badge stays hidden until actualizaBadgeJugadas finds plays.
        badgeJugadas = findViewById(R.id.badgeJugadas);
        badgeJugadas.bringToFront();
        badgeJugadas.setVisibility(View.GONE);
        spLoterias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built over loterias, so the spinner position indexes that list
                // directly.
                loteria = loterias.get(position);
                // Picking a lottery restarts the idle countdown and runs one tick at once, so the
                // labels update without waiting for the service.
                ChangeTiempoSalvar();
                timerServiceListener.onTick(1000);
                // Alpha 210 of 255 gives a partly transparent version of the lottery color for the
                // action bar and background; the status bar below gets the same color fully
                // opaque.
                int colorAlpha = Color.argb(210, Color.red(loteria.getColor()), Color.green(loteria.getColor()), Color.blue(loteria.getColor()));
                ActionBar actionBar = getSupportActionBar();
                //noinspection ConstantConditions
                actionBar.setBackgroundDrawable(UtilAyuda.drawableFromColor(colorAlpha));
                findViewById(R.id.linearParent).setBackgroundColor(colorAlpha);


                //Cambiar color de la barra de estado de celulares con android Kitkat o superior
                Window window = getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int colorOriginal = Color.argb(255, Color.red(loterias.get(position).getColor()), Color.green(loterias.get(position).getColor()), Color.blue(loterias.get(position).getColor()));
                    window.setStatusBarColor(colorOriginal);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Keeps etSeleccionado on whichever of the two fields has focus, so keypad input follows
        // the focus.
        etNumero.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    etSeleccionado = (EditText) v;
            }
        });
        etAvender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    etSeleccionado = etAvender;
            }
        });
        // First creation: Autorizacion with android.R.id.content routes to cargarDatosGenerales,
        // and cancelling that load closes the screen.
        if (savedInstanceState == null) {
            //Solo cargar datos la primera vez
            Autorizacion(findViewById(android.R.id.content), android.R.id.content, true, true, "");
            ChangeTiempoSalvar();
        } else {
            // Restoring: a missing flag key reads as false, so auto-save on close and on idle are
            // both off unless they were saved.
            loterias = savedInstanceState.getParcelableArrayList("Loterias");
            jugadas = savedInstanceState.getParcelableArrayList("Jugadas");
            loteria = savedInstanceState.getParcelable("loteria");
            genticketcierre = savedInstanceState.getBoolean("genticketcierre", false);
            gentickettiempo = savedInstanceState.getBoolean("gentickettiempo", false);
            segautocancelar = savedInstanceState.getInt("segautocancelar");
            //Registra el evento del timer luego de la recarfa de pantalla
            TimerService.setOnTimerServiceListener(timerServiceListener);
            // A null list from the bundle is replaced, so later code can rely on jugadas being
            // non-null.
            if (jugadas != null) {
                actualizaBadgeJugadas();
            } else {
                jugadas = new ArrayList<>();
            }
            // Without saved lotteries the data is loaded again; with them the spinner is rebuilt
            // without forcing the default lottery.
            if (loterias != null) {
                CargarVistaLoteria(false);
            } else {
                Autorizacion(findViewById(android.R.id.content), android.R.id.content, true, true, "");
            }
            // totalVendido is not in the bundle, so the total is recomputed from the restored
            // plays.
            suma();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys must match the reads in onCreate; the lists and the lottery go in as
        // Parcelables.
        savedInstanceState.putParcelableArrayList("Loterias", loterias);
        savedInstanceState.putParcelableArrayList("Jugadas", jugadas);
        savedInstanceState.putBoolean("genticketcierre", genticketcierre);
        savedInstanceState.putBoolean("gentickettiempo", gentickettiempo);
        savedInstanceState.putInt("segautocancelar", segautocancelar);
        savedInstanceState.putParcelable("loteria", loteria);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Sets the idle deadline to the synced clock plus segautocancelar minutes, so 10:00:00 with 2
     * gives 10:02:00. The clone leaves TimerService.dateNow unchanged. The product is computed in
     * int, which stays exact only up to 35791 minutes.
     */
    private void ChangeTiempoSalvar() {
        TimerService.tiempoSalvar = TimerService.dateNow != null ? (Date) TimerService.dateNow.clone() : new Date();
        TimerService.tiempoSalvar.setTime(TimerService.tiempoSalvar.getTime() + segautocancelar * 60 * 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Every click, including the ones that the timer and the dialogs simulate, pushes the idle
        // deadline forward before dispatching.
        ChangeTiempoSalvar();
        switch (v.getId()) {
            case R.id.btBackspace:
                sendKeys_etSelecionado(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.btCancelar:
                // Cancelling needs plays and a selected lottery.
                if (jugadas.isEmpty() || loteria == null) {
                    Snackbar.make(v, "No hay datos para cancelar.", Snackbar.LENGTH_SHORT).show();
                    etNumero.requestFocus();
                    break;
                }
                new AlertDialog.Builder(this)
                        .setMessage("Desea cancelar todas las jugadas actuales?")
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                etNumero.setText("");
                                etAvender.setText("");
                                etNumero.requestFocus();
                                // Builds an off-screen view with id btEliminar and tag "", so
                                // Autorizacion routes to eliminaJugadasAsync with datos {null,
                                // null}. The null play deletes all plays, and the null list is
                                // never read because the list refresh runs only for views without
                                // a tag.
                                View viewEliminar = new View(VentaTicketsActivity.this);
                                viewEliminar.setId(R.id.btEliminar);
                                viewEliminar.setTag("");
                                Autorizacion(viewEliminar, viewEliminar.getId(), true, true, null, null);
                            }
                        })
                        .setNeutralButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .create().show();
                break;
            case R.id.btCopiar:
                if (loteria == null) {
                    Snackbar.make(v, "No hay datos para procesar.", Snackbar.LENGTH_SHORT).show();
                    etNumero.requestFocus();
                    break;
                }
                // With no plays the dialog copies an existing ticket; with plays it copies them
                // into another lottery.
                View viewPrompt = getLayoutInflater().inflate(jugadas.isEmpty() ? R.layout.prompt_copiar_ticket : R.layout.prompt_copiar_jugadas, null);
                Spinner spLoterias = viewPrompt.findViewById(R.id.spLoterias);
                if (!jugadas.isEmpty()) {

                    // Choosing a target lottery writes a command into etNumero: "d" plus its
                    // initials, lowercased and trimmed, so initials NY give dny.
                    spLoterias.setAdapter(new LoteriasSelMultAdapter(this, loterias));
                    spLoterias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Loteria loteria = loterias.get(position);
                            etNumero.setText(("d" + loteria.getIniciales()).toLowerCase().trim());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                // Lotteries of the ticket being copied, filled by loteriasOriAsync and shared by
                // the list, the destination spinner and the PROCESAR handler.
                final ArrayList<Loteria> loteriasOri = new ArrayList<>();
                if (jugadas.isEmpty()) {
                    final Spinner spLoteriasDes = viewPrompt.findViewById(R.id.spLoteriasDes);
                    final ListView lvDatos = viewPrompt.findViewById(R.id.lvDatos);
                    final TextView tvDatosEmpty = viewPrompt.findViewById(R.id.tvDatosEmpty);
                    final ProgressBar pbLoading = viewPrompt.findViewById(R.id.pbLoading);
                    final EditText etTicket = viewPrompt.findViewById(R.id.etTicket);
                    pbLoading.setVisibility(View.GONE);
                    tvDatosEmpty.setVisibility(View.GONE);
                    spLoteriasDes.setEnabled(false);
                    // Puts a SELECCIONAR placeholder in front of a copy of the lotteries, so
                    // spinner position p maps to loterias.get(p - 1): position 3 is loterias[2],
                    // and position 0 clears the destination.
                    ArrayList<Loteria> loteriasNew = (ArrayList<Loteria>) loterias.clone();
                    Loteria loteria = new Loteria();
                    loteria.setDeslot("SELECCIONAR");
                    loteria.setNumlot("");
                    loteria.setLogo(null);
                    loteria.setIndexSelDes(-1);
                    loteriasNew.add(0, loteria);
                    spLoteriasDes.setAdapter(new LoteriasSelMultAdapter(this, loteriasNew));
                    spLoteriasDes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Writes the chosen destination into the checked ticket lottery and
                            // redraws the list; with no row checked, the choice is ignored.
                            int checkedItemPosition = lvDatos.getCheckedItemPosition();
                            if (checkedItemPosition >= 0) {
                                Loteria loteriaOri = (Loteria) lvDatos.getItemAtPosition(lvDatos.getCheckedItemPosition());
                                loteriaOri.setNumlotdes(position != 0 ? loterias.get(position - 1).getNumlot() : "");
                                loteriaOri.setDeslotdes(position != 0 ? loterias.get(position - 1).getDeslot() : "");
                                loteriaOri.setIndexSelDes(position);
                                ((LoteriasTicketAdapter) lvDatos.getAdapter()).notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    lvDatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!loterias.isEmpty()) {
                                spLoteriasDes.setEnabled(true);
                                // Shows the destination already stored on the clicked row.
                                spLoteriasDes.setSelection(loteriasOri.get(position).getIndexSelDes());
                            }
                        }
                    });
                    // Looks up the typed ticket. Id 2000 routes to loteriasOriAsync with datos
                    // {loteriasOri, callback, ticket number}, and the callback also runs on
                    // connection errors, so the loading bar goes away in every case.
                    final Handler.Callback callDatos = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            TimerService.isProcesando = true;
                            // The loading bar appears only while the list is still empty; a reload
                            // keeps the old rows visible until the result arrives.
                            pbLoading.setVisibility(loteriasOri.isEmpty() ? View.VISIBLE : View.GONE);
                            tvDatosEmpty.setVisibility(View.GONE);
                            spLoteriasDes.setSelection(0);
                            spLoteriasDes.setEnabled(false);
                            Autorizacion(null, 2000, false, false, loteriasOri, new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            TimerService.isProcesando = false;
                                            tvDatosEmpty.setVisibility(loteriasOri.isEmpty() ? View.VISIBLE : View.GONE);
                                            pbLoading.setVisibility(View.GONE);
                                            lvDatos.setAdapter(new LoteriasTicketAdapter(getContexts(), loteriasOri));
                                            return false;
                                        }
                                    }
                                    , etTicket.getText().toString().trim());
                            return false;
                        }
                    };
                    etTicket.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Mirrors the ticket number into etNumero as a command, so 123 becomes
                            // T123; an empty field clears it.
                            etNumero.setText(s.toString().isEmpty() ? "" : "T" + s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    etTicket.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                // Enter with no ticket empties the list and shows the empty text;
                                // otherwise the lookup runs. Either way the keyboard is hidden,
                                // and returning true keeps the key from reaching the field.
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    if (etTicket.getText().toString().trim().isEmpty()) {
                                        loteriasOri.clear();
                                        tvDatosEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        callDatos.handleMessage(null);
                                    }
                                    UtilAyuda.OcultarTeclado(etTicket);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
                // One-element array so the anonymous handlers can change it; it tells the dismiss
                // callback whether PROCESAR was pressed.
                final boolean[] procesando = new boolean[1];
                procesando[0] = false;
                // PROCESAR gets a null listener here, and its real handler is set on the button in
                // the first callback below. Pressing it therefore does not dismiss the dialog by
                // itself; dismissProgressDialog closes it through dialogPrincipal after
                // validation.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setView(viewPrompt)
                        .setPositiveButton("PROCESAR", null)
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();
                dialogPrincipal = dialog;
                UtilAyuda.blockOrientacionDialog(dialog, this, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                procesando[0] = true;
                                etSeleccionado = etNumero;
                                etAvender.setText("");
                                // Sends the destination mapping as XML with the next validation,
                                // then simulates Enter on the number field, which holds the T or d
                                // command.
                                loteriasTicket = UtilAyuda.ConvertListLoteriasTicketToXML(loteriasOri);
                                VentaTicketsActivity.this.onClick(findViewById(R.id.btEnter));
                            }
                        });
                        return false;
                    }
                }, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // On dismiss the processing flag is cleared; if PROCESAR was never
                        // pressed, the command text left in etNumero is cleared as well.
                        TimerService.isProcesando = false;
                        if (!procesando[0]) {
                            etSeleccionado = etNumero;
                            etNumero.setText("");
                            etNumero.requestFocus();
                            UtilAyuda.OcultarTeclado(etNumero);
                        }
                        return false;
                    }
                });
                dialog.show();
                // The ticket layout has a text field, so the window resizes for the keyboard.
                if (jugadas.isEmpty())
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                break;
            case R.id.btEnter:
                // Nothing is sent when the number field is selected and empty; an empty amount
                // field still passes and counts as 0.
                if (etSeleccionado == null || etSeleccionado.getText().toString().trim().isEmpty() && etSeleccionado.getId() == R.id.etNumero)
                    break;
                // The amount comes from etAvender only while that field is selected and not empty,
                // so "25" gives 25.0; otherwise it is 0.
                double cantidad = Double.parseDouble(etSeleccionado.getId() == R.id.etAvender && !etAvender.getText().toString().trim().isEmpty() ? etAvender.getText().toString().trim() : "0");
                // Plain digits in the number field make no request: Enter only moves focus to the
                // amount field. The server is called for text with other characters (campo 1) or
                // from the amount field (campo 2); typing 12, then amount 5, sends campo 2, "12",
                // 5.0.
                if (etSeleccionado.getId() != R.id.etNumero || !TextUtils.isDigitsOnly(etNumero.getText()))
                    Autorizacion(v, v.getId(), true, true, etSeleccionado.getId() == R.id.etNumero ? 1 : 2, etNumero.getText().toString().trim()
                            , cantidad, loteria, totalVendido);
                etAvender.requestFocus();
                break;
            case R.id.btImprimir:
                if (jugadas.isEmpty() || loteria == null) {
                    Snackbar.make(v, "No hay datos para procesar.", Snackbar.LENGTH_SHORT).show();
                    etNumero.requestFocus();
                    break;
                }
                // Marks processing before saving; the flag is cleared on failure, on cancel or by
                // nuevo. TimerService.dateNow must be non-null here because it is cloned as the
                // save time.
                TimerService.isProcesando = true;
                Autorizacion(v, v.getId(), true, true, etSeleccionado.getId() == R.id.etNumero ? 1 : 2, etNumero.getText().toString().trim()
                        , 0.0, loteria, totalVendido, TimerService.dateNow.clone());
                break;
            case R.id.btJugadas:
                showJugadas();
                break;
            case R.id.btOpciones:
                opcionesVenta();
                break;
            default:
                // Digit buttons land here and type their label; because of the cast, any other
                // view with an unlisted id must be a Button.
                sendText_etSelecionado(((Button) v).getText().toString());
                break;
        }
    }

    /**
     * Lists the current plays; a long press or the delete button removes one on the server.
     * The background takes the selected lottery's color; with none selected it keeps the layout's.
     */
    private void showJugadas() {
        final View view = getLayoutInflater().inflate(R.layout.prompt_consulta_jugadas, null);
        if (loteria != null)
            view.setBackgroundColor(loteria.getColor());
        final ListView lvJugadas = view.findViewById(R.id.lvJugadas);
        // The adapter wraps the live jugadas list, so removals done by eliminaJugadasAsync show
        // after notifyDataSetChanged.
        lvJugadas.setAdapter(new JugadasAdapter(this, jugadas));
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btEliminar), R.color.button_blue_colors);
        lvJugadas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long l) {
                Jugada jugada = (Jugada) lvJugadas.getItemAtPosition(position);
                new AlertDialog.Builder(dialog.getContext())
                        .setMessage("Desea eliminar esta jugada: " + jugada.getNumeros2() + " " + jugada.getTipo().trim() + "?")
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Passes the dialog's delete button as the view, so its tag
                                // decides whether the list refreshes and it is re-enabled when the
                                // task ends.
                                Autorizacion(view.findViewById(R.id.btEliminar), R.id.btEliminar, true, true, jugada, lvJugadas);
                            }
                        })
                        .setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .create().show();
                return false;
            }
        });
        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btEliminar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A delete needs a checked row.
                if (jugadas.isEmpty() || lvJugadas.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar una jugada.", Snackbar.LENGTH_SHORT).show();
                } else {
                    Jugada jugada = (Jugada) lvJugadas.getItemAtPosition(lvJugadas.getCheckedItemPosition());
                    new AlertDialog.Builder(dialog.getContext())
                            .setMessage("Desea eliminar esta jugada: " + jugada.getNumeros2() + " " + jugada.getTipo().trim() + "?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Autorizacion(view, view.getId(), true, true, jugada, lvJugadas);
                                }
                            })
                            .setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .create().show();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, this);
        dialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btBackspace:
                // A long press on backspace clears the selected field instead of one character.
                if (etSeleccionado != null)
                    etSeleccionado.setText("");
                break;
            case R.id.btEnter:
                etNumero.requestFocus();
                break;
            default:
                return false;
        }
        // Returning true consumes the long press, so the normal click does not also run.
        return true;
    }

    /**
     * Turns the text into key events through the virtual keyboard map and dispatches only the
     * key-down events; the EditText inserts each character at the cursor on key-down.
     */
    private void sendText_etSelecionado(String text) {
        if (etSeleccionado != null && text != null && !text.isEmpty()) {
            KeyCharacterMap CharMap;
            char[] szRes = text.toCharArray();
            CharMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
            KeyEvent[] events = CharMap.getEvents(szRes);
            for (KeyEvent event : events) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        etSeleccionado.dispatchKeyEvent(event);
                        break;
                }
            }
        }
    }


    private void sendKeys_etSelecionado(int keyCode) {
        if (etSeleccionado != null) {
            // Sends one key-down, so KEYCODE_DEL deletes the character before the cursor.
            etSeleccionado.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    /**
     * Closes the progress dialog and the last prompt, each in its own try block, so a failure on
     * the first still lets the second close.
     */
    private void dismissProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog.cancel();
            }
        } catch (Exception igored) {
            igored.printStackTrace();
        }
        try {
            if (dialogPrincipal != null && dialogPrincipal.isShowing()) {
                dialogPrincipal.dismiss();
                dialogPrincipal.cancel();
            }
        } catch (Exception igored) {
            igored.printStackTrace();
        }
    }

    private void ocultarButtonCancelProgressDialog() {
        // Hides the negative button plus its parent and grandparent, so the whole button bar
        // disappears; it acts only while the dialog is showing.
        if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            ((View) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getParent()).setVisibility(View.GONE);
            ((View) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getParent().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Runs one operation through RedAyuda. The varargs datos array is passed whole as params[1] to
     * the task chosen by idViewCall, so the caller's argument order must match the reads in that
     * task's doInBackground.
     */
    private void Autorizacion(View view, int idViewCall, boolean showLoading, boolean permiteLocalCall, Object... datos) {

        RedAyuda.Autorizacion(view, idViewCall, this, getGlobalvariabledatos().getCompania(), showLoading, permiteLocalCall, true, new RedAyuda.OnAutorizacion() {

            @Override
            protected void onPreinicio(View view, int idViewCall, boolean showLoading) {
                // The view stays disabled while the request runs; the task's onPostExecute, or
                // onCancelado and onErrorConexion, enable it again.
                if (view != null)
                    view.setEnabled(false);
            }

            @Override
            protected void onConectado(View view, int idViewCall, boolean isLocalCall, ProgressDialog dialog, boolean showLoading) {

                // Stores the progress dialog before execute, because the tasks' onPreExecute set
                // its message.
                VentaTicketsActivity.this.dialog = dialog;
                switch (idViewCall) {

                    case android.R.id.content:
                        cargarDatosGenerales.execute();
                        break;
                    case R.id.btEnter:
                        validarNumeroAsync.execute(view, datos);
                        break;
                    case R.id.btEliminar:
                        eliminaJugadasAsync.execute(view, datos);
                        break;
                    case R.id.btImprimir:
                        salvarJugadasAsync.execute(view, datos);
                        break;
                    case 2000:
                        loteriasOriAsync.execute(view, datos);
                        break;
                    case 3000:
                        imprimirTicketsAsync.execute(view, datos);
                        break;
                    case R.id.action_ventas:
                        ticketsVendidosAsync.execute(view, datos);
                        break;
                    case R.id.action_pagarticket:
                        ticketsGanadoresAsync.execute(view, datos);
                        break;
                    case R.id.btPagar:
                        pagarTicketAsync.execute(view, datos);
                        break;
                    case R.id.action_cuadre:
                        resumensAsync.execute(view, datos);
                        break;
                    case R.id.action_sorteos:
                        premiosAsync.execute(view, datos);
                        break;
                    case R.id.btCancelarTicket:
                        cancelarTicketAsync.execute(view, datos);
                        break;
                }

            }

            @Override
            protected void onCancelado(View view, int idViewCall, boolean showLoading) {
                if (view != null)
                    view.setEnabled(true);

                switch (idViewCall) {

                    case android.R.id.content:
                        // Cancelling the initial load also finishes the activity.
                        cargarDatosGenerales.cancel();
                        finish();
                        break;
                    case R.id.btEnter:
                        validarNumeroAsync.cancel();
                        break;
                    case R.id.btEliminar:
                        eliminaJugadasAsync.cancel();
                        break;
                    case R.id.btImprimir:
                        // Clears the processing flag set by the btImprimir click, because no save
                        // will run.
                        TimerService.isProcesando = false;
                        salvarJugadasAsync.cancel();
                        break;
                    case 2000:
                        loteriasOriAsync.cancel();
                        break;
                    case 3000:
                        imprimirTicketsAsync.cancel();
                        break;
                    case R.id.action_ventas:
                        ticketsVendidosAsync.cancel();
                        break;
                    case R.id.action_pagarticket:
                        ticketsGanadoresAsync.cancel();
                        break;
                    case R.id.btPagar:
                        pagarTicketAsync.cancel();
                        break;
                    case R.id.action_cuadre:
                        resumensAsync.cancel();
                        break;
                    case R.id.action_sorteos:
                        premiosAsync.cancel();
                        break;
                    case R.id.btCancelarTicket:
                        cancelarTicketAsync.cancel();
                        break;
                }

            }

            @Override
            protected void onErrorConexion(View view, int idViewCall, boolean showLoading) {
                if (view != null)
                    view.setEnabled(true);

                switch (idViewCall) {
                    case 2000:
                        // The copy dialog's callback still runs on a connection error so it stops
                        // its loading bar; the length and null checks guard the call.
                        if (datos.length > 1 && datos[1] != null) {
                            Handler.Callback callBack = (Handler.Callback) datos[1];
                            callBack.handleMessage(null);
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            protected void onErrorConexionNoConfigurada(View view, int idViewCall, boolean showLoading) {

                switch (idViewCall) {
                    case 2000:
                        if (datos.length > 1 && datos[1] != null) {
                            Handler.Callback callBack = (Handler.Callback) datos[1];
                            callBack.handleMessage(null);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Rebuilds the spinner over loterias. With asingDefecto, it selects the lottery whose numlot
     * matches the first lottery's getNumlotdefecto.
     */
    private void CargarVistaLoteria(boolean asingDefecto) {
        ArrayList<String> listLoterias = new ArrayList<>();
        for (Loteria loteria : loterias) {
            listLoterias.add(loteria.getDeslot());
        }

        spLoterias.setAdapter(new LoteriasSelMultAdapter(this, loterias));
        if (!loterias.isEmpty() && asingDefecto)
            setIndexLoteriaSpinner(loterias.get(0).getNumlotdefecto());
    }

    /**
     * Linear search on the trimmed numlot. No match leaves the selection unchanged, and any
     * exception is logged.
     */
    private void setIndexLoteriaSpinner(String numlot) {

        try {
            for (int i = 0; i < spLoterias.getCount(); i++) {

                Loteria loteria = loterias.get(i);
                String id = loteria.getNumlot().trim();
                if (id.equals(numlot.trim())) {
                    spLoterias.setSelection(i);
                    break;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Sorts in place by one key per call: 1 numeric value, 2 codpro, 3 numlot, 4 numtic, 5 estado;
     * any other code makes compare return -1. Callers chain calls and rely on the stable sort to
     * keep the earlier orders within ties.
     */
    private void ordernarJugadas(ArrayList<Jugada> jugadasRes, final int tipOrden) {
        if (!jugadasRes.isEmpty())
            Collections.sort(jugadasRes, new Comparator<Jugada>() {
                public int compare(Jugada a, Jugada b) {
                    switch (tipOrden) {
                        case 1:
                            double numeros1 = Double.parseDouble(a.getNumeros());
                            double numeros2 = Double.parseDouble(b.getNumeros());
                            return Double.compare(numeros1, numeros2);
                        case 2:
                            int codpro1 = a.getCodpro();
                            int codpro2 = b.getCodpro();
                            return Integer.compare(codpro1, codpro2);
                        case 3:
                            return a.getNumlot().trim().compareTo(b.getNumlot().trim());
                        case 4:
                            return a.getNumtic().trim().compareTo(b.getNumtic().trim());
                        case 5:
                            return Integer.compare(a.getEstado(), b.getEstado());
                    }
                    return -1;
                }
            });
    }

    /**
     * Resets the sale. The processing flag and the plays are cleared first, so the badge, the
     * listener and the total all read the empty list.
     */
    private void nuevo() {
        TimerService.isProcesando = false;
        jugadas.clear();
        etNumero.requestFocus();
        etNumero.setText("");
        actualizaBadgeJugadas();
        if (callUpdateListview != null) {
            Message msg = new Message();
            callUpdateListview.handleMessage(msg);
        }
        suma();
    }

    /**
     * Merges server rows into jugadas by codpro, numeros2 and numsor. A match adds the quantities
     * and reprices with the incoming price, so 10 existing plus 5 at 1.5 gives canjug 15 and
     * importe 22.5. An unmatched row is added with importe canjug * preven.
     */
    private void agregaJugadas(ArrayList<Jugada> datosInsertar) {
        if (!datosInsertar.isEmpty()) {
            Jugada juDatos;
            String numloelimina = "";
            String numlotcambia = "";
            for (Jugada jugada : datosInsertar) {
                // Read on every row, so the last row's values decide which lottery to drop and
                // which to switch to.
                numloelimina = jugada.getNumloteliminar();
                numlotcambia = jugada.getNumlotcambiar();
                double cantidad = jugada.getCanjug();
                double precio = jugada.getPreven();
                double canant = 0;
                int pos = buscarJugadaPos(jugada, jugadas);
                if (pos >= 0) {
                    juDatos = jugadas.get(pos);
                    canant = juDatos.getCanjug();
                }
                if (pos < 0) {
                    juDatos = jugada;
                    jugadas.add(juDatos);
                } else {
                    juDatos = jugadas.get(pos);
                }
                double valor = (canant + cantidad) * precio;
                juDatos.setCanjug(cantidad + canant);
                juDatos.setImporte(valor);
            }
            // Drops every play of that lottery, compared trimmed and ignoring case, then resets
            // the number field.
            if (!UtilAyuda.isNullOrEmpty(numloelimina)) {//Eliminar Loteria
                etNumero.setText("");
                for (Iterator<Jugada> ji = jugadas.iterator(); ji.hasNext(); ) {
                    juDatos = ji.next();
                    if (juDatos.getNumlot().trim().equalsIgnoreCase(numloelimina.trim()))
                        ji.remove();
                }
                etNumero.setText("");
                etNumero.requestFocus();
            }

            // The total is refreshed before the spinner switch, which fires onItemSelected.
            suma();
            if (!UtilAyuda.isNullOrEmpty(numlotcambia)) {
                setIndexLoteriaSpinner(numlotcambia);
            }
        }
    }

    /**
     * Returns the index of the first play with the same codpro and the same trimmed numeros2 and
     * numsor, compared ignoring case; returns -1 when none matches, including for an empty list.
     */
    public int buscarJugadaPos(Jugada jugada, ArrayList<Jugada> jugadas) {
        if (!jugadas.isEmpty()) {
            int pos = 0;
            for (Jugada juDatos : jugadas) {
                int codpro = juDatos.getCodpro();
                String colnum = juDatos.getNumeros2();
                String numsor = juDatos.getNumsor();
                if (jugada.getCodpro() == codpro && colnum.trim().equalsIgnoreCase(jugada.getNumeros2().trim()) &&
                        numsor.trim().equalsIgnoreCase(jugada.getNumsor().trim()))
                    return pos;
                pos++;
            }
        }
        return -1;
    }

    public void suma() {
        // Starts from 0 and shows it before summing, so an empty list ends at 0.
        totalVendido = 0;
        etTotal.setText(UtilAyuda.getFormattedNumber(totalVendido));
        for (Jugada jugada : jugadas) {
            totalVendido += jugada.getImporte();
        }
        etTotal.setText(UtilAyuda.getFormattedNumber(totalVendido));
    }

    private void actualizaBadgeJugadas() {
        // The badge is hidden at zero plays and shows the count otherwise.
        badgeJugadas.setVisibility(jugadas.isEmpty() ? View.GONE : View.VISIBLE);
        badgeJugadas.setText(String.valueOf(jugadas.size()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back; other menu items are not handled here.
        if (item.getItemId() == android.R.id.home) {
            DialogClose();
            return true;
        }
        return false;
    }

    /**
     * Detecta cuando el boton atras es presionado del celular
     */
    @Override
    public void onBackPressed() {
        DialogClose();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Muestra dialog de confirmacion de salida
     */
    private void DialogClose() {
        // SI deletes every play on the server through Autorizacion with id btEliminar and datos
        // {null, null}, using the on-screen btCancelar as the view. With no plays, the screen
        // closes without asking.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("¿Desea salir sin procesar las jugadas?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        View view = findViewById(R.id.btCancelar);
                        Autorizacion(view, R.id.btEliminar, true, true, null, null);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        UtilAyuda.blockOrientacionDialog(dialog, this);
        //Mostrar dialog de cierre solo si hay jugadas iniciadas.
        if (!jugadas.isEmpty()) {
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped during configuration changes, so a rotation keeps the listener and the flag for
        // the recreated screen; a real close unregisters the listener and clears the flag held by
        // TimerService.
        if (!isChangingConfigurations()) {
            TimerService.setOnTimerServiceListener(null);
            TimerService.isProcesando = false;
        }
    }

    // Obtiene un objeto que permite iniciar los valores de la clase padre, siendo accesible desde todos los activitys.
    private GlobarVariableDatos getGlobalvariabledatos() {
        // Requires the application class to be GlobarVariableDatos, which supplies the logged-in
        // user, the company and the screen-lock, print and share settings.
        return ((GlobarVariableDatos) getApplicationContext());
    }

    /**
     * Prints the current ticket by asking the system to enable Bluetooth with
     * BLUETOOTH_REQUEST_IMPRIMIR; onActivityResult continues from there. Without an adapter the
     * sale is reset, and with no plays nothing happens.
     */
    private void Imprimir() {
        if (!jugadas.isEmpty()) {
            BluetoothAdapter bluetoothAdapter = null;
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (bluetoothAdapter == null) {
                nuevo();
                Toast.makeText(getContexts(), "El dispositivo no contiene la tecnología bluetooth.", Toast.LENGTH_SHORT).show();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_IMPRIMIR);
            }
        }
    }

    /**
     * Three independent checks, one per request code. The ticket-sale branch ends its connect,
     * close, cancel and refusal outcomes in nuevo; the summary and lookup branches clear impreList
     * instead.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BLUETOOTH_REQUEST_IMPRIMIR) {
            if (resultCode == RESULT_OK) {
                ConectionWithPrint conexionBluetooth = new ConectionWithPrint(getContexts()) {
                    @Override
                    public void conexionStatus(boolean isConnected) {
                        if (isConnected) {
                            Toast.makeText(getContexts(), "Conexión establecida.", Toast.LENGTH_SHORT).show();
                            PrintJugadas printCobro = new PrintJugadas(getContexts(), printer);
                            // Prints the saved rows with the second argument false; the lookup
                            // reprint further down passes true.
                            if (printCobro.ImprimirJugadas(jugadas, false)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContexts());
                                dialog.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                                dialog.show();
                            }
                            // The connection is closed and the sale reset whether or not printing
                            // succeeded.
                            closeBlutoothConnection();
                            nuevo();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, establecer conexión con la Impresora.", Toast.LENGTH_SHORT).show();
                            nuevo();
                        }
                    }

                    @Override
                    public void closeConexionStatus(boolean isClosed) {
                        if (isClosed) {
                            Toast.makeText(getContexts(), "Conexión cerrada.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, cerrar la conexión.", Toast.LENGTH_SHORT).show();
                        }
                        nuevo();
                    }

                    @Override
                    public void onPaperListo(boolean isPaperListo) {

                    }

                    @Override
                    public void onSobreCalentado(boolean isSobreCalentado) {

                    }

                    @Override
                    public void onBatteriaBaja(boolean isBatteriaBaja) {

                    }

                    @Override
                    public void onCancelPrint(boolean isCanceladoManual) {
                        nuevo();
                    }
                };
                conexionBluetooth.establishBluetoothConnection();
            } else {
                Toast.makeText(getContexts(), "No se pudo, activar el Bluetooth.", Toast.LENGTH_SHORT).show();
                nuevo();
            }
        }
        if (requestCode == IMPRIMIR_RESUMEN) {
            if (resultCode == RESULT_OK) {
                ConectionWithPrint conexionBluetooth = new ConectionWithPrint(getContexts()) {
                    @Override
                    public void conexionStatus(boolean isConnected) {
                        if (isConnected) {
                            Toast.makeText(getContexts(), "Conexión establecida.", Toast.LENGTH_SHORT).show();
                            PrintResumens printResumens = new PrintResumens(getContexts(), printer);
                            // Prints the summary rows with the date range saved by showResumen.
                            if (printResumens.ImprimirResumens(impreList, fecIni, fecFin)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContexts());
                                dialog.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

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
                    public void closeConexionStatus(boolean isClosed) {
                        if (isClosed) {
                            Toast.makeText(getContexts(), "Conexión cerrada.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, cerrar la conexión.", Toast.LENGTH_SHORT).show();
                        }
                        impreList.clear();
                    }

                    @Override
                    public void onPaperListo(boolean isPaperListo) {

                    }

                    @Override
                    public void onSobreCalentado(boolean isSobreCalentado) {

                    }

                    @Override
                    public void onBatteriaBaja(boolean isBatteriaBaja) {

                    }

                    @Override
                    public void onCancelPrint(boolean isCanceladoManual) {
                        impreList.clear();
                    }
                };
                conexionBluetooth.establishBluetoothConnection();
            } else {
                Toast.makeText(getContexts(), "No se pudo, activar el Bluetooth.", Toast.LENGTH_SHORT).show();
                impreList.clear();
            }
        }
        if (requestCode == IMPRIMIR_TICKET) {
            if (resultCode == RESULT_OK) {
                ConectionWithPrint conexionBluetooth = new ConectionWithPrint(getContexts()) {
                    @Override
                    public void conexionStatus(boolean isConnected) {
                        if (isConnected) {
                            Toast.makeText(getContexts(), "Conexión establecida.", Toast.LENGTH_SHORT).show();
                            PrintJugadas printJugadas = new PrintJugadas(getContexts(), printer);
                            // Prints the rows that imprimirTicketsAsync loaded into impreList.
                            if (printJugadas.ImprimirJugadas(impreList, true)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContexts());
                                dialog.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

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
                    public void closeConexionStatus(boolean isClosed) {
                        if (isClosed) {
                            Toast.makeText(getContexts(), "Conexión cerrada.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContexts(), "No se pudo, cerrar la conexión.", Toast.LENGTH_SHORT).show();
                        }
                        impreList.clear();
                    }

                    @Override
                    public void onPaperListo(boolean isPaperListo) {

                    }

                    @Override
                    public void onSobreCalentado(boolean isSobreCalentado) {

                    }

                    @Override
                    public void onBatteriaBaja(boolean isBatteriaBaja) {

                    }

                    @Override
                    public void onCancelPrint(boolean isCanceladoManual) {
                        impreList.clear();
                    }
                };
                conexionBluetooth.establishBluetoothConnection();
            } else {
                Toast.makeText(getContexts(), "No se pudo, activar el Bluetooth.", Toast.LENGTH_SHORT).show();
                impreList.clear();
            }
        }
    }

    /**
     * Builds a popup menu from menu_venta_opciones anchored on btOpciones; the RestrictedApi
     * suppression covers MenuBuilder and MenuPopupHelper.
     */
    @SuppressLint("RestrictedApi")
    private void opcionesVenta() {
        final MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_venta_opciones, menuBuilder);
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Same in: with plays present, the operator checks lotteries, and etNumero gets
                // their numlot values joined with semicolons, such as 01;05;, which are sent for
                // validation with funcion 2.
                if (item.getItemId() == R.id.action_losmismoen) {
                    if (jugadas.isEmpty()) {
                        Snackbar.make(findViewById(R.id.btOpciones), "No hay datos para procesar.", Snackbar.LENGTH_SHORT).show();
                        etNumero.requestFocus();
                    } else {
                        View view = getLayoutInflater().inflate(R.layout.prompt_loterias_sel_mult, null);
                        final ListView lvDatos = view.findViewById(R.id.lvDatos);
                        // Shallow copy: the list is separate, but the lottery objects are shared
                        // with loterias.
                        final ArrayList<Loteria> loteriasOri = (ArrayList<Loteria>) loterias.clone();
                        lvDatos.setAdapter(new LoteriasSelMultAdapter(getContexts(), loteriasOri));
                        final boolean[] procesando = {false};
                        final AlertDialog dialog = new AlertDialog.Builder(VentaTicketsActivity.this)
                                .setView(view)
                                .setPositiveButton("PROCESAR", null)
                                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        dialogPrincipal = dialog;
                        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        etSeleccionado = etNumero;
                                        etAvender.setText("");
                                        ArrayList<Loteria> loterias = UtilAyuda.getCheckedItemsListView(lvDatos);
                                        if (!loterias.isEmpty()) {
                                            procesando[0] = true;
                                            StringBuilder lista = new StringBuilder();
                                            for (Loteria loteria : loterias) {
                                                lista.append(loteria.getNumlot()).append(";");
                                            }
                                            etNumero.setText(lista.toString());
                                            loteriasTicket = "";
                                            funcion = 2;
                                            VentaTicketsActivity.this.onClick(findViewById(R.id.btEnter));
                                        }
                                    }
                                });
                                return false;
                            }
                        }, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (!procesando[0]) {
                                    etSeleccionado = etNumero;
                                    etNumero.setText("");
                                    etNumero.requestFocus();
                                    UtilAyuda.OcultarTeclado(etNumero);
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    }
                } else if (item.getItemId() == R.id.action_cambiarloteria) {
                    if (jugadas.isEmpty()) {
                        Snackbar.make(findViewById(R.id.btOpciones), "No hay datos para procesar.", Snackbar.LENGTH_SHORT).show();
                        etNumero.requestFocus();
                    } else {
                        View view = getLayoutInflater().inflate(R.layout.prompt_loterias_sel_mult, null);
                        final ListView lvDatos = view.findViewById(R.id.lvDatos);
                        final ArrayList<Loteria> loteriasOri = (ArrayList<Loteria>) loterias.clone();
                        lvDatos.setAdapter(new LoteriasSelMultAdapter(getContexts(), loteriasOri));
                        // Single choice: a row click at once sends "C" plus the lottery's trimmed
                        // initials with funcion 0; rows with blank initials do nothing.
                        lvDatos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        final boolean[] procesando = {false};
                        final AlertDialog dialog = new AlertDialog.Builder(VentaTicketsActivity.this).
                                setView(view)
                                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        dialogPrincipal = dialog;
                        lvDatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                etSeleccionado = etNumero;
                                etAvender.setText("");
                                Loteria loteria = loteriasOri.get(position);
                                if (!loteria.getIniciales().trim().isEmpty()) {
                                    procesando[0] = true;
                                    etNumero.setText("C" + loteria.getIniciales().trim());
                                    loteriasTicket = "";
                                    funcion = 0;
                                    VentaTicketsActivity.this.onClick(findViewById(R.id.btEnter));
                                }
                            }
                        });
                        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        return false;
                                    }
                                }
                                , new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (!procesando[0]) {
                                            etSeleccionado = etNumero;
                                            etNumero.setText("");
                                            etNumero.requestFocus();
                                            UtilAyuda.OcultarTeclado(etNumero);
                                        }
                                        return false;
                                    }
                                });
                        dialog.show();
                    }
                } else if (item.getItemId() == R.id.action_combinar) {
                    // Marks processing while the combine dialog is open; dismissing it clears the
                    // flag and restarts the idle countdown.
                    TimerService.isProcesando = true;
                    View view = getLayoutInflater().inflate(R.layout.prompt_combinar_numeros, null);
                    // These local fields shadow the activity's etNumero, so the activity's field
                    // is reached through VentaTicketsActivity.this below.
                    final FormEditText etNumero = view.findViewById(R.id.etNumero);
                    final FormEditText etNumero2 = view.findViewById(R.id.etNumero2);
                    final FormEditText etNumero3 = view.findViewById(R.id.etNumero3);
                    final FormEditText etCombinacion = view.findViewById(R.id.etCombinacion);
                    final FormEditText etCanqui = view.findViewById(R.id.etCanqui);
                    final FormEditText etCanpal = view.findViewById(R.id.etCanpal);
                    final FormEditText etCantri = view.findViewById(R.id.etCantri);
                    Button btSalir = view.findViewById(R.id.btSalir);
                    Button btProcesar = view.findViewById(R.id.btProcesar);
                    final AlertDialog dialog = new AlertDialog.Builder(VentaTicketsActivity.this).
                            setView(view)
                            .create();
                    dialogPrincipal = dialog;
                    // Not cancelable by back or by an outside touch; it closes through Salir, or
                    // through dialogPrincipal after validation.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    final boolean[] procesando = {false};
                    btSalir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    btProcesar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            etSeleccionado = VentaTicketsActivity.this.etNumero;
                            etAvender.setText("");
                            String texto = "";
                            // Without a combination, up to three numbers are joined by commas: 12,
                            // 34, 56 give 12,34,56; only 12 gives 12,; only 34 and 56 give 34,56.
                            // A combination without a comma gets one appended, so 123456 becomes
                            // 123456,.
                            if (UtilAyuda.isNullOrEmpty(etCombinacion.getText().toString())) {
                                if (!UtilAyuda.isNullOrEmpty(etNumero.getText().toString())) {
                                    texto += etNumero.getText().toString().trim() + ",";
                                }
                                if (!UtilAyuda.isNullOrEmpty(etNumero2.getText().toString())) {
                                    texto += etNumero2.getText().toString().trim();
                                }
                                if (!UtilAyuda.isNullOrEmpty(etNumero3.getText().toString())) {
                                    if (!UtilAyuda.isNullOrEmpty(texto) && !texto.substring(texto.length() - 1).equals(",")) {
                                        texto += ",";
                                    }
                                    texto += etNumero3.getText().toString().trim();
                                }
                            } else {
                                texto = etCombinacion.getText().toString().trim();
                                texto = texto.contains(",") ? texto : texto + ",";
                            }
                            if (!texto.trim().isEmpty()) {
                                loteriasTicket = "";
                                funcion = 1;
                                // Empty counts read as 0, and at least one of the three must be
                                // positive, so 5, empty, empty passes as 5, 0, 0.
                                Canqui = Integer.parseInt(!UtilAyuda.isNullOrEmpty(etCanqui.getText().toString()) ? etCanqui.getText().toString().trim() : "0");
                                Canpal = Integer.parseInt(!UtilAyuda.isNullOrEmpty(etCanpal.getText().toString()) ? etCanpal.getText().toString().trim() : "0");
                                Cantri = Integer.parseInt(!UtilAyuda.isNullOrEmpty(etCantri.getText().toString()) ? etCantri.getText().toString().trim() : "0");
                                if (Canqui + Canpal + Cantri <= 0) {
                                    Toast.makeText(getContexts(), "Debe digitar al meno un campo de cantidad.", Toast.LENGTH_LONG).show();
                                    etCanqui.requestFocus();
                                    return;
                                }
                                procesando[0] = true;
                                VentaTicketsActivity.this.etNumero.setText(texto.trim());
                                VentaTicketsActivity.this.onClick(findViewById(R.id.btEnter));
                            } else {
                                Toast.makeText(getContexts(), "Debe digitar al meno un campo de numeros.", Toast.LENGTH_LONG).show();
                                etNumero.requestFocus();
                            }
                        }
                    });
                    UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            etNumero.requestFocus();
                            return false;
                        }
                    }, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            ChangeTiempoSalvar();
                            TimerService.isProcesando = false;
                            if (!procesando[0]) {
                                etSeleccionado = VentaTicketsActivity.this.etNumero;
                                VentaTicketsActivity.this.etNumero.setText("");
                                VentaTicketsActivity.this.etNumero.requestFocus();
                                UtilAyuda.OcultarTeclado(VentaTicketsActivity.this.etNumero);
                            }
                            return false;
                        }
                    });
                    dialog.show();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                } else if (item.getItemId() == R.id.action_ventas) {
                    // Query options build a detached view with the menu item's id and a color. The
                    // id picks the task in Autorizacion, and the background is cloned into the
                    // result dialog. Prizes skip the filter dialog.
                    View view = new View(VentaTicketsActivity.this);
                    view.setId(item.getItemId());
                    view.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));
                    UtilAyuda.showFiltroGeneral(VentaTicketsActivity.this, view, new UtilAyuda.OnBuscarListener() {
                        @Override
                        public void onBuscar(View v, DateCustom fechaIni, DateCustom fechaFin, Dictionary<String, String> filtros) {
                            showTicketsVendidos(v, fechaIni, fechaFin, filtros);
                        }

                        @Override
                        public void onCancelar(View v) {

                        }

                    });

                } else if (item.getItemId() == R.id.action_pagarticket) {
                    View view = new View(VentaTicketsActivity.this);
                    view.setId(item.getItemId());
                    view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    UtilAyuda.showFiltroGeneral(VentaTicketsActivity.this, view, new UtilAyuda.OnBuscarListener() {
                        @Override
                        public void onBuscar(View v, DateCustom fechaIni, DateCustom fechaFin, Dictionary<String, String> filtros) {
                            showTicketsGanadores(v, fechaIni, fechaFin, filtros);
                        }

                        @Override
                        public void onCancelar(View v) {

                        }

                    });
                } else if (item.getItemId() == R.id.action_cuadre) {
                    View view = new View(VentaTicketsActivity.this);
                    view.setId(item.getItemId());
                    view.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_dark));
                    UtilAyuda.showFiltroGeneral(VentaTicketsActivity.this, view, new UtilAyuda.OnBuscarListener() {
                        @Override
                        public void onBuscar(View v, DateCustom fechaIni, DateCustom fechaFin, Dictionary<String, String> filtros) {
                            showResumen(v, fechaIni, fechaFin, filtros);
                        }

                        @Override
                        public void onCancelar(View v) {

                        }

                    });
                } else if (item.getItemId() == R.id.action_sorteos) {
                    View view = new View(VentaTicketsActivity.this);
                    view.setId(item.getItemId());
                    view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    showPremios(view);
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, findViewById(R.id.btOpciones));
        optionsMenu.show();
    }

    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    private void showTicketsVendidos(View vv, DateCustom dateIni, DateCustom dateFin, Dictionary<String, String> filtros) {
        ArrayList<Jugada> ticketsVendidos = new ArrayList<>();
        View view = getLayoutInflater().inflate(R.layout.prompt_tickets_vendidos, null);
        view.setBackground(UtilAyuda.cloneDrawable(vv));
        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);
        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                double total = 0.00;
                for (Jugada jugada : ticketsVendidos) {
                    total += jugada.getMonto();
                }
                tvTotal.setText(UtilAyuda.getFormattedNumber(total));
                return false;
            }
        };
        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                ticketsVendidos.clear();
                lvDatos.setAdapter(new TicketsVendidosAdapter(getContexts(), ticketsVendidos));
                // The datos order {list, callback, start, end, filters} matches the reads in
                // ticketsVendidosAsync; showLoading is false.
                Autorizacion(view, R.id.action_ventas, false, true, ticketsVendidos, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                lvDatos.setAdapter(new TicketsVendidosAdapter(getContexts(), ticketsVendidos));
                                lvDatos.setItemChecked(-1, true);
                                tvDatosEmpty.setVisibility(ticketsVendidos.isEmpty() ? View.VISIBLE : View.GONE);
                                pbLoading.setVisibility(View.GONE);
                                callTotal.handleMessage(null);
                                return false;
                            }
                        }
                        , dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), filtros);
                return false;
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btDetalle), R.color.button_green_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btImprimir), R.color.button_blue_colors);
        // Printing is offered when either printing or sharing is enabled.
        view.findViewById(R.id.btImprimir).setVisibility(getGlobalvariabledatos().isImpresion() || getGlobalvariabledatos().isCompartirTicket() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btCancelarTicket).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels a load that is still running before closing.
                ticketsVendidosAsync.cancel();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btImprimir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ticketsVendidos.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                } else {
                    // impreList is cleared because imprimirTicketsAsync appends to it; id 3000
                    // routes to that task with datos {ticket, callback}.
                    impreList.clear();
                    Jugada ticket = ticketsVendidos.get(lvDatos.getCheckedItemPosition());
                    Autorizacion(v, 3000, true, true, ticket, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (getGlobalvariabledatos().isCompartirTicket()) {

                                PrintViewHelp.printTicket(getContexts(), impreList, true, new Handler.Callback() {
                                    // The same snapshot as in salvarJugadasAsync, keeping
                                    // impreList's rows for a print if the second callback emptied
                                    // the list in between.
                                    ArrayList<Jugada> impListCopy = new ArrayList<>();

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
                            } else {
                                Imprimir(IMPRIMIR_TICKET);
                            }
                            return false;
                        }
                    });
                }
            }
        });
        // A long press loads and shows a ticket's plays without first checking a row.
        lvDatos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View vi, int position, long l) {
                Jugada ticket = ticketsVendidos.get(position);
                final View btDetalle = view.findViewById(R.id.btDetalle);
                Autorizacion(btDetalle, 3000, true, true, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // A clone is passed, so clearing impreList right after leaves the detail
                        // dialog's list intact.
                        showJugadasConsulta(btDetalle, (ArrayList<Jugada>) impreList.clone());
                        impreList.clear();
                        return false;
                    }
                });
                return false;
            }
        });
        view.findViewById(R.id.btDetalle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketsVendidos.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                } else {
                    impreList.clear();
                    Jugada ticket = ticketsVendidos.get(lvDatos.getCheckedItemPosition());
                    final View vi = v;
                    Autorizacion(v, 3000, true, true, ticket, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showJugadasConsulta(vi, (ArrayList<Jugada>) impreList.clone());
                            impreList.clear();
                            return false;
                        }
                    });
                }
            }
        });

        view.findViewById(R.id.btCancelarTicket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (ticketsVendidos.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                } else {
                    final Jugada ticket = ticketsVendidos.get(lvDatos.getCheckedItemPosition());
                    new AlertDialog.Builder(dialog.getContext())
                            .setMessage("Desea cancelar este Ticket: " + ticket.getNumtic() + "?")
                            .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Cancelling passes {ticket, list, filters} to
                                    // cancelarTicketAsync.
                                    Autorizacion(view, R.id.btCancelarTicket, true, true, ticket, lvDatos, filtros);

                                }
                            })
                            .setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .create().show();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // The first callback starts the initial load; no dismiss callback is given.
        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    /**
     * Read-only list of the given rows, with the delete button hidden.
     */
    private void showJugadasConsulta(View vv, ArrayList<Jugada> jugadas) {
        final View view = getLayoutInflater().inflate(R.layout.prompt_consulta_jugadas, null);
        view.setBackground(UtilAyuda.cloneDrawable(vv));
        final ListView lvJugadas = view.findViewById(R.id.lvJugadas);
        lvJugadas.setAdapter(new JugadasAdapter(this, jugadas));
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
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
        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this);
        dialog.show();
    }

    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    private void showTicketsGanadores(View vv, DateCustom dateIni, DateCustom dateFin, Dictionary<String, String> filtros) {
        // Winning tickets with totals for amount bet and amount won; ticketsGanadoresAsync fills
        // the rows in place.
        ArrayList<Jugada> ticketsGanadores = new ArrayList<>();
        View view = getLayoutInflater().inflate(R.layout.prompt_tickets_ganadores, null);
        view.setBackground(UtilAyuda.cloneDrawable(vv));
        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);
        final TextView tvTotalGanado = view.findViewById(R.id.tvTotalGanado);
        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                double total = 0.00;
                double totalGanado = 0.00;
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
            public boolean handleMessage(Message msg) {
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                ticketsGanadores.clear();
                lvDatos.setAdapter(new TicketsGanadoresAdapter(getContexts(), ticketsGanadores));
                Autorizacion(view, R.id.action_pagarticket, false, true, ticketsGanadores, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                lvDatos.setAdapter(new TicketsGanadoresAdapter(getContexts(), ticketsGanadores));
                                lvDatos.setItemChecked(-1, true);
                                tvDatosEmpty.setVisibility(ticketsGanadores.isEmpty() ? View.VISIBLE : View.GONE);
                                pbLoading.setVisibility(View.GONE);
                                callTotal.handleMessage(null);
                                return false;
                            }
                        }
                        , dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), filtros);
                return false;
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btPagar), R.color.button_green_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btImprimir), R.color.button_blue_colors);
        view.findViewById(R.id.btImprimir).setVisibility(getGlobalvariabledatos().isImpresion() || getGlobalvariabledatos().isCompartirTicket() ? View.VISIBLE : View.GONE);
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
                } else {
                    impreList.clear();
                    Jugada ticket = ticketsGanadores.get(lvDatos.getCheckedItemPosition());
                    Autorizacion(v, 3000, true, true, ticket, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (getGlobalvariabledatos().isCompartirTicket()) {

                                PrintViewHelp.printTicket(getContexts(), impreList, true, new Handler.Callback() {
                                    ArrayList<Jugada> impListCopy = new ArrayList<>();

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
                            } else {
                                Imprimir(IMPRIMIR_TICKET);
                            }
                            return false;
                        }
                    });
                }
            }
        });
        lvDatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View vi, int position, long l) {
                ((Button) (view.findViewById(R.id.btPagar))).setText(ticketsGanadores.get(position).getEstado() != 2 ? "PAGAR" : "PAGADO");
                // Estado 2 shows as PAGADO with the pay button disabled; any other estado can be
                // paid from here.
                view.findViewById(R.id.btPagar).setEnabled(ticketsGanadores.get(position).getEstado() != 2);
            }
        });
        lvDatos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View vi, int position, long l) {
                final Jugada ticket = ticketsGanadores.get(position);
                final View btPagar = view.findViewById(R.id.btPagar);
                Autorizacion(btPagar, 3000, true, true, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        showJugadasConsulta(btPagar, (ArrayList<Jugada>) impreList.clone());
                        impreList.clear();
                        return false;
                    }
                });
                return false;
            }
        });
        view.findViewById(R.id.btPagar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketsGanadores.isEmpty() || lvDatos.getCheckedItemPosition() < 0) {
                    Snackbar.make(view, "Debe seleccionar un Ticket.", Snackbar.LENGTH_SHORT).show();
                } else {
                    final Jugada ticket = ticketsGanadores.get(lvDatos.getCheckedItemPosition());
                    // callDatos is passed so the list reloads after a payment.
                    showPagarTicket(view, ticket, callDatos);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    private void showPagarTicket(final View vParent, final Jugada ticket, final Handler.Callback callDatos) {

        // Payment prompt showing the ticket number, the amount bet and the amount won.
        View view = getLayoutInflater().inflate(R.layout.prompt_pago_ticket, null);
        view.setBackground(UtilAyuda.cloneDrawable(vParent.findViewById(R.id.btPagar)));
        TextView tvTicket = view.findViewById(R.id.tvTicket);
        TextView tvApostado = view.findViewById(R.id.tvApostado);
        TextView tvGanado = view.findViewById(R.id.tvGanado);
        tvTicket.setText(ticket.getNumtic());
        tvApostado.setText(UtilAyuda.getFormattedNumber(ticket.getMonto()));
        tvGanado.setText(UtilAyuda.getFormattedNumber(ticket.getGanado()));


        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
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
                impreList.clear();
                // Called with permiteLocalCall false. Success is read from impreList:
                // pagarTicketAsync appends the server's rows, so an empty list means the payment
                // was not saved.
                Autorizacion(v, v.getId(), true, false, ticket, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (impreList.isEmpty()) {
                            Snackbar.make(v, "Error salvando pago.", Snackbar.LENGTH_SHORT).show();
                        } else {
                            // Marks the row paid locally before the reload, so the list shows it
                            // at once.
                            ticket.setEstado(2);
                            ((TicketsGanadoresAdapter) (((ListView) vParent.findViewById(R.id.lvDatos)).getAdapter())).notifyDataSetChanged();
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
        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this);
        dialog.show();
    }

    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    private void showResumen(View vv, DateCustom dateIni, DateCustom dateFin, Dictionary<String, String> filtros) {
        // Sales summary for a range; the totals add up monto, ganado, getGanadoTerminal and neto
        // over the rows.
        ArrayList<Jugada> resumens = new ArrayList<>();
        View view = getLayoutInflater().inflate(R.layout.prompt_resumen_ventas, null);
        view.setBackground(UtilAyuda.cloneDrawable(vv));
        final ListView lvJugadas = view.findViewById(R.id.lvResumen);
        final TextView tvTotal = view.findViewById(R.id.tvTotal);
        final TextView tvGanado = view.findViewById(R.id.tvGanado);
        final TextView tvComision = view.findViewById(R.id.tvComision);
        final TextView tvNeto = view.findViewById(R.id.tvNeto);
        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        final Handler.Callback callTotal = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                double total = 0.00;
                double ganado = 0.00;
                double gandoTerminal = 0.00;
                double neto = 0.00;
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
            public boolean handleMessage(Message msg) {
                // Keeps the range for the summary print before loading.
                fecIni = dateIni.getDateTimeStringLocalFormat();
                fecFin = dateFin.getDateTimeStringLocalFormat();
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                resumens.clear();
                lvJugadas.setAdapter(new ResumensAdapter(getContexts(), resumens));
                Autorizacion(view, R.id.action_cuadre, false, true, resumens, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                lvJugadas.setAdapter(new ResumensAdapter(getContexts(), resumens));
                                lvJugadas.setItemChecked(-1, true);
                                tvDatosEmpty.setVisibility(resumens.isEmpty() ? View.VISIBLE : View.GONE);
                                pbLoading.setVisibility(View.GONE);
                                callTotal.handleMessage(null);
                                return false;
                            }
                        },
                        dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString(), filtros);
                return false;
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btImprimir), R.color.button_blue_colors);
        view.findViewById(R.id.btImprimir).setVisibility(getGlobalvariabledatos().isImpresion() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resumensAsync.cancel();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btImprimir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                impreList.clear();
                // Copies the summary rows into impreList for the IMPRIMIR_RESUMEN print.
                impreList.addAll((ArrayList<Jugada>) resumens.clone());
                Imprimir(IMPRIMIR_RESUMEN);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    @SuppressLint({"WrongViewCast", "SetTextI18n"})
    private void showPremios(View vv) {
        ArrayList<Jugada> premios = new ArrayList<>();
        // The default range runs from the MINIMA value to the MAXIMA value that fechaMinimaMaxima
        // gives for the synced clock; tapping tvFechas changes the range and reloads.
        final DateCustom dateIni = new DateCustom();
        final DateCustom dateFin = new DateCustom();
        dateIni.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MINIMA));
        dateFin.setDateTime(UtilAyuda.fechaMinimaMaxima(TimerService.dateNow, UtilAyuda.tiposFecha.MAXIMA));
        View view = getLayoutInflater().inflate(R.layout.prompt_premios, null);
        view.setBackground(UtilAyuda.cloneDrawable(vv));
        final ListView lvDatos = view.findViewById(R.id.lvDatos);
        final TextView tvFechas = view.findViewById(R.id.tvFechas);
        final TextView tvDatosEmpty = view.findViewById(R.id.tvDatosEmpty);
        final ProgressBar pbLoading = view.findViewById(R.id.pbLoading);
        final Handler.Callback callDatos = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                tvFechas.setText("DESDE: " + dateIni.getDateTimeStringLocalFormat() + "\n HASTA: " + dateFin.getDateTimeStringLocalFormat());
                pbLoading.setVisibility(View.VISIBLE);
                tvDatosEmpty.setVisibility(View.GONE);
                premios.clear();
                lvDatos.setAdapter(new PremiosAdapter(getContexts(), premios));
                // Only four datos here, with no filters, matching what premiosAsync reads.
                Autorizacion(view, R.id.action_sorteos, false, true, premios, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                lvDatos.setAdapter(new PremiosAdapter(getContexts(), premios));
                                lvDatos.setItemChecked(-1, true);
                                tvDatosEmpty.setVisibility(premios.isEmpty() ? View.VISIBLE : View.GONE);
                                pbLoading.setVisibility(View.GONE);
                                return false;
                            }
                        },
                        dateIni.getDateTimeSqlString(), dateFin.getDateTimeSqlString());
                return false;
            }
        };
        tvFechas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilAyuda.showFecha_Ini_Fin_Filtro(getContexts(), getSupportFragmentManager(), dateIni, dateFin, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        callDatos.handleMessage(null);
                        return false;
                    }
                });
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        UtilAyuda.setBackgroudStateListColor(view.findViewById(R.id.btSalir), R.color.button_red_colors);
        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                premiosAsync.cancel();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        UtilAyuda.blockOrientacionDialog(dialog, VentaTicketsActivity.this, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                callDatos.handleMessage(null);
                return false;
            }
        }, null);
        dialog.show();
    }

    /**
     * Like Imprimir() but for impreList with the given request code. With no Bluetooth adapter it
     * only shows a message and leaves impreList as it is.
     */
    private void Imprimir(int request) {
        if (impreList.isEmpty()) {
            Toast.makeText(getContexts(), "No hay datos para imprimir.", Toast.LENGTH_SHORT).show();
        } else {
            BluetoothAdapter bluetoothAdapter = null;
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (bluetoothAdapter == null) {
                Toast.makeText(getContexts(), "El dispositivo no contiene la tecnología bluetooth.", Toast.LENGTH_SHORT).show();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, request);
            }
        }
    }

    /**
     * Returns the activity, for anonymous classes where this would mean the inner object.
     */
    public Context getContexts() {
        return this;
    }

    /**
     * Started with showLoading false; its onPostExecute re-enables the view and fills the list but
     * does not touch the progress dialog.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> ticketsVendidosAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        Handler.Callback callLoad;
        ArrayList<Jugada> ticketsVendidos;
        String fecIni;
        String fecFin;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            ticketsVendidos = (ArrayList<Jugada>) param[0];
            callLoad = (Handler.Callback) param[1];
            fecIni = (String) param[2];
            fecFin = (String) param[3];
            filtros = (Dictionary<String, String>) param[4];

            ArrayList<Jugada> ticketsVenta;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                ticketsVenta = apiHelper.requestTicketsVendidos("", fecIni, fecFin, filtros);
                String numTer = "";
                String fechaTer = "";
                // header marks each change of terminal, and headerTerminal each change of day
                // (yyyyMMdd) plus terminal. Rows for terminal T1 on two different days give the
                // second row header GONE and headerTerminal VISIBLE.
                for (Jugada jugada : ticketsVenta) {
                    if (jugada != null) {
                        jugada.setHeader(numTer.equals(jugada.getNumter()) ? View.GONE : View.VISIBLE);
                        String fechaTerTemp = UtilAyuda.getFechaSqliteFormat(jugada.getFecha(), "yyyyMMdd") + jugada.getNumter();
                        jugada.setHeaderTerminal(fechaTer.equals(fechaTerTemp) ? View.GONE : View.VISIBLE);
                        numTer = jugada.getNumter();
                        fechaTer = fechaTerTemp;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                ticketsVenta = new ArrayList<>();
            }
            return ticketsVenta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            // Appends to the dialog's list, which callDatos cleared before starting.
            ticketsVendidos.addAll(Result);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Loads one ticket's rows into impreList for printing or for the detail dialog.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> imprimirTicketsAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {
        View view;
        Handler.Callback callLoad;
        Jugada ticket;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            ticket = (Jugada) param[0];
            callLoad = (Handler.Callback) param[1];

            ArrayList<Jugada> ticketsVenta;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                ticketsVenta = apiHelper.requestTicketDatos("", ticket);
                // Sorted and given numlot headers the same way as the rows returned by a save.
                ordernarJugadas(ticketsVenta, 1);
                ordernarJugadas(ticketsVenta, 2);
                ordernarJugadas(ticketsVenta, 3);
                String loteriaHea = "";
                for (Jugada jugada : ticketsVenta) {
                    if (jugada != null) {
                        jugada.setHeader(loteriaHea.equals(jugada.getNumlot()) ? View.GONE : View.VISIBLE);
                        loteriaHea = jugada.getNumlot();
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                ticketsVenta = new ArrayList<>();
            }
            return ticketsVenta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs with a progress dialog, so it relies on the dialog stored in onConectado.
            dialog.setMessage("Cargando datos...");
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            dismissProgressDialog();
            impreList.addAll(Result);
            callLoad.handleMessage(null);
        }
    };

    AsyncThread<Object, String, ArrayList<Jugada>> ticketsGanadoresAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        Handler.Callback callLoad;
        ArrayList<Jugada> ticketsGanadores;
        String fecIni;
        String fecFin;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            ticketsGanadores = (ArrayList<Jugada>) param[0];
            callLoad = (Handler.Callback) param[1];
            fecIni = (String) param[2];
            fecFin = (String) param[3];
            filtros = (Dictionary<String, String>) param[4];

            ArrayList<Jugada> ticketsGanado;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                ticketsGanado = apiHelper.requestTicketsGanadores("", fecIni, fecFin, filtros);
                // Sorted by estado; header marks each estado change, and headerTerminal each
                // change of terminal plus estado. Rows (A, 1) then (B, 1) give the second row
                // header GONE and headerTerminal VISIBLE.
                ordernarJugadas(ticketsGanado, 5);
                int estadoHea = -1;
                String numTer = "";
                for (Jugada jugada : ticketsGanado) {
                    if (jugada != null) {
                        jugada.setHeader(estadoHea == jugada.getEstado() ? View.GONE : View.VISIBLE);
                        String numTerTemp = jugada.getNumter() + jugada.getEstado();
                        jugada.setHeaderTerminal(numTer.equals(numTerTemp) ? View.GONE : View.VISIBLE);
                        estadoHea = jugada.getEstado();
                        numTer = numTerTemp;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                ticketsGanado = new ArrayList<>();
            }
            return ticketsGanado;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            ticketsGanadores.addAll(Result);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Sends the payment. Rows appended to impreList tell showPagarTicket that it succeeded; an
     * exception appends nothing.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> pagarTicketAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        Handler.Callback callLoad;
        Jugada ticket;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            ticket = (Jugada) param[0];
            callLoad = (Handler.Callback) param[1];

            ArrayList<Jugada> ticketsGanado;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                ticketsGanado = apiHelper.sendPagoTicket("", ticket);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                ticketsGanado = new ArrayList<>();
            }
            return ticketsGanado;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Salvando pago...");
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            dismissProgressDialog();
            impreList.addAll(Result);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Ticket cancellation runs in CancelarTicketAsync; here it only hides the cancel button, sets
     * the message and closes both dialogs when done.
     */
    CancelarTicketAsync cancelarTicketAsync = new CancelarTicketAsync(this) {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ocultarButtonCancelProgressDialog();
            dialog.setMessage("Cancelando Ticket...");
        }

        @Override
        protected void cerrarDialogo() {
            dismissProgressDialog();
        }
    };

    /**
     * Summary rows are appended to the dialog's list; a failure appends nothing, so the empty text
     * shows.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> resumensAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        Handler.Callback callLoad;
        ArrayList<Jugada> resumens;
        String fecIni;
        String fecFin;
        Dictionary<String, String> filtros;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            resumens = (ArrayList<Jugada>) param[0];
            callLoad = (Handler.Callback) param[1];
            fecIni = (String) param[2];
            fecFin = (String) param[3];
            filtros = (Dictionary<String, String>) param[4];

            ArrayList<Jugada> resumenes;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                resumenes = apiHelper.requestResumens("", fecIni, fecFin, filtros);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                resumenes = new ArrayList<>();
            }
            return resumenes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            resumens.addAll(Result);
            callLoad.handleMessage(null);
        }
    };

    /**
     * Prize rows for a date range without filters; its datos carries only four entries.
     */
    AsyncThread<Object, String, ArrayList<Jugada>> premiosAsync = new AsyncThread<Object, String, ArrayList<Jugada>>() {

        View view;
        Handler.Callback callLoad;
        ArrayList<Jugada> premios;
        String fecIni;
        String fecFin;

        @Override
        protected ArrayList<Jugada> doInBackground(Object... params) {
            view = (View) params[0];
            Object[] param = (Object[]) params[1];
            premios = (ArrayList<Jugada>) param[0];
            callLoad = (Handler.Callback) param[1];
            fecIni = (String) param[2];
            fecFin = (String) param[3];

            ArrayList<Jugada> premiosT;
            try {
                RequestAPIHelper apiHelper = new RequestAPIHelper(getApplicationContext());
                premiosT = apiHelper.requestPremios("", fecIni, fecFin);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                premiosT = new ArrayList<>();
            }
            return premiosT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Jugada> Result) {
            super.onPostExecute(Result);
            view.setEnabled(true);
            premios.addAll(Result);
            callLoad.handleMessage(null);
        }
    };
}
