/*
 * Renders monitoring rows from Jugada objects, with tvTipo acting as a group banner that shows the
 * upper-cased type and the formatted monto. This adapter never computes header flags. It uses
 * whatever value each Jugada already carries, and it has no notifyDataSetChanged override.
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

public class MonitoreoAdapter extends ArrayAdapter<Jugada> {
    public MonitoreoAdapter(@NonNull Context context, @NonNull ArrayList<Jugada> objects) {
        super(context, R.layout.row_monitoreo, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder caches the three TextViews so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_monitoreo, parent, false);
            viewHolder.tvTipo = (TextView) convertView.findViewById(R.id.tvTipo);
            viewHolder.tvNumero = (TextView) convertView.findViewById(R.id.tvNumero);
            viewHolder.tvCantidad = (TextView) convertView.findViewById(R.id.tvCantidad);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Jugada monitoreo = getItem(position);
        if (monitoreo != null) {
            // The stored header flag is applied as-is, so the banner follows the state set on the
            // Jugada before it reaches this adapter.
            viewHolder.tvTipo.setVisibility(monitoreo.getHeader());
            // toUpperCase uses the default locale. A tipo "abc" gives a banner of "ABC " followed
            // by the formatted monto.
            viewHolder.tvTipo.setText(monitoreo.getTipo().toUpperCase() + " " + UtilAyuda.getFormattedNumber(monitoreo.getMonto()));
            viewHolder.tvNumero.setText(monitoreo.getNumeros2());
            viewHolder.tvCantidad.setText(monitoreo.getCanjugtext());
        }

        return convertView;
    }


    private class ViewHolder {
        private TextView tvTipo, tvNumero, tvCantidad;
    }
}
