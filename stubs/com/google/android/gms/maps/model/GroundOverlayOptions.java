// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps.model;

/** An image laid on the map, centred on its position, its size in metres. */
public final class GroundOverlayOptions {

    private BitmapDescriptor image;
    private LatLng position;
    private float width;
    private float height;
    private float transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** The height follows the image's aspect ratio; it stays 0 here. */
    public GroundOverlayOptions position(LatLng position, float width) {
        return position(position, width, 0);
    }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Any value is kept here; the library throws for a transparency outside 0 to 1.
     */
    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getLocation() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getTransparency() {
        return transparency;
    }
}
