// Stand-in for Google Places (com.google.android.libraries.places, not served by a registry): how the search screen shows.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
