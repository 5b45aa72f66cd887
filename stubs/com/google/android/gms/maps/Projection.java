// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns the camera and the map view's size (in dp) into the visible region, on the Web Mercator
 * plane where 360 degrees of longitude span 256 * 2^zoom dp. The view's corners are turned with
 * the bearing, so when the map faces south its far left corner lies south-east of the centre.
 * Tilt is not drawn, so it does not widen the region.
 */
public class Projection {

    private final CameraPosition camera;
    private final double width;
    private final double height;

    Projection(CameraPosition camera, double width, double height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(corner(-width / 2, height / 2), corner(width / 2, -height / 2));
    }

    /** The point at dx dp right of and dy dp above the view's centre. */
    private LatLng corner(double dx, double dy) {
        double world = 256 * Math.pow(2, camera.zoom);
        double bearing = Math.toRadians(camera.bearing);
        double lat = Math.toRadians(camera.target.latitude);
        double x = (camera.target.longitude + 180) / 360 * world
                + dx * Math.cos(bearing) + dy * Math.sin(bearing);
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world
                + dx * Math.sin(bearing) - dy * Math.cos(bearing);
        // Longitude is not wrapped: at zoom 0 and bearing 0, a 512 dp view centred on 0,0 spans
        // -360 to 360, where the library keeps longitudes within -180 to 180.
        double longitude = x / world * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, longitude);
    }
}
