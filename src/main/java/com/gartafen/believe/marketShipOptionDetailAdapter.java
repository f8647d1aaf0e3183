/*
 * Binds each form row: a label from itemDetail1 and an input showing
 * marketShipOptionDetail.shippingFillReplay at the row's position. Rows with an empty itemDetail13
 * accept typing, which is forwarded to the listener set by setCustomButtonListner. Other rows are
 * not focusable and forward taps instead. That listener must be set before any edit or tap, since
 * it is called without a check.
 */
package com.gartafen.believe;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class marketShipOptionDetailAdapter extends ArrayAdapter<News> {
    int resource;
    boolean binding;
    customButtonListener customListner;

    public interface customButtonListener {
        void onButtonClickListner(int position, String series, String value, View v);
    }

    public marketShipOptionDetailAdapter(Context context, int resource, ArrayList<News> items, String selectedShippingType) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a view is inflated. Views get recycled across rows, so
        // the listeners read the row from the input's tag, which every bind refreshes.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
            final EditText input = convertView.findViewById(R.id.shipInput);
            // a plain row reports what is typed (not what a binding shows), any other row reports a tap: a picker fills it
            input.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (!binding && input.isFocusable()) {
                        customListner.onButtonClickListner((Integer) input.getTag(), "tf", s.toString(), input);
                    }
                }
            });
            input.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!input.isFocusable()) {
                        customListner.onButtonClickListner((Integer) input.getTag(), "picker", "", v);
                    }
                }
            });
        }
        News news = getItem(position);
        ((TextView) convertView.findViewById(R.id.shipDetail1)).setText(news.getItemDetail1());
        EditText input = convertView.findViewById(R.id.shipInput);
        // An empty itemDetail13 means a typeable row; a null one would make equals throw, so every
        // item needs it set.
        boolean plain = news.getItemDetail13().equals("");
        input.setTag(position);
        input.setFocusable(plain);
        input.setFocusableInTouchMode(plain);
        // Raised around setText so afterTextChanged skips this write; without it every rebind, as
        // on scrolling, would report the stored value back to the listener as typing.
        this.binding = true;
        input.setText(marketShipOptionDetail.shippingFillReplay.optString(position));
        this.binding = false;
        return convertView;
    }
}
