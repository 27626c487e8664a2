/*
 * Lists winning tickets under two levels of banners: a payment-state banner and, inside it, a
 * terminal banner. updateHeader walks the list once, setting header on the first row of each run
 * of equal estado and headerTerminal on the first row of each run of equal terminal plus estado.
 * getView turns those flags into visible, labelled and coloured banners. Since only neighbouring
 * rows are compared, the list must be ordered by state and then by terminal.
 */
package com.fendanex.hsloteriaapp.AdapterRow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

public class TicketsGanadoresAdapter extends ArrayAdapter<Jugada> {
    public TicketsGanadoresAdapter(@NonNull Context context, @NonNull ArrayList<Jugada> objects) {
        super(context, R.layout.row_tickets_ganadores, objects);
        updateHeader();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_tickets_ganadores, parent, false);
            viewHolder.tvEstado = (TextView) convertView.findViewById(R.id.tvEstado);
            viewHolder.tvTerminal = (TextView) convertView.findViewById(R.id.tvTerminal);
            viewHolder.tvTicket = (TextView) convertView.findViewById(R.id.tvTicket);
            viewHolder.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
            viewHolder.tvMonto = (TextView) convertView.findViewById(R.id.tvMonto);
            viewHolder.tvGanado = (TextView) convertView.findViewById(R.id.tvGanado);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Jugada jugada = getItem(position);
        if (jugada != null) {
            // Left-pads with six spaces and keeps the last six characters. For example, 42 becomes
            // "    42", and 1234567 becomes "234567".
            String numtic = "      " + jugada.getNumtic();
            viewHolder.tvTicket.setText(numtic.substring(numtic.length() - 6));
            // hh with a gives a 12-hour clock with an AM/PM marker.
            viewHolder.tvFecha.setText(UtilAyuda.getFechaSqliteFormat(jugada.getFecha(), "dd/MM hh:mm a"));
            viewHolder.tvMonto.setText(UtilAyuda.getFormattedNumber(jugada.getMonto()));
            viewHolder.tvGanado.setText(UtilAyuda.getFormattedNumber(jugada.getGanado()));

            // This branch runs for the first row of each state group.
            if (jugada.getHeader() == View.VISIBLE) {
                viewHolder.tvEstado.setVisibility(View.VISIBLE);
                // Only estado 2 counts as paid and gets the accent colour. Every other value is
                // labelled SIN PAGAR on light green.
                viewHolder.tvEstado.setText(jugada.getEstado() == 2 ? "PAGADOS" : "SIN PAGAR");
                viewHolder.tvEstado.setBackgroundColor(ContextCompat.getColor(getContext(), jugada.getEstado() == 2 ? R.color.colorAccent : android.R.color.holo_green_light));
            } else viewHolder.tvEstado.setVisibility(View.GONE);

            // The terminal banner is shown or hidden explicitly, so recycled rows never keep a
            // stale one.
            if (jugada.getHeaderTerminal() == View.VISIBLE) {
                viewHolder.tvTerminal.setVisibility(View.VISIBLE);
                viewHolder.tvTerminal.setText("TERMINAL: " + jugada.getDester());
            } else viewHolder.tvTerminal.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Both flag sets are rebuilt before the base call so that redrawn rows match the new
        // order.
        updateHeader();
        super.notifyDataSetChanged();
    }

    private void updateHeader() {
        // Starting at -1 makes the first row a state header unless its estado is itself -1.
        int lastEstado=-1;
        String lastTerminal="";
        for (int pos = 0; pos < getCount(); pos++) {
            Jugada jugada = getItem(pos);
            if (jugada != null) {
                jugada.setHeader(lastEstado == jugada.getEstado() ? View.GONE : View.VISIBLE);
                // Adding estado to the key restarts the terminal banner when a new state group
                // begins. Terminal 5 with estado 1 and then estado 2 gives keys "51" and "52", so
                // both rows are shown.
                String currentTerminal=jugada.getNumter()+jugada.getEstado();
                jugada.setHeaderTerminal(lastTerminal.equals(currentTerminal) ? View.GONE : View.VISIBLE);
                lastEstado = jugada.getEstado();
                lastTerminal=currentTerminal;
            }
        }
    }

    private class ViewHolder {
        private TextView tvEstado, tvTerminal, tvTicket, tvFecha, tvMonto, tvGanado;
    }
}
