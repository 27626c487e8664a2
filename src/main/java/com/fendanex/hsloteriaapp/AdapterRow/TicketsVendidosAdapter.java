/*
 * Lists sold tickets grouped by terminal and, within each terminal, by day. updateHeader sets
 * header on the first row of each run of equal numter and headerTerminal on the first row of each
 * run of equal day plus numter. getView shows the terminal label in tvFecha and the date in
 * tvTerminal. Grouping depends on the list being ordered by terminal and then by date.
 */
package com.fendanex.hsloteriaapp.AdapterRow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.Objetos.Jugada;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

public class TicketsVendidosAdapter extends ArrayAdapter<Jugada> {
    public TicketsVendidosAdapter(@NonNull Context context, @NonNull ArrayList<Jugada> objects) {
        super(context, R.layout.row_tickets_vendidos, objects);
        updateHeader();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and reused through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_tickets_vendidos, parent, false);
            viewHolder.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
            viewHolder.tvTerminal = (TextView) convertView.findViewById(R.id.tvTerminal);
            viewHolder.tvTicket = (TextView) convertView.findViewById(R.id.tvTicket);
            viewHolder.tvHora = (TextView) convertView.findViewById(R.id.tvHora);
            viewHolder.tvMonto = (TextView) convertView.findViewById(R.id.tvMonto);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Jugada jugada = getItem(position);
        if (jugada != null) {
            // tvFecha carries the terminal banner here, driven by the terminal-level header flag.
            viewHolder.tvFecha.setVisibility(jugada.getHeader());
            viewHolder.tvFecha.setText("TERMINAL: " + jugada.getDester());
            // tvTerminal carries the date banner, driven by the headerTerminal flag that tracks
            // day changes.
            viewHolder.tvTerminal.setVisibility(jugada.getHeaderTerminal());
            viewHolder.tvTerminal.setText(UtilAyuda.getFechaSqliteFormat(jugada.getFecha(), "dd/MM/yyyy"));
            // This pads to six characters and keeps the last six: 42 shows as "    42".
            String numtic = "      " + jugada.getNumtic();
            viewHolder.tvTicket.setText(numtic.substring(numtic.length() - 6));
            // The row shows only the 12-hour time, since the date appears in the banner above.
            viewHolder.tvHora.setText(UtilAyuda.getFechaSqliteFormat(jugada.getFecha(), "hh:mm a"));
            viewHolder.tvMonto.setText(UtilAyuda.getFormattedNumber(jugada.getMonto()));
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Flags are recomputed before the base notification so that redraws read fresh grouping.
        updateHeader();
        super.notifyDataSetChanged();
    }

    private void updateHeader() {
        String lastTerminal="";
        String lastFecha="";

        for (int pos = 0; pos < getCount(); pos++) {
            Jugada jugada = getItem(pos);
            if (jugada != null) {
                jugada.setHeader(lastTerminal.equals(jugada.getNumter()) ? View.GONE : View.VISIBLE);
                // Adding numter to the day key makes a terminal change restart the date banner,
                // even on the same day. Day D on terminal 3 and then on terminal 4 gives different
                // keys, so both rows are shown.
                String currentFecha=UtilAyuda.getFechaSqliteFormat(jugada.getFecha(), "yyyyMMdd")+jugada.getNumter();
                jugada.setHeaderTerminal(lastFecha.equals(currentFecha) ? View.GONE : View.VISIBLE);
                lastTerminal = jugada.getNumter();
                lastFecha=currentFecha;
            }
        }
    }

    private class ViewHolder {
        private TextView tvFecha, tvTerminal, tvTicket, tvHora, tvMonto;
    }
}
