/*
 * Lists prize results from Jugada objects, showing a date banner only on the first row of each
 * consecutive run falling on the same calendar day. updateHeader computes the flags at
 * construction and before each notifyDataSetChanged, and getView applies them along with the three
 * prize numbers.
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
import java.util.Locale;

public class PremiosAdapter extends ArrayAdapter<Jugada> {

    public PremiosAdapter(@NonNull Context context, @NonNull ArrayList<Jugada> objects) {
        super(context, R.layout.row_premios, objects);
        updateHeader();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookup happen only for new rows; recycled rows take the holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_premios, parent, false);
            viewHolder.tvLoteria = (TextView) convertView.findViewById(R.id.tvLoteria);
            viewHolder.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
            viewHolder.tvPriPre = (TextView) convertView.findViewById(R.id.tvPriPre);
            viewHolder.tvSegPre = (TextView) convertView.findViewById(R.id.tvSegPre);
            viewHolder.tvTerPre = (TextView) convertView.findViewById(R.id.tvTerPre);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Jugada premio = getItem(position);
        if (premio != null) {
            viewHolder.tvFecha.setVisibility(premio.getHeader());
            // The banner shows dd/MM/yyyy, while grouping uses a separate yyyyMMdd key built in
            // updateHeader.
            viewHolder.tvFecha.setText(UtilAyuda.getFechaSqliteFormat(premio.getFecha(), "dd/MM/yyyy"));
            viewHolder.tvLoteria.setText(premio.getDeslot());
            // "%02.0f" rounds to no decimals and zero-pads to width 2: 7.0 becomes "07" and 123.0
            // stays "123". Locale.ENGLISH keeps the digits ASCII.
            viewHolder.tvPriPre.setText(String.format(Locale.ENGLISH, "%02.0f", premio.getPripre()));
            viewHolder.tvSegPre.setText(String.format(Locale.ENGLISH, "%02.0f", premio.getSegpre()));
            viewHolder.tvTerPre.setText(String.format(Locale.ENGLISH, "%02.0f", premio.getTerpre()));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Flags are refreshed before the base notification so that redrawn rows see the new
        // grouping.
        updateHeader();
        super.notifyDataSetChanged();
    }

    private void updateHeader() {
        String lastFecha="";
        for (int pos = 0; pos < getCount(); pos++) {
            Jugada premio = getItem(pos);
            if (premio != null) {
                // Reducing the date to yyyyMMdd makes entries at different times on the same day
                // compare equal. Days D1, D1, D2 give VISIBLE, GONE, VISIBLE, so the list must be
                // ordered by date.
                String currentFecha=UtilAyuda.getFechaSqliteFormat(premio.getFecha(), "yyyyMMdd");
                premio.setHeader(lastFecha.equals(currentFecha) ? View.GONE : View.VISIBLE);
                lastFecha=currentFecha;
            }
        }
    }

    private class ViewHolder {
        private TextView tvLoteria, tvFecha, tvPriPre, tvSegPre, tvTerPre;
    }
}
