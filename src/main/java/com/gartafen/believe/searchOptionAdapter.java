/*
 * ArrayAdapter over News items with no overrides, so each row shows the item's default toString()
 * text.
 */
package com.gartafen.believe;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class searchOptionAdapter extends ArrayAdapter<News> {
    public searchOptionAdapter(Context context, int resource, ArrayList<News> items) {
        super(context, resource, items);
    }
}
