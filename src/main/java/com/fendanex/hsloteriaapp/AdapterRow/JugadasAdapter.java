/*
 * Binds a list of Jugada rows to the row_jugadas layout, with a lottery banner shown only on the
 * first row of each consecutive run sharing the same numlot. updateHeader stores a GONE or VISIBLE
 * flag on each Jugada, both when the adapter is built and before every notifyDataSetChanged, and
 * getView reads that flag back. The constructor also puts a callback in a static field of
 * VentaTicketsActivity, so a message sent through it refreshes whichever adapter was constructed
 * last.
 */
package com.fendanex.hsloteriaapp.AdapterRow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Activity.VentaTicketsActivity;
import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

public class JugadasAdapter extends ArrayAdapter<Jugada> {

    public JugadasAdapter(@NonNull Context context, @NonNull ArrayList<Jugada> objects) {
        super(context, R.layout.row_jugadas, objects);
        updateHeader();
        // Assigning the static field replaces any callback from an earlier adapter. Returning
        // false lets the Handler run its own handleMessage after this callback.
        VentaTicketsActivity.callUpdateListview = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                notifyDataSetChanged();
                return false;
            }
        };
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Finding views is done only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_jugadas, parent, false);
            viewHolder.tvNumero = (TextView) convertView.findViewById(R.id.tvNumero);
            viewHolder.tvTipo = (TextView) convertView.findViewById(R.id.tvTipo);
            viewHolder.tvCantidad = (TextView) convertView.findViewById(R.id.tvCantidad);
            viewHolder.tvImporte = (TextView) convertView.findViewById(R.id.tvImporte);
            viewHolder.tvLoteria = (TextView) convertView.findViewById(R.id.tvLoteria);
            viewHolder.linearLoteria = (LinearLayout) convertView.findViewById(R.id.linearLoteria);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Jugada jugada = getItem(position);
        if (jugada != null) {
            // The flag is a View visibility constant, so it is passed straight to setVisibility. A
            // recycled row therefore hides a banner left over from its previous item.
            viewHolder.linearLoteria.setVisibility(jugada.getHeader());
            viewHolder.tvNumero.setText(jugada.getNumeros2());
            viewHolder.tvTipo.setText(jugada.getTipo());
            // The cast to int drops any fractional part before formatting, so a value of 2.7 would
            // show as 2.
            viewHolder.tvCantidad.setText(UtilAyuda.getFormattedNumberInt((int) jugada.getCanjug()));
            viewHolder.tvImporte.setText(UtilAyuda.getFormattedNumber(jugada.getImporte()));
            viewHolder.tvLoteria.setText(jugada.getDeslot());
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are recomputed before the base call so that rows redrawn after the change read
        // current flags.
        updateHeader();
        super.notifyDataSetChanged();
    }

    /**
     * Only adjacent rows are compared, so grouping needs the list ordered by numlot. For example,
     * numlot A, A, B, A gives VISIBLE, GONE, VISIBLE, VISIBLE.
     */
    private void updateHeader() {
        String lastLoteria="";
        for (int pos = 0; pos < getCount(); pos++) {
            Jugada jugada = getItem(pos);
            if (jugada != null) {
                jugada.setHeader(lastLoteria.equals(jugada.getNumlot()) ? View.GONE : View.VISIBLE);
                lastLoteria = jugada.getNumlot();
            }
        }
    }

    private class ViewHolder {
        private TextView tvNumero, tvTipo, tvCantidad, tvImporte, tvLoteria;
        private LinearLayout linearLoteria;
    }
}
