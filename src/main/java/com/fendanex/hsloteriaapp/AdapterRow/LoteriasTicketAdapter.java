/*
 * Shows one row per Loteria, pairing its origin description with its assigned destination
 * description, or "Sin asignar" when no destination is selected.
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

import com.fendanex.hsloteriaapp.Objetos.Loteria;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

public class LoteriasTicketAdapter extends ArrayAdapter<Loteria> {

    public LoteriasTicketAdapter(@NonNull Context context, @NonNull ArrayList<Loteria> objects) {
        super(context, R.layout.row_loterias_ticket, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag for recycling.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_loterias_ticket, parent, false);
            viewHolder.tvLoteriaOri = (TextView) convertView.findViewById(R.id.tvLoteriaOri);
            viewHolder.tvLoteriaDes = (TextView) convertView.findViewById(R.id.tvLoteriaDes);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Loteria loteria = getItem(position);
        if (loteria != null) {
            viewHolder.tvLoteriaOri.setText(loteria.getDeslot());
            // A destination index of 0 counts as unassigned. Any other index shows getDeslotdes,
            // even if that text is empty.
            viewHolder.tvLoteriaDes.setText(loteria.getIndexSelDes()!=0 ? loteria.getDeslotdes() : "Sin asignar");
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tvLoteriaOri, tvLoteriaDes;
    }
}
