/*
 * Shows each row's itemDetail1 exactly as marketShipPickerTableAdapter does, adding nothing.
 */
package com.gartafen.believe;

import android.content.Context;

import java.util.ArrayList;

public class shipPickerAdapter extends marketShipPickerTableAdapter {
    public shipPickerAdapter(Context context, int resource, ArrayList<News> items) {
        super(context, resource, items);
    }
}
