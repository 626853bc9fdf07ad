/*
 * Lists InstrumentAdd items by name and tints each row by the category prefix of its name: light
 * blue for Indices, light green for Commodities and the default background otherwise. Rows are
 * inflated fresh for each position, so one row's tint never carries over to another. setDataSource
 * must be called before the adapter is attached, since getCount reads the list directly.
 */
package com.easy.pivotpoint;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class InstrumentAddAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<InstrumentAdd> mDataSource;
    private LayoutInflater mInflater;

    public InstrumentAddAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list reference rather than a copy of it.
     */
    public void setDataSource(ArrayList<InstrumentAdd> arrayList) {
        mDataSource = arrayList;
    }

    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.list_item_instrument_basic, parent, false);
        // Get text view
        TextView instrument = rowView.findViewById(R.id.instrument);

        // Get instrument
        InstrumentAdd instrument1 = (InstrumentAdd) getItem(position);
        instrument.setText(instrument1.name);

        // The length guard keeps substring(0, 7) in range; names of six or fewer characters get no
        // tint. Example: "Indices - X" starts with "Indices" and turns light blue.
        if (instrument1.name.length() > 6) {
            if (instrument1.name.substring(0, 7).equals("Indices")) {
                // light blue
                rowView.setBackgroundColor(Color.rgb(136, 217, 249));
            } else if (instrument1.name.startsWith("Commodities")) {
                // light green
                rowView.setBackgroundColor(Color.rgb(136, 249, 217));
            }
        }

        return rowView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }
}
