package com.fendanex.hsloteriaapp.Ayuda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fills a container (a ViewGroup, not a ListView) with one view per item, all at construction:
 * getView runs for every item before the constructor returns.
 */
public abstract class ViewAdapter<T> {
    private Context context;

    public ViewAdapter(View container, Context context, ArrayList<T> items) {
        this.context = context;
        for (T item : items) {
            ((ViewGroup) container).addView(getView(item));
        }
    }

    public abstract View getView(T item);

    public Context getContext() {
        return context;
    }
}
