// Stand-in for Google Places (com.google.android.libraries.places, not served by a registry): set-up of the place search.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    /**
     * The stand-in's search needs no key, but, like the service, refuses to start without one.
     */
    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Places needs an API key");
        }
    }
}
