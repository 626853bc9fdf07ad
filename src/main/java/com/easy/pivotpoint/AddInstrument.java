/*
 * Shows every catalogue instrument as a tappable list, hands the chosen one's id back to the
 * screen that started it, then closes. Rows follow currencyDB's insertion order, so a row's
 * position indexes the same entry in the list built here.
 */
package com.easy.pivotpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the catalogue; a tap returns the instrument's id as "selectedID".
 */
public class AddInstrument extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_instrument);

        final ArrayList<InstrumentAdd> instruments = new ArrayList<>();
        for (Map.Entry<String, CurrencyPair> entry : AppApplication.getInstance().currencyDB.entrySet()) {
            instruments.add(new InstrumentAdd(entry.getKey(), entry.getValue().name, entry.getValue().headline));
        }

        InstrumentAddAdapter adapter = new InstrumentAddAdapter(this);
        adapter.setDataSource(instruments);

        ListView instrumentList = findViewById(R.id.instrument_list);
        instrumentList.setAdapter(adapter);
        instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the currencyDB key, not the display name: with the catalogue as
                // AppApplication fills it, tapping position 5 returns "SPX". Instruments already
                // on the watch list are listed too.
                setResult(RESULT_OK, new Intent().putExtra("selectedID", instruments.get(position).id));
                finish();
            }
        });
    }
}
