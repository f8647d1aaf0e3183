/*
 * Picker list adapter that reuses ArrayAdapter's default row view and replaces its text with the
 * item's itemDetail1.
 */
package com.gartafen.believe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class marketShipPickerTableAdapter extends ArrayAdapter<News> {
    public marketShipPickerTableAdapter(Context context, int resource, ArrayList<News> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a field id, ArrayAdapter needs the resource layout to be a bare TextView, which
        // the cast also needs.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Overwrites the toString() text ArrayAdapter put there.
        view.setText(getItem(position).getItemDetail1());
        return view;
    }
}
