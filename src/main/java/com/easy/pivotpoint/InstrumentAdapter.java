/*
 * Renders each Instrument as a row showing its price, percentage change and pivot levels. The
 * app-wide currentMode decides how the levels read: "Detail" prints the numbers, and any other
 * mode shows whether the price has broken each level. Commodities rows are then blanked for users
 * who are not subscribed. A new row is inflated on every call, and setDataSource must run before
 * the adapter is used.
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

public class InstrumentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Instrument> mDataSource;
    private LayoutInflater mInflater;

    public InstrumentAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataSource(ArrayList<Instrument> arrayList) {
        mDataSource = arrayList;
    }

    /**
     * No ad row here, so row positions map one to one onto the list.
     */
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = mInflater.inflate(R.layout.list_item_instrument, parent, false);
        // Get text views
        TextView instrument = rowView.findViewById(R.id.instrument);
        TextView price = rowView.findViewById(R.id.price);
        TextView s3 = rowView.findViewById(R.id.s3);
        TextView s2 = rowView.findViewById(R.id.s2);
        TextView s1 = rowView.findViewById(R.id.s1);
        TextView pp = rowView.findViewById(R.id.pp);
        TextView r3 = rowView.findViewById(R.id.r3);
        TextView r2 = rowView.findViewById(R.id.r2);
        TextView r1 = rowView.findViewById(R.id.r1);

        // Get instrument
        Instrument instrument1 = (Instrument) getItem(position);
        instrument.setText(instrument1.name);
        // Price and change are shown together, e.g. 1.1 and 0.25 give "1.1(0.25%)"; the colour
        // follows the sign of the change: green above zero, red below, black at exactly zero.
        price.setText(instrument1.price + "(" + instrument1.percentchange +"%)");
        if (instrument1.percentchange > 0.0) {
            price.setTextColor(Color.rgb(36, 211, 78));
        } else if (instrument1.percentchange < 0.0) {
            price.setTextColor(Color.rgb(206, 13, 31));
        } else {
            price.setTextColor(Color.BLACK);
        }
        // Detail mode prints each level to four decimals in the default locale, e.g. 1.23456 shows
        // as "S1: 1.2346".
        if (AppApplication.getInstance().currentMode.equals("Detail")) {
            s3.setText("S3: " + String.format("%.4f", instrument1.s3));
            s2.setText("S2: " + String.format("%.4f", instrument1.s2));
            s1.setText("S1: " + String.format("%.4f", instrument1.s1));
            pp.setText("PP: " + String.format("%.4f", instrument1.pp));
            r3.setText("R3: " + String.format("%.4f", instrument1.r3));
            r2.setText("R2: " + String.format("%.4f", instrument1.r2));
            r1.setText("R1: " + String.format("%.4f", instrument1.r1));
        } else {

            // Beutify S1
            if (instrument1.price < instrument1.s1){
                // A support counts as broken only when price is strictly below it: price 1.09
                // against S1 1.10 gives "S1: Broken", while a price equal to S1 gives "S1: -".
                s1.setText("S1: Broken");
            } else {
                s1.setText("S1: -");
            }

            // Beutify S2
            if (instrument1.price < instrument1.s2){
                s2.setText("S2: Broken");
            } else {
                s2.setText("S2: -");
            }

            // Beutify S3
            if (instrument1.price < instrument1.s3){
                s3.setText("S3: Broken");
            } else {
                s3.setText("S3: -");
            }

            // Beutify R1
            if (instrument1.price > instrument1.r1){
                // Resistances mirror the supports: a level is broken only when price is strictly
                // above it.
                r1.setText("R1: Broken");
            } else {
                r1.setText("R1: -");
            }

            // Beutify R2
            if (instrument1.price > instrument1.r2){
                r2.setText("R2: Broken");
            } else {
                r2.setText("R2: -");
            }

            // Beutify R3
            if (instrument1.price > instrument1.r3){
                r3.setText("R3: Broken");
            } else {
                r3.setText("R3: -");
            }

            // Beautify PP status
            if (instrument1.price > instrument1.pp) {
                // PP reports direction: a price above the pivot reads Bullish, below it Bearish,
                // and exactly equal shows a dash.
                pp.setText("PP: Bullish");
            } else if (instrument1.price < instrument1.pp) {
                pp.setText("PP: Bearish");
            } else {
                pp.setText("PP: -");
            }
        }

        // Hide levels for commodities unless subscribed
        boolean isEligible = true;
        // Names of seven or more characters are checked for the Commodities prefix; for users who
        // are not subscribed, the dashes below overwrite whatever either mode set above.
        if (instrument1.name.length() > 6) {
            if (instrument1.name.startsWith("Commodities") && !AppApplication.getInstance().isUserSubscribed()) {
                isEligible = false;
            }
        }

        if (!isEligible) {
            s3.setText("S3: -");
            s2.setText("S2: -");
            s1.setText("S1: -");
            pp.setText("PP: -");
            r3.setText("R3: -");
            r2.setText("R2: -");
            r1.setText("R1: -");
        }

        return rowView;
    }

    private void updateTextView(TextView view, String string) {
        view.setText(string);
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
