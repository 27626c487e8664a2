/*
 * Sends a cancel request for one sold ticket through RequestAPIHelper off the main thread. Then,
 * on the main thread, it re-enables the triggering view, closes the caller's dialog and shows the
 * outcome in a Snackbar. doInBackground stores the view, ticket, list and filters in fields that
 * onPostExecute reads, so both must run in that order within one task.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ListView;

import com.fendanex.hsloteriaapp.AdapterRow.TicketsVendidosAdapter;
import com.fendanex.hsloteriaapp.Objetos.Jugada;

import java.util.Dictionary;
import java.util.HashMap;

/**
 * Cancels a sold ticket on the server and, once it is cancelled, takes it out of the sold tickets
 * list. The screen that runs it shows its own progress dialog and closes it in cerrarDialogo.
 */
public abstract class CancelarTicketAsync extends AsyncThread<Object, String, HashMap<String, String>> {
    private Context context;
    View view;
    Jugada ticket;
    ListView lvDatos;
    Dictionary<String, String> filtros;

    public CancelarTicketAsync(Context context) {
        this.context = context;
    }

    protected abstract void cerrarDialogo();

    @Override
    protected HashMap<String, String> doInBackground(Object... params) {
        HashMap<String, String> dataRes;

        // params must be {view, {ticket, ListView, filters}}; any other shape throws a
        // ClassCastException or an index error before the request is sent.
        view = (View) params[0];
        Object[] vObjects = (Object[]) params[1];
        ticket = (Jugada) vObjects[0];
        lvDatos = (ListView) vObjects[1];
        filtros = (Dictionary<String, String>) vObjects[2];

        try {
            dataRes = new RequestAPIHelper(context.getApplicationContext()).requestCancelarTicket("", ticket, filtros);
        } catch (Exception ex) {
            ex.printStackTrace();
            // An empty map stands for failure: onPostExecute turns it into the generic error
            // message.
            dataRes = new HashMap<>();
        }

        return dataRes;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        super.onPostExecute(result);
        view.setEnabled(true);
        cerrarDialogo();

        // An empty result means the request threw. An accion of "1" or "0" counts as cancelled and
        // removes the ticket from the adapter; any other value shows the server's concepto.
        if (result.isEmpty()) {
            Snackbar.make(view, "Error cancelando el ticket.", Snackbar.LENGTH_SHORT).show();
        } else if (result.get("accion").equals("1") || result.get("accion").equals("0")) {
            Snackbar.make(view, "Accion: " + result.get("accion") + ", Ticket cancelado satisfactoriamente.", Snackbar.LENGTH_SHORT).show();
            lvDatos.setItemChecked(-1, true);
            ((TicketsVendidosAdapter) lvDatos.getAdapter()).remove(ticket);
            ((TicketsVendidosAdapter) lvDatos.getAdapter()).notifyDataSetChanged();
        } else {
            Snackbar.make(view, "Accion: " + result.get("accion") + ", " + result.get("concepto") + ".", Snackbar.LENGTH_LONG).show();
        }
    }
}
