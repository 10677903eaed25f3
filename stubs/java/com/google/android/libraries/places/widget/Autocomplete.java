// Stand-in for Google Places (com.google.android.libraries.places, not served by a registry): starts the place search screen and reads its answer.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_FIELDS = "places_fields";
    static final String EXTRA_NAME = "places_name";
    static final String EXTRA_LAT_LNG = "places_lat_lng";

    private Autocomplete() {
    }

    /**
     * The place chosen on the search screen, as its RESULT_OK data.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        double[] latLng = intent.getDoubleArrayExtra(EXTRA_LAT_LNG);
        return new Place(intent.getStringExtra(EXTRA_NAME), latLng == null ? null : new LatLng(latLng[0], latLng[1]));
    }

    public static class IntentBuilder {
        private final List<Place.Field> mFields;

        /**
         * The stand-in's screen always fills the window.
         *
         * @param fields what the chosen place is to carry
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            mFields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> fields = new ArrayList<>();
            for (Place.Field field : mFields) {
                fields.add(field.name());
            }
            return new Intent(context, AutocompleteActivity.class).putStringArrayListExtra(EXTRA_FIELDS, fields);
        }
    }
}
