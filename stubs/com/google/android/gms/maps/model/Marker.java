// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps.model;

/** A marker on the map, drawn as its options say. */
public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
