// Stand-in for the Google Maps renderer, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the map's type, camera, markers and ground overlays, and stands in for a user's taps on
 * a marker, its info window and the map.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    View view;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** The location dot is not drawn here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    /** Nothing is drawn frame by frame here, so the camera ends where the animation would. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        View v = view;
        int width = v == null ? 0 : v.getWidth();
        int height = v == null ? 0 : v.getHeight();
        float density = v == null ? 1 : v.getResources().getDisplayMetrics().density;
        return new Projection(camera, width / density, height / density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        groundOverlays.clear();
        infoWindowMarker = null;
    }

    /**
     * The library's map has no lists of its markers or overlays; these let tests read back what
     * was added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(groundOverlays);
    }

    /** A tap on a marker: opens its info window, made by the adapter, and returns that view. */
    public View tapMarker(Marker marker) {
        // The camera stays put here, while the library by default also centres the camera on a
        // tapped marker; no marker-click listener is called.
        infoWindowMarker = marker;
        if (infoWindowAdapter == null)
            return null;
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** A tap on the open info window. */
    public void tapInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /** A tap on the map away from any marker: the info window closes. */
    public void tapMap(LatLng point) {
        infoWindowMarker = null;
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }
}
