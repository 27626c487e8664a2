/*
 * Shows a flat summary with one row per Jugada, holding the lottery description and its formatted
 * monto, with no grouping or header logic.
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

public class ResumensAdapter extends ArrayAdapter<Jugada> {
    public ResumensAdapter(@NonNull Context context, @NonNull ArrayList<Jugada> objects) {
        super(context, R.layout.row_resumen, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder pattern avoids repeated findViewById on recycled rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_resumen, parent, false);
            viewHolder.tvLoteria = (TextView) convertView.findViewById(R.id.tvLoteria);
            viewHolder.tvMonto = (TextView) convertView.findViewById(R.id.tvMonto);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Jugada jugada = getItem(position);
        if (jugada != null) {
            viewHolder.tvLoteria.setText(jugada.getDeslot());
            // The amount goes through the same UtilAyuda formatter the other list adapters use for
            // money values.
            viewHolder.tvMonto.setText(UtilAyuda.getFormattedNumber(jugada.getMonto()));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tvLoteria, tvMonto;
    }
}
