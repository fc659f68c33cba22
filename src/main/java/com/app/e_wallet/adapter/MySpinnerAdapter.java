/*
 * Adapter over a list of strings for a spinner that draws both the closed item and every dropdown
 * row in the rawline_400 font from the app assets.
 */
package com.app.e_wallet.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MySpinnerAdapter extends ArrayAdapter<String> {

    Context context;
    /**
     * This initializer runs after the super constructor, so getContext() already returns the given
     * context; the font is loaded once for each adapter.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "rawline_400.ttf");


    public MySpinnerAdapter(Context context, int textViewResourceId, List<String> data) {
        super(context, textViewResourceId, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs textViewResourceId to be a layout whose root is a TextView, because
        // ArrayAdapter returns that inflated view as the row.
        TextView itemView = (TextView) super.getView(position, convertView, parent);
        itemView.setTypeface(font);
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView itemView = (TextView) super.getDropDownView(position, convertView, parent);
        itemView.setTypeface(font);
        return itemView;
    }
}
