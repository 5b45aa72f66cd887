// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps.model;

/** The view's top left (far left) and bottom right (near right) corners on the map. */
public final class VisibleRegion {

    public final LatLng farLeft;
    public final LatLng nearRight;

    /**
     * Only two corners; the library's region has four corners and bounds.
     */
    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
