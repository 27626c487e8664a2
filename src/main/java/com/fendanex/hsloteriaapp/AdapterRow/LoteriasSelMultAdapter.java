/*
 * Binds Loteria objects to spinners and list views, choosing the row layout from where the row is
 * shown. getView and getDropDownView differ only in the layout they pass to the shared getRow,
 * which fills one TextView with the name, colour and optional logo, and reuses recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package com.fendanex.hsloteriaapp.AdapterRow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsloteriaapp.Objetos.Loteria;

import java.util.ArrayList;

/**
 * Lotteries for spinners and lists: the name in the lottery's colour, with its logo where it has
 * one. In a multiple-choice ListView the rows are check boxes, so they show their checked state.
 */
public class LoteriasSelMultAdapter extends ArrayAdapter<Loteria> {

    public LoteriasSelMultAdapter(@NonNull Context context, @NonNull ArrayList<Loteria> objects) {
        // Resource 0 is never inflated by the base class, because both view methods are overridden
        // and inflate their own layouts.
        super(context, 0, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Outside a ListView, as in a Spinner's closed state, the compact spinner layout is used.
        // Inside one, multiple-choice mode gets the checkable row and any other mode gets a plain
        // one-line row.
        int layout = android.R.layout.simple_spinner_item;
        if (parent instanceof ListView) {
            layout = ((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                    ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        }
        return getRow(position, convertView, parent, layout);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View getRow(int position, View convertView, ViewGroup parent, int layout) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            // Each of these framework layouts has a TextView as its root, so the inflated view
            // itself is the text view.
            viewHolder.tvLoteria = (TextView) convertView;
            // The theme's colours are saved before any lottery colour is applied, so a recycled
            // row can return to them for a colourless item.
            viewHolder.colorDefecto = viewHolder.tvLoteria.getTextColors();
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        Loteria loteria = getItem(position);
        if (loteria != null) {
            viewHolder.tvLoteria.setText(loteria.getDeslot());
            // A colour with alpha 0 (the "SELECCIONAR" placeholder has 0) keeps the theme's colour.
            if (Color.alpha(loteria.getColor()) != 0) viewHolder.tvLoteria.setTextColor(loteria.getColor());
            else viewHolder.tvLoteria.setTextColor(viewHolder.colorDefecto);
            // getIndexSelDes() is -1 when no lottery of the list has a logo.
            Drawable logo = null;
            // Logo size and padding are given in dp. With density 2.0 the logo is 64 by 64 pixels
            // and the padding is 16 pixels.
            float density = getContext().getResources().getDisplayMetrics().density;
            Bitmap bitmap = loteria.getIndexSelDes() != -1 && loteria.getLogo() != null
                    ? BitmapFactory.decodeByteArray(loteria.getLogo(), 0, loteria.getLogo().length) : null;
            if (bitmap != null) {
                logo = new BitmapDrawable(getContext().getResources(), bitmap);
                logo.setBounds(0, 0, (int) (32 * density), (int) (32 * density));
            }
            // This is set even when logo is null, so a recycled row that showed another lottery's
            // logo loses it.
            viewHolder.tvLoteria.setCompoundDrawables(logo, null, null, null);
            viewHolder.tvLoteria.setCompoundDrawablePadding((int) (8 * density));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tvLoteria;
        private ColorStateList colorDefecto;
    }
}
