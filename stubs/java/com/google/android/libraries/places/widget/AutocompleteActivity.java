// Stand-in for Google Places' search screen (com.google.android.libraries.places, not served by a registry): finds places by the typed text in a small list shipped here.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the places whose name or address holds the typed text; a tap returns the place with the
 * fields that were asked for. Back cancels.
 */
public class AutocompleteActivity extends Activity {
    /** name, address, latitude, longitude */
    private static final String[][] PLACES = {
            {"Eiffel Tower", "Champ de Mars, 5 Avenue Anatole France, Paris", "48.8584", "2.2945"},
            {"Big Ben", "Westminster, London", "51.5007", "-0.1246"},
            {"Times Square", "Manhattan, New York", "40.7580", "-73.9855"},
            {"Golden Gate Bridge", "Golden Gate Bridge, San Francisco", "37.8199", "-122.4783"},
            {"Sydney Opera House", "Bennelong Point, Sydney", "-33.8568", "151.2153"},
            {"Tokyo Tower", "4-2-8 Shibakoen, Minato City, Tokyo", "35.6586", "139.7454"},
            {"Marina Bay Sands", "10 Bayfront Avenue, Singapore", "1.2834", "103.8607"},
            {"Victoria Harbour", "Tsim Sha Tsui, Hong Kong", "22.2930", "114.1694"}};

    private final List<String[]> mFound = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint("Search");
        search.setSingleLine(true);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        layout.addView(search, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(layout);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                find(s.toString().trim().toLowerCase(Locale.ROOT));
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> choose(mFound.get(position)));
    }

    /**
     * Matches the typed text only against the eight entries above, by substring, where Places asks
     * its online service for predictions as the user types.
     */
    private void find(String text) {
        mFound.clear();
        mAdapter.clear();
        if (text.isEmpty()) {
            return;
        }
        for (String[] place : PLACES) {
            if (place[0].toLowerCase(Locale.ROOT).contains(text) || place[1].toLowerCase(Locale.ROOT).contains(text)) {
                mFound.add(place);
                mAdapter.add(place[0] + "\n" + place[1]);
            }
        }
    }

    /**
     * ID and ADDRESS are never put in the answer, even when they were asked for, unlike Places,
     * whose chosen place carries each field that was requested.
     */
    private void choose(String[] place) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Intent data = new Intent();
        if (fields.contains(Place.Field.NAME.name())) {
            data.putExtra(Autocomplete.EXTRA_NAME, place[0]);
        }
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            data.putExtra(Autocomplete.EXTRA_LAT_LNG, new double[]{Double.parseDouble(place[2]), Double.parseDouble(place[3])});
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
