// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps.model;

/** An image for a marker or an overlay: here the drawable resource it is made from. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
