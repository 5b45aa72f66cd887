// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera, applied to the position the map has when it is moved. */
public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current);
}
