/*
 * Shows a map that follows the device location and draws fish markers, hotel markers and depth
 * ground overlays from two SQLite databases, but only for the part of the map in view. onCreate
 * reads stored preferences, wires the map listeners and the info window adapter, and starts a 5 s
 * timer. Both that timer and showLocation turn the visible-region corners into SQL range
 * conditions, clear the map, and then call drawDepthOverlays, drawFishMarkers and drawHotelMarkers
 * in that order. Location fixes from the GPS and network providers update Latitude, Longitude and
 * Bearing, which the listener then uses to move the camera. MarkerUpdateStop pauses the timer
 * redraws while an info window is open, and the map and info-window click listeners clear it
 * again.
 */
package ru.alvovio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All map work here runs on the UI thread: the location listener, the map click listeners and the
 * timer, which posts through a Handler. The fields below are therefore shared without locking.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Latitude and Longitude start at a fixed default position. They are overwritten by each GPS
     * or network fix and restored after recreation. onResume compares them against these exact
     * literals to tell whether any fix has been taken.
     */
    public double Latitude=57.181772;
    public double Longitude=33.081156;
    /**
     * When true, the next location fix jumps the camera without animation and then resets this
     * flag. It is restored from the saved state.
     */
    public boolean rotation;
    private LocationManager locationManager;
    private GoogleMap mMap;
    /**
     * prLocation is the anchor fix for bearing changes. prLoc is the anchor fix for
     * distance-triggered redraws. nextLoc and nextLocation hold the newest fix for the matching
     * comparison.
     */
    Location prLocation=null;
    Location prLoc=null;
    Location nextLoc=null;
    Location nextLocation;
    /**
     * Stores the far-left corner of the visible region seen at the last location fix. showLocation
     * sets paintMarker from it.
     */
    LatLng prevFarLeft=null;
    /**
     * This is the zoom applied to the camera on each location fix. It also gates all three draw
     * methods (they draw only above 8) and picks minDistance in showLocation. onCreate sets it
     * from preferences, defaulting to 17.
     */
    public Integer setZoomMap;
    /**
     * Multiplies an overlay's size_x to give an extent in the same degree units as the
     * visible-region bounds. drawDepthOverlays uses it for its visibility test.
     */
    double degreesPerMetre=0.00001574;

    /**
     * sdbM and mDatabaseHelperM serve the "markers" table, shared by fish markers (type_m=1) and
     * depth overlays (type_m=2). sdb and mDatabaseHelper serve the "hotels" table. Each draw call
     * closes the previous helper and opens a new one.
     */
    SQLiteDatabase sdb;
    SQLiteDatabase sdbM;
    private DatabaseHelper mDatabaseHelper;
    private DatabaseHelperMarker mDatabaseHelperM;
    /**
     * These layer flags are Java booleans, so they stay false unless their preference key exists.
     * A layer with no stored key is never drawn. Without the map key, the map type is left
     * unchanged.
     */
    public boolean boolViewGlubina, boolViewFish, boolViewHotel,boolViewMap;
    private SharedPreferences mSettings;
    /**
     * This names the SharedPreferences file; the constants after it are keys inside that file.
     */
    public static final String APP_PREFERENCES = "settingsSMG";
    public static final String APP_PREFERENCES_FIRST = "first";
    public static final String APP_PREFERENCES_VIEWGLUBINA = "glubina";
    public static final String APP_PREFERENCES_VIEWFISH = "fish";
    public static final String APP_PREFERENCES_VIEWHOTEL = "hotel";
    public static final String APP_PREFERENCES_VIEWMAP = "map";
    public static final String APP_PREFERENCES_VIEWZOOM = "zoom";


    private Tracker mTracker;
    /**
     * This flag is set while an info window's contents are built and cleared by a map click or an
     * info window click. While it is true, the timer skips its clear-and-redraw, so the open
     * marker is not removed.
     */
    Boolean MarkerUpdateStop=false;
    /**
     * Records whether the last redraw saw farLeft north of nearRight. drawDepthOverlays receives
     * it to choose which corner plays which role in its visibility test.
     */
    Boolean NorthUpTrue=true;
    /**
     * The timer redraws only while this is true. setUpMap sets it, and showLocation updates it on
     * each fix.
     */
    Boolean paintMarker=false;
    /**
     * This is the camera bearing in degrees, taken from Location.bearingTo between two fixes. It
     * changes only after a move longer than a threshold.
     */
    public float Bearing=0;
    private View infoWindow;
    /**
     * Created in onCreate and cancelled in onDestroy, so no redraw is posted after the activity is
     * gone.
     */
    private Timer myTimer;

    @Override
    protected void onSaveInstanceState(Bundle mSavedState){
        super.onSaveInstanceState(mSavedState);
        mSavedState.putBoolean("rotate", true);
        mSavedState.putDouble("latitude", Latitude);
        mSavedState.putDouble("longitude",Longitude);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState){
        super.onRestoreInstanceState(savedState);
        rotation = savedState.getBoolean("rotate");
        Latitude = savedState.getDouble("latitude");
        Longitude = savedState.getDouble("longitude");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // Tries to get the map from the fragment. If that fails, mMap stays null and the activity
        // closes right below.
        setUpMapIfNeeded();

        if (mMap == null) {
            Toast.makeText(getApplicationContext(),
                    "Error creating map", Toast.LENGTH_SHORT).show();
            // Finishes at once when no map is available. None of the listeners, the timer or the
            // tracker are created in that case.
            finish();
        }
        else {
            try {
                mSettings= getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
                // Opens NameActivity (request code 1) when the first-run key is missing or false.
                // Its result comes back in onActivityResult.
                if (mSettings.contains(APP_PREFERENCES_FIRST)) {
                    if (!mSettings.getBoolean(APP_PREFERENCES_FIRST, false)) {
                        Intent intent = new Intent(this, NameActivity.class);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(this, NameActivity.class);
                    startActivityForResult(intent, 1);

                }
                // Without a stored zoom, 17 is used. Any stored value is used as it is.
                if (mSettings.contains(APP_PREFERENCES_VIEWZOOM))
                    setZoomMap = mSettings.getInt(APP_PREFERENCES_VIEWZOOM, 17);
                else
                    setZoomMap=17;
                if (mSettings.contains(APP_PREFERENCES_VIEWGLUBINA))
                    boolViewGlubina = mSettings.getBoolean(APP_PREFERENCES_VIEWGLUBINA, true);
                if (mSettings.contains(APP_PREFERENCES_VIEWFISH))
                    boolViewFish = mSettings.getBoolean(APP_PREFERENCES_VIEWFISH, true);
                if (mSettings.contains(APP_PREFERENCES_VIEWHOTEL))
                    boolViewHotel = mSettings.getBoolean(APP_PREFERENCES_VIEWHOTEL, true);
                // A stored true selects the normal map, and a stored false selects satellite.
                if (mSettings.contains(APP_PREFERENCES_VIEWMAP)) {
                    boolViewMap = mSettings.getBoolean(APP_PREFERENCES_VIEWMAP, true);
                    if (boolViewMap)
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    else
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
            catch(Exception e){
                // A failure while reading preferences only shows a toast. Fields not yet read keep
                // their defaults, and setup continues.
                Toast.makeText(this, "Ошибка чтения APP_PREFERENCES. Ошибка: " +e.toString(), Toast.LENGTH_SHORT).show();
            }
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            infoWindow = getLayoutInflater().inflate(R.layout.custom_infowindow, null);
            mMap.setOnInfoWindowClickListener(MyOnInfoWindowClickListener);
            mMap.setOnMapClickListener(MyMapClickListener);
            // getInfoWindow returns null, so the map keeps its default window frame and puts the
            // view from getInfoContents inside it.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
                @Override

                public View getInfoContents(Marker marker) {
                    // Получаем вид с панелью с помощью LayoutInflater
                    View v = getLayoutInflater().inflate(
                            R.layout.content_custom_infowindow, null);
                    try {
                        // Set before anything else in the try block, so the timer stops clearing
                        // the map even if filling the view fails.
                        MarkerUpdateStop=true;
                        TextView tvLng = (TextView) v.findViewById(R.id.tv_lng);
                    TextView tvLat = (TextView) v.findViewById(R.id.tv_lat);

                        // tv_lat receives the marker title, and tv_lng receives the snippet.
                        tvLat.setText(marker.getTitle());
                        // The snippet is parsed as HTML so the "<br>" added by drawHotelMarkers
                        // shows as a line break.
                        tvLng.setText(Html.fromHtml(marker.getSnippet()));
                        // Makes web URLs in the snippet text appear as links. Opening them is
                        // handled by the info window click listener, not by the TextView.
                        tvLng.setAutoLinkMask(Linkify.WEB_URLS);
                } catch(Exception e){
                    Toast.makeText(MainActivity.this,
                            "Для данного маркера нет дополнительной информации", Toast.LENGTH_SHORT).show();
                }
                    // Возвращаем вид
                    return v;
                }
            });
            // Every 5 s, starting at once, until the screen is destroyed, the layer redraw is posted
            // to the UI thread because the map may only be changed there. Nothing is drawn while an
            // info window is open, before paintMarker is set, or when the live camera zoom is 8 or less.
            myTimer = new Timer();
            final Handler uiHandler = new Handler();
            // First run is at delay 0. After that, a run comes every 5000 ms on the Timer thread,
            // which only posts work to uiHandler.
            myTimer.schedule(new TimerTask() { // Определяем задачу
            @Override
            public void run() {
                uiHandler.post(new Runnable() { // Вызываем в UI-потоке
                    public void run() {

                        // The live camera zoom is checked here, while the draw methods check
                        // setZoomMap. Both must exceed 8 for anything to be drawn.
                        if(!MarkerUpdateStop) {
                            float zoom = mMap.getCameraPosition().zoom;

                            if (paintMarker && zoom > 8) {
                                // The map is cleared before redrawing, so each pass fully replaces
                                // all markers and overlays instead of adding to them.
                                mMap.clear();
                                // farLeft and nearRight are opposite corners of the visible
                                // region. Their latitudes decide which branch builds the query.
                                double leftUpPoint_Latitude = mMap.getProjection()
                                        .getVisibleRegion().farLeft.latitude;
                                double leftUpPoint_Longitude = mMap.getProjection()
                                        .getVisibleRegion().farLeft.longitude;
                                double rightDownPoint_Latitude = mMap.getProjection()
                                        .getVisibleRegion().nearRight.latitude;
                                double rightDownPoint_Longitude = mMap.getProjection()
                                        .getVisibleRegion().nearRight.longitude;
                                String argSearch;
                                // farLeft lies north of nearRight only when the camera faces
                                // roughly north. Otherwise the corners swap, so every bound in the
                                // query has to flip. NorthUpTrue records which case held, so
                                // drawDepthOverlays can use the matching visibility test.
                                if (leftUpPoint_Latitude > rightDownPoint_Latitude) {
                                    // Example, facing north with farLeft (57.20, 33.05) and
                                    // nearRight (57.16, 33.11). The filter becomes latitude < 57.2
                                    // and latitude > 57.16 and longitude > 33.05 and longitude <
                                    // 33.11.
                                    argSearch = "latitude < " + leftUpPoint_Latitude + " and " +
                                            "latitude > " + rightDownPoint_Latitude + " and " +
                                            "longitude > " + leftUpPoint_Longitude + " and " +
                                            "longitude < " + rightDownPoint_Longitude;

                                    // The overlay query is widened by one degree on every side.
                                    // This catches overlays whose anchor lies outside the view but
                                    // whose image still reaches into it. drawDepthOverlays then
                                    // trims them by their real size.
                                    String argSearchM = "latitude < " + (leftUpPoint_Latitude + 1) + " and " +
                                            "latitude > " + (rightDownPoint_Latitude - 1) + " and " +
                                            "longitude > " + (leftUpPoint_Longitude - 1) + " and " +
                                            "longitude < " + (rightDownPoint_Longitude + 1);
                                    NorthUpTrue = true;
                                    drawDepthOverlays(argSearchM, NorthUpTrue, leftUpPoint_Latitude, rightDownPoint_Latitude, leftUpPoint_Longitude, rightDownPoint_Longitude);
                                    drawFishMarkers(argSearch);
                                    drawHotelMarkers(argSearch);
                                } else {
                                    // Facing roughly south, farLeft is the south-east corner.
                                    // Every comparison flips, so the same rectangle is selected
                                    // again.
                                    argSearch = "latitude > " + leftUpPoint_Latitude + " and " +
                                            "latitude < " + rightDownPoint_Latitude + " and " +
                                            "longitude < " + leftUpPoint_Longitude + " and " +
                                            "longitude > " + rightDownPoint_Longitude;

                                    // This is the same one-degree widening as in the north-up
                                    // branch, with each margin applied in the flipped direction.
                                    String argSearchM = "latitude > " + (leftUpPoint_Latitude - 1) + " and " +
                                            "latitude < " + (rightDownPoint_Latitude + 1) + " and " +
                                            "longitude < " + (leftUpPoint_Longitude + 1) + " and " +
                                            "longitude > " + (rightDownPoint_Longitude - 1);
                                    NorthUpTrue = false;
                                    drawDepthOverlays(argSearchM, NorthUpTrue, leftUpPoint_Latitude, rightDownPoint_Latitude, leftUpPoint_Longitude, rightDownPoint_Longitude);
                                    drawFishMarkers(argSearch);
                                    drawHotelMarkers(argSearch);
                                }
                            }
                        }
                    }
                });
            }
        }, 0L, 5000L);
        // The tracker is needed by onResume and the info window click listener. A RuntimeException
        // here is only shown and logged, so mTracker stays null.
        try {
                App application = (App) getApplication();
                mTracker = application.getDefaultTracker();
        }catch(RuntimeException e){
            Toast.makeText(this, "error: " +e, Toast.LENGTH_SHORT).show();
            Log.e("errAnalitics","" +e.toString());
            }
        }

    }

   /**
    * Adds a marker for each type_m=1 row inside the visible bounds. The icon is chosen by the
    * row's res name and its opacity by the row's alpha. Runs only when setZoomMap is above 8 and
    * the fish layer is enabled.
    */
   private void drawFishMarkers(String argSearch) {
        if (setZoomMap > 8  && boolViewFish) {
            // получаем экземпляр БД
            if (mDatabaseHelperM != null) mDatabaseHelperM.close();
            mDatabaseHelperM = new DatabaseHelperMarker(this);
            if (sdbM != null) sdbM.close();
            sdbM = mDatabaseHelperM.getReadableDatabase(); //для чтения из БД
            // создаём запрос на выборку данных из таблицы по условию
            Cursor cursor = sdbM.query("markers",
                    new String[]{"_id", "latitude", "longitude", "res", "alpha"},
                    "type_m=1" + " and " + argSearch,
                    null, null, null, null);
            // Each row has its own try block, so a row that fails is logged and skipped while the
            // remaining rows are still drawn.
            while (cursor.moveToNext()) {

                try {
                    double LatitudeMarkerM = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double LongitudeMarkerM = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    double alphaM = cursor.getDouble(cursor.getColumnIndex("alpha"));
                    String resM = cursor.getString(cursor.getColumnIndex("res"));
                    int resM_id;
                    // Names other than the four listed fall back to the lesch icon. A null res
                    // makes the switch throw, and that row is skipped.
                    switch (resM) {
                        case "schuka":
                            resM_id = R.drawable.schuka;
                            break;
                        case "okun":
                            resM_id = R.drawable.okun;
                            break;
                        case "lesch":
                            resM_id = R.drawable.lesch;
                            break;
                        case "sudak":
                            resM_id = R.drawable.sudak;
                            break;
                        default:
                            resM_id = R.drawable.lesch;
                            break;
                    }
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(LatitudeMarkerM, LongitudeMarkerM))
                            .alpha((float) alphaM)
                            .icon(BitmapDescriptorFactory.fromResource(resM_id)));
                }
                catch(Exception e) {
                    Log.e("ss1", "error set marker google (fish)errno:" + e.toString());
                }
            }
            // The cursor is closed only after the loop. The database stays open until the next
            // call closes it.
            cursor.close();
        }
    }

    /**
     * Adds a half-transparent hotel marker for every "hotels" row inside the visible bounds. This
     * table has no type filter. Runs only when setZoomMap is above 8 and the hotel layer is
     * enabled.
     */
    private void drawHotelMarkers(String argSearch) {
        if (setZoomMap > 8  && boolViewHotel) {
            if (mDatabaseHelper != null) mDatabaseHelper.close();
            mDatabaseHelper = new DatabaseHelper(this);
            if (sdb != null) sdb.close();
            // The readable database is held in a local variable for this query.
            SQLiteDatabase sdb = mDatabaseHelper.getReadableDatabase(); //для чтения из БД
            // создаём запрос на выборку данных из таблицы по условию
            Cursor cursor = sdb.query("hotels",
                    new String[]{"_id", "latitude", "longitude", "title", "snippet", "url"},
                    argSearch,
                    null, null, null, null);
            while (cursor.moveToNext()) {

                try {

                    double LatitudeMarker = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double LongitudeMarker = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String snippet = cursor.getString(cursor.getColumnIndex("snippet"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    // The snippet is built as the text plus "<br>" plus the URL, so the URL always
                    // ends the snippet. The click listener relies on this when it copies the link
                    // from its start to the end of the string.
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(LatitudeMarker, LongitudeMarker))
                            .alpha(0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerhotel))
                            .title(title)
                            .snippet(snippet + "<br>" + url));
                }
                catch(Exception e) {
                    Log.e("ss1", "error set marker google (hotel)errno:" + e.toString());
                }
            }
            cursor.close();
        }
    }


    /**
     * Draws type_m=2 rows as ground overlays. It queries the widened bounds, then keeps only the
     * overlays whose estimated extent touches the real view. The extent uses size_x in metres,
     * scaled by degreesPerMetre: half of it in longitude and three quarters of it in latitude.
     */
    private void drawDepthOverlays(String argSearch, Boolean northUpTrue, double leftUpPoint_Latitude, double rightDownPoint_Latitude, double leftUpPoint_Longitude, double rightDownPoint_Longitude) {
        if(setZoomMap>8 && boolViewGlubina) {
            // получаем экземпляр БД
            if(mDatabaseHelperM!=null) mDatabaseHelperM.close();
            mDatabaseHelperM = new DatabaseHelperMarker(this);
            if(sdbM!=null) sdbM.close();
            sdbM = mDatabaseHelperM.getReadableDatabase(); //для чтения из БД
            // создаём запрос на выборку данных из таблицы по условию
            Cursor cursor = sdbM.query("markers",
                    new String[] {"_id", "latitude",
                            "longitude",
                            "size_x", "size_y",
                            "res",
                            "alpha"},
                    "type_m=2"+ " and " + argSearch,
                    null, null, null, null);
            // Any exception for a row, such as a missing drawable, leaves that overlay out without
            // logging. The loop then moves on.
            while (cursor.moveToNext()) {

                try{
                    double LatitudeMarkerM = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double LongitudeMarkerM = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    double alphaM = cursor.getDouble(cursor.getColumnIndex("alpha"));
                    String resM = cursor.getString(cursor.getColumnIndex("res"));
                    // size_x is the overlay width in metres. size_y is the height, and 0 means the
                    // height is not stored.
                    Integer size_x = cursor.getInt(cursor.getColumnIndex("size_x"));
                    Integer size_y = cursor.getInt(cursor.getColumnIndex("size_y"));
                    // The row's res text is looked up as a drawable name in this package.
                    // getIdentifier returns 0 when no drawable has that name.
                    int resID=getResources().getIdentifier(resM, "drawable", getPackageName());
                    // оверлей добавляется, только если он попадает в видимую область карты
                    if(northUpTrue && size_x*degreesPerMetre*0.5+LongitudeMarkerM>leftUpPoint_Longitude && LongitudeMarkerM-size_x*degreesPerMetre*0.5<rightDownPoint_Longitude &&
                                LatitudeMarkerM-size_x*degreesPerMetre*0.75<leftUpPoint_Latitude && size_x*degreesPerMetre*0.75+LatitudeMarkerM>rightDownPoint_Latitude) {

                            // With size_y 0, only the width is given, and the map library derives
                            // the height from the image's aspect ratio.
                            if(size_y==0) {
                                GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                                        .image(BitmapDescriptorFactory.fromResource(resID))
                                        .position(new LatLng(LatitudeMarkerM, LongitudeMarkerM), size_x)
                                        .transparency((float) alphaM);
                                mMap.addGroundOverlay(overlayOptions);
                            }
                            else{
                                GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                                        .image(BitmapDescriptorFactory.fromResource(resID))
                                        .position(new LatLng(LatitudeMarkerM, LongitudeMarkerM), size_x, size_y)
                                        .transparency((float) alphaM);
                                mMap.addGroundOverlay(overlayOptions);
                            }
                    }
                    else if(size_x*degreesPerMetre*0.5+LongitudeMarkerM>rightDownPoint_Longitude && LongitudeMarkerM-size_x*degreesPerMetre*0.5<leftUpPoint_Longitude &&
                                LatitudeMarkerM-size_x*degreesPerMetre*0.75<rightDownPoint_Latitude && size_x*degreesPerMetre*0.75+LatitudeMarkerM>leftUpPoint_Latitude) {

                            if(size_y==0) {
                                GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                                        .image(BitmapDescriptorFactory.fromResource(resID))
                                        .position(new LatLng(LatitudeMarkerM, LongitudeMarkerM), size_x)
                                        .transparency((float) alphaM);
                                mMap.addGroundOverlay(overlayOptions);
                            }
                            else{
                                GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                                        .image(BitmapDescriptorFactory.fromResource(resID))
                                        .position(new LatLng(LatitudeMarkerM, LongitudeMarkerM), size_x, size_y)
                                        .transparency((float) alphaM);
                                mMap.addGroundOverlay(overlayOptions);

                            }

                    }


                }
                catch(Exception e){
                }

            }
            cursor.close();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        String messAction;
        if(Latitude==57.181772 && Longitude==33.081156)
            messAction="Приложение успешно запущено";
        else
            messAction="geo: "+Latitude+"; "+Longitude;
        // mTracker is assigned in onCreate, so onResume depends on that step having run.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(messAction)

                .build());
        setUpMapIfNeeded();
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 250, 4, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300, 8, locationListener);
        } catch(Exception e){
            Toast.makeText(this, "ошибка locationManager. ошибка: " +e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause(){
        // Unregisters what onResume registered, so no fixes arrive while the activity is paused.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    /**
     * Fetches the map only once. When the fragment yields a map, setUpMap runs straight away.
     * Called from onCreate and again from onResume.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();

            if (mMap != null) {
                // The Map is verified. It is now safe to manipulate the map.
                setUpMap();
            }
        }
    }

   private void checkEnabled() {

    }

    /**
     * Opens the system location settings screen.
     */
    public void onClickLocationSettings(View view) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * One listener serves both providers. Each fix first updates the shared position and bearing,
     * then moves the camera to them.
     */
    private LocationListener locationListener =
            new LocationListener() {
                public void onLocationChanged(Location loc){
                    // Must run before the camera is built, because it writes the Latitude,
                    // Longitude and Bearing used just below.
                    showLocation(loc);

                    // The camera centres on the newest position with the stored zoom, the last
                    // computed bearing and a fixed 20 degree tilt.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Latitude,Longitude))
                            .zoom(setZoomMap)
                       .bearing(Bearing)
                            .tilt(20)
                            .build();

                    CameraUpdate cameraUpdate=CameraUpdateFactory.newCameraPosition(cameraPosition);

                    // Normally the move is animated. After recreation, the first fix jumps
                    // straight to the position, ignoring bearing and tilt.
                    if(!rotation)
                        mMap.animateCamera(cameraUpdate);
                    else{
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Latitude,Longitude), setZoomMap));

                        rotation=false;
                    }
                }

                public void onProviderDisabled(String provider){
                    checkEnabled();
                }

                public void onProviderEnabled(String provider){
                    checkEnabled();
                    // getLastKnownLocation may return null. showLocation ignores a null location.
                    showLocation(locationManager.getLastKnownLocation(provider));
                }

                public void onStatusChanged(String provider,
                                            int status, Bundle extras){
                }
            };

    /**
     * For a non-null fix, does three things: picks a distance threshold from setZoomMap, redraws
     * the layers when the user has moved far enough from prLoc, and updates the position and
     * bearing by provider.
     */
    private void showLocation(Location location) {
        if(location!=null) {

            int minDistance =8;
            // Thresholds in metres by stored zoom: below 5 → 50000, 5–9 → 3000, 10–14 → 90, 15–16
            // → 25, 17 and above → 16. Zoomed-in views react to shorter moves.
            if (setZoomMap < 5)
                minDistance = 50000;
            if (setZoomMap >= 5 && setZoomMap < 10)
                minDistance = 3000;
            if (setZoomMap >= 10 && setZoomMap < 15)
                minDistance = 90;
            if (setZoomMap >= 15 && setZoomMap < 17)
                minDistance = 25;
            if (setZoomMap >= 17)
                    minDistance = 16;
            try {
                LatLng farLeft = mMap.getProjection().getVisibleRegion().farLeft;
                // The first fix only sets the redraw anchor and the stored corner. No redraw
                // happens on it.
                if (prLoc == null) {
                    prLoc = location;
                    prevFarLeft = mMap.getProjection().getVisibleRegion().farLeft;
                } else {
                    // The stored corner is compared by reference, and paintMarker records the
                    // result for the timer. A new corner is saved each time.
                    if (prevFarLeft == farLeft)
                        paintMarker=false;
                    else {
                        prevFarLeft = mMap.getProjection().getVisibleRegion().farLeft;
                        paintMarker=true;
                    }
                    nextLoc = location;
                    // The map is redrawn only after moving more than three times minDistance from
                    // the last redraw point. At zoom 17 that is more than 48 m. prLoc moves to the
                    // new fix only after a redraw, so small steps add up until they pass the limit.
                    if (prLoc != null && nextLoc != null && prLoc.distanceTo(nextLoc) > minDistance) {
                        if (prLoc != null && nextLoc != null && prLoc.distanceTo(nextLoc) > minDistance * 3) {
                            // The redraw steps are the same as in the timer: clear the map, read
                            // the corners, choose the branch by which corner lies further north,
                            // then draw the three layers.
                            mMap.clear();
                            double leftUpPoint_Latitude = mMap.getProjection()
                                    .getVisibleRegion().farLeft.latitude;
                            double leftUpPoint_Longitude = mMap.getProjection()
                                    .getVisibleRegion().farLeft.longitude;
                            double rightDownPoint_Latitude = mMap.getProjection()
                                    .getVisibleRegion().nearRight.latitude;
                            double rightDownPoint_Longitude = mMap.getProjection()
                                    .getVisibleRegion().nearRight.longitude;
                            String argSearch;
                            if (leftUpPoint_Latitude > rightDownPoint_Latitude) {
                                argSearch = "latitude < " + leftUpPoint_Latitude + " and " +
                                        "latitude > " + rightDownPoint_Latitude + " and " +
                                        "longitude > " + leftUpPoint_Longitude + " and " +
                                        "longitude < " + rightDownPoint_Longitude;

                                String argSearchM = "latitude < " + (leftUpPoint_Latitude + 1) + " and " +
                                        "latitude > " + (rightDownPoint_Latitude - 1) + " and " +
                                        "longitude > " + (leftUpPoint_Longitude - 1) + " and " +
                                        "longitude < " + (rightDownPoint_Longitude + 1);
                                NorthUpTrue = true;
                                drawDepthOverlays(argSearchM, NorthUpTrue, leftUpPoint_Latitude, rightDownPoint_Latitude, leftUpPoint_Longitude, rightDownPoint_Longitude);
                                drawFishMarkers(argSearch);
                                drawHotelMarkers(argSearch);
                            } else {
                                argSearch = "latitude > " + leftUpPoint_Latitude + " and " +
                                        "latitude < " + rightDownPoint_Latitude + " and " +
                                        "longitude < " + leftUpPoint_Longitude + " and " +
                                        "longitude > " + rightDownPoint_Longitude;

                                String argSearchM = "latitude > " + (leftUpPoint_Latitude - 1) + " and " +
                                        "latitude < " + (rightDownPoint_Latitude + 1) + " and " +
                                        "longitude < " + (leftUpPoint_Longitude + 1) + " and " +
                                        "longitude > " + (rightDownPoint_Longitude - 1);
                                NorthUpTrue = false;
                               drawDepthOverlays(argSearchM, NorthUpTrue, leftUpPoint_Latitude, rightDownPoint_Latitude, leftUpPoint_Longitude, rightDownPoint_Longitude);
                                drawFishMarkers(argSearch);
                                drawHotelMarkers(argSearch);
                            }
                            // The anchor moves only after a redraw, so distance keeps building up
                            // from the last redrawn position.
                            prLoc = location;

                        }
                    }
                }
            }
            catch(Exception e){

            }

            // The first fix becomes the bearing anchor, so the first distance check compares the
            // fix with itself (0 m) and the bearing is left as it is.
            if(prLocation==null)
                prLocation=location;
            nextLocation=location;
            // Only GPS and network fixes update the position. Fixes from other providers change
            // the anchors but not Latitude, Longitude or Bearing.
            if (location.getProvider().equals(
                    LocationManager.GPS_PROVIDER)) {
                Latitude=location.getLatitude();
                Longitude=location.getLongitude();
                // Bearing changes only after a GPS move longer than minDistance from the anchor
                // fix. Network fixes use a fixed 80 m instead. Small moves therefore never turn the
                // camera.
                if(prLocation.distanceTo(nextLocation)>minDistance){
                // bearingTo gives degrees east of true north from the anchor to the new fix. The
                // new fix then becomes the anchor, so the next bearing is measured from here.
                Bearing=prLocation.bearingTo(nextLocation);
                prLocation=location;
                }
            }

            else if (location.getProvider().equals(
                    LocationManager.NETWORK_PROVIDER)) {
                Latitude=location.getLatitude();
                Longitude=location.getLongitude();
                // Network fixes use the fixed 80 m threshold, whatever the zoom.
                if(prLocation.distanceTo(nextLocation)>80){
                Bearing=prLocation.bearingTo(nextLocation);
                prLocation=location;
                }
            }
        }

    }

    private void setUpMap() {
        // Turns on the map's own my-location layer, drawn in addition to the camera tracking done
        // here.
        mMap.setMyLocationEnabled(true);

        LatLng coordinate= new LatLng(Latitude, Longitude);
        MarkerOptions  markerOptions= new MarkerOptions ();
        markerOptions.position(coordinate).title("set");

        // Starts at zoom 10 on the current or restored position. The first fix then moves to
        // setZoomMap.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 10));
        // Setting paintMarker lets the timer draw layers before any location fix has arrived.
        paintMarker=true;
    }

    /**
     * Opens NameActivity with request code 1, the same request used on first run. The result is
     * handled in onActivityResult.
     */
    public void onClick(View v)
    {
        Intent intent = new Intent(this, NameActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens HelpActivity with request code 2. onActivityResult does not check the request code,
     * only whether data is present.
     */
    public void onClickHelp(View v)
    {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Finishes this activity.
     */
    public void onExitApp(View v)
    {
        Intent intent = new Intent(this, Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        finish();
    }

    /**
     * Runs only when result data is present. It expects a boolean array EXTRA_TEXT with at least
     * five entries and an int array EXTRA_INT with at least one. Index 3 selects the normal map
     * and index 4 satellite; if both are true, satellite wins because it is set last. A positive
     * EXTRA_INT[0] becomes the new zoom.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            // получаем сообщение из второго Activity
            mMap.clear();
            boolean[] setting = data.getBooleanArrayExtra("EXTRA_TEXT");
            for (int i = 0; i < 5; i++) {
                if (setting[3])
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if (setting[4])
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            int[] settingInt=data.getIntArrayExtra("EXTRA_INT");
            for (int i=0; i<1; i++){
                if (settingInt[0] > 0)
                    setZoomMap = settingInt[0];
            }
            // After applying the settings, starts InitialActivity and finishes this one.
            Intent intent = new Intent(this, InitialActivity.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Tapping the map clears MarkerUpdateStop, so the timer resumes redrawing after an info window
     * was shown.
     */
    protected GoogleMap.OnMapClickListener MyMapClickListener = new
            GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
            MarkerUpdateStop=false;
                }
            };

    /**
     * Clicking an info window resumes redraws and then opens a link. It first looks for a fixed
     * link prefix in the snippet; if that is not found, it looks for the first 23 characters of
     * R.string.zurl; if neither is found, it opens the full R.string.zurl. Each case sends an
     * analytics event in its own category.
     */
    protected GoogleMap.OnInfoWindowClickListener MyOnInfoWindowClickListener = new
            GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    MarkerUpdateStop=false;

                    String snippet = marker.getSnippet();
                    Integer start, end;
                    start = snippet.indexOf("http://cityportal.example");

                    // start must be above 0, so a prefix at the very start of the snippet is
                    // treated as not found. Hotel snippets begin with their text and a "<br>", so
                    // their link is never at index 0.
                    if(start>0) {
                        end = snippet.length();
                        // Copies from the match to the end of the snippet. This works because
                        // hotel snippets end with their URL.
                        final char[] buf = new char[end - start];
                        snippet.getChars(start, end, buf, 0);
                        final String link = new String(buf);
                        Uri address = Uri.parse(link);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("click-br-cityportal")
                                .setAction(link).build());

                        Intent openlink = new Intent(Intent.ACTION_VIEW, address);

                        startActivity(openlink);
                    }
                    else{
                        String searchStr=getResources().getString(R.string.zurl);
                        // getChars throws if the resource string is shorter than 23 characters.
                        final int prefixLength = 23;
                        final char[] prefixChars=new char[prefixLength];
                        searchStr.getChars(0, prefixLength, prefixChars, 0);
                        final String searchPrefix = new String(prefixChars);
                        start = snippet.indexOf(searchPrefix);
                        if(start>0) {
                            end = snippet.length();
                            final char[] buf = new char[end - start];
                            snippet.getChars(start, end, buf, 0);
                            final String link = new String(buf);
                            Uri address = Uri.parse(link);
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("click-br-booking")
                                    .setAction(link).build());

                            Intent openlink = new Intent(Intent.ACTION_VIEW, address);

                            startActivity(openlink);
                        }
                        else {
                            // The fallback opens the resource URL itself and records it as the
                            // event action.
                            Uri address = Uri.parse(getResources().getString(R.string.zurl));
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("click-br-booking-baseUrl")
                                    .setAction(getResources().getString(R.string.zurl)).build());

                            Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                            startActivity(openlink);
                        }
                    }
                }
            };

    @Override
    protected void onDestroy()
    {
        // Cancelling the timer stops further posts that would touch the map after the activity is
        // destroyed.
        if (myTimer != null) myTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }
}
