/*
 * Test helpers that set up the installed app's state, start MainActivity under Robolectric, and
 * read back what it drew and what it logged. The state they set up is granted permissions, saved
 * settings and SQLite files holding given rows. startMain builds the activity and runs its main
 * looper for 100 ms. drawn reads the marker and overlay lists kept by the map stub. events polls
 * the analytics database file until enough hits appear. awaitTimer and events sleep in real time,
 * so tests that use them take seconds to run.
 */
package ru.alvovio.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the tests share: the installed app's state, launching the map, and reading what it drew and sent. */
final class TestSupport {

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app targets SDK 22, so installing it grants what its manifest asks for. */
    static void grantInstallPermissions() {
        // Robolectric's shadow records these as granted for the whole application, so permission
        // checks pass without any runtime prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Settings as the settings screen saves them, after a first run. */
    static void settings(boolean glubina, boolean fish, boolean hotel, boolean map, int zoom) {
        // commit() writes synchronously, so the values are stored before this returns. sputnik is
        // always the opposite of map: map=false saves sputnik=true.
        app().getSharedPreferences(NameActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("glubina", glubina).putBoolean("fish", fish).putBoolean("hotel", hotel)
                .putBoolean("map", map).putBoolean("sputnik", !map).putInt("zoom", zoom)
                .putBoolean("first", true).commit();
    }

    /** A database of the test's own, where the app looks for it. */
    static void database(String name, int version, String... statements) {
        File file = app().getDatabasePath(name);
        // In a fresh test sandbox the databases folder may not exist yet, and openOrCreateDatabase
        // needs its parent folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Statements run in the given order, so each CREATE TABLE must come before its INSERTs.
        for (String statement : statements)
            db.execSQL(statement);
        // This stores SQLite's user_version. An open helper built with the same version then finds
        // nothing to create or upgrade, and the inserted rows stay.
        db.setVersion(version);
        db.close();
    }

    private static String hotels(String values) {
        // values is raw SQL text pasted after VALUES: one tuple such as (55.7, 37.6, 'u', 't',
        // 's'), or several joined by commas.
        return "INSERT INTO hotels(latitude, longitude, url, title, snippet) VALUES " + values;
    }

    private static String markers(String values) {
        // The object column is not listed, so it stays NULL in every row inserted here.
        return "INSERT INTO markers(latitude, longitude, res, type_m, alpha, size_x, size_y) VALUES " + values;
    }

    /** Databases of the shipped schema and versions, holding the given rows' values. */
    static void databases(String[] hotelRows, String[] markerRows) {
        // Copied into an ArrayList because List.of is immutable and the INSERTs are appended to
        // it.
        List<String> h = new ArrayList<>(List.of("CREATE TABLE hotels(_id INTEGER PRIMARY KEY, latitude REAL,"
                + " longitude REAL, url TEXT, title TEXT, snippet TEXT)"));
        List<String> m = new ArrayList<>(List.of("CREATE TABLE markers(_id INTEGER PRIMARY KEY, latitude REAL,"
                + " longitude REAL, res TEXT, type_m INTEGER, alpha REAL, size_x INTEGER, size_y INTEGER, object TEXT)"));
        for (String row : hotelRows)
            h.add(hotels(row));
        for (String row : markerRows)
            m.add(markers(row));
        // The versions come from the helpers' own constants, so each file carries the version
        // those constants hold.
        database("hot.db", DatabaseHelper.SCHEMA, h.toArray(new String[0]));
        database("marker.db", DatabaseHelperMarker.SCHEMAM, m.toArray(new String[0]));
    }

    /** Starts the map screen and lets its views be laid out. */
    static MainActivity launchMain() {
        return startMain().get();
    }

    static ActivityController<MainActivity> startMain() {
        grantInstallPermissions();
        // setup() runs create, start, postCreate, resume and visible, so the activity's views are
        // attached before the looper runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the paused main looper's clock by 100 ms and runs every task that falls due in
        // that time, such as posted layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    /** Waits for the next pass of the map's 5 s timer and runs it. */
    static void awaitTimer() throws InterruptedException {
        // Sleeping 5.2 s of real time leaves 200 ms spare after the 5 s period. idle() then runs
        // the tasks now due on the main looper without moving its clock.
        Thread.sleep(5200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GoogleMap map(FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** What the map shows: "icon lat,lng" for each marker and "overlay image lat,lng" for each overlay, sorted. */
    static List<String> drawn(Activity activity) {
        GoogleMap map = map((FragmentActivity) activity);
        List<String> result = new ArrayList<>();
        // Every marker needs an icon made from a resource. A marker without an icon throws
        // NullPointerException here.
        for (Marker marker : map.getMarkers())
            result.add(name(activity, marker.getOptions().getIcon().getResourceId()) + " "
                    + point(marker.getOptions().getPosition()));
        for (GroundOverlay overlay : map.getGroundOverlays())
            result.add("overlay " + name(activity, overlay.getOptions().getImage().getResourceId()) + " "
                    + point(overlay.getOptions().getLocation()));
        // Sorting removes the order of adding. For example, "a 1.0,2.0" sorts before "overlay b
        // 3.0,4.0" because 'a' < 'o'.
        Collections.sort(result);
        return result;
    }

    private static String name(Activity activity, int id) {
        return activity.getResources().getResourceEntryName(id);
    }

    private static String point(LatLng p) {
        // Both parts print with Double.toString, so a whole-number coordinate such as 55 shows as
        // 55.0.
        return p.latitude + "," + p.longitude;
    }

    /** The analytics events stored for sending, as "category: action", once there are at least {@code count}. */
    static List<String> events(int count) throws InterruptedException {
        List<String> events = new ArrayList<>();
        // Polls every 100 ms for at most 50 tries, about 5 s. If fewer than count hits turn up,
        // the last read is returned anyway, so callers must check the size.
        for (int i = 0; i < 50 && events.size() < count; i++) {
            Thread.sleep(100);
            // Every pass rereads all hits from scratch, so the result never mixes two reads.
            events.clear();
            File file = app().getDatabasePath("google_analytics_v4.db");
            if (!file.exists())
                continue;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.rawQuery("SELECT hit_string FROM hits2 ORDER BY hit_id", null)) {
                while (cursor.moveToNext()) {
                    // Adding "?" lets Uri.parse read hit_string as a query. For example,
                    // v=1&ec=map&ea=open gives "map: open". A hit without ec or ea gives "null" in
                    // that place.
                    Uri hit = Uri.parse("?" + cursor.getString(0));
                    events.add(hit.getQueryParameter("ec") + ": " + hit.getQueryParameter("ea"));
                }
            } catch (RuntimeException tableNotThereYet) {
                // A failed query, as when hits2 does not exist yet, counts as no events, and the
                // loop tries again.
                events.clear();
            } finally {
                db.close();
            }
        }
        return events;
    }
}
