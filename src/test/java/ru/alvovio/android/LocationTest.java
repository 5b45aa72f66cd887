/*
 * Starts the map with every layer on and one hotel 60 m south of LAT, LNG, then feeds GPS and
 * network fixes north or south of that start through the shadow LocationManager. After each fix
 * the camera must sit on the fix at zoom 17, with tilt 20 and a bearing matching the direction of
 * travel. The layers must be redrawn only once a fix lies 60 m away. The activity is then
 * recreated, and the saved latitude must survive.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The camera follows the fixes; a move past three times the zoom's threshold redraws the layers,
 * the bearing turns past the provider's threshold, and saved state restores the position.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final double LAT = 57.5;
    private static final double LNG = 33.6;
    /**
     * Degrees of latitude per metre, taking about 111.3 km per degree, so -60 * METRE puts the
     * hotel 60 m south of LAT.
     */
    private static final double METRE = 1 / 111_300.0;

    @Test
    public void cameraFollowsTheFixesAndRedrawsPastTheThreshold() throws Exception {
        TestSupport.settings(true, true, true, true, 17);
        TestSupport.databases(new String[]{
                "(" + (LAT - 60 * METRE) + ", " + LNG + ", 'http://hotels.example/booking/s', 'South', 's')"
        }, new String[0]);
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity main = controller.get();

        fix(LocationManager.GPS_PROVIDER, 0);
        assertCamera(main, 0, 0, 20);
        fix(LocationManager.GPS_PROVIDER, -30);
        // Moving 30 m south gives bearing 180. It is compared by absolute value, so -180 passes
        // too.
        assertCamera(main, -30, 180, 20);
        assertEquals("30 m is within three times the threshold", List.of(), TestSupport.drawn(main));
        fix(LocationManager.GPS_PROVIDER, -60);
        assertEquals("60 m is past it", List.of("markerhotel " + (LAT - 60 * METRE) + "," + LNG),
                TestSupport.drawn(main));

        // The network fix 50 m north still leaves the bearing at 180; only the next fix, 40 m
        // further north, turns it to 0.
        fix(LocationManager.NETWORK_PROVIDER, -10);
        assertCamera(main, -10, 180, 20);
        fix(LocationManager.NETWORK_PROVIDER, 30);
        assertCamera(main, 30, 0, 20);

        // Recreation goes through saved state, so Latitude must equal the last fix, 30 m north of
        // the start.
        main = controller.recreate().get();
        assertEquals(LAT + 30 * METRE, main.Latitude, 1e-9);
        fix(LocationManager.GPS_PROVIDER, 40);
        // The first fix after recreation leaves the tilt at 0, unlike the 20 seen before.
        assertCamera(main, 40, 0, 0);
        // The geo event carries the restored latitude and the longitude, joined by "; ".
        assertTrue(TestSupport.events(2).contains("Action: geo: " + (LAT + 30 * METRE) + "; " + LNG));
    }

    /** A fix {@code north} metres north of the start. */
    private static void fix(String provider, double north) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // past the update interval
        Location location = new Location(provider);
        location.setLatitude(LAT + north * METRE);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        // Both wall time and elapsed-realtime are taken from the running clocks, so the fix counts
        // as current.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Idling runs the callbacks posted by the simulated fix before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCamera(MainActivity main, double north, float bearing, float tilt) {
        CameraPosition camera = TestSupport.map(main).getCameraPosition();
        assertEquals(LAT + north * METRE, camera.target.latitude, 1e-9);
        assertEquals(LNG, camera.target.longitude, 1e-9);
        // 17 is the zoom stored by TestSupport.settings, and no fix may change it.
        assertEquals(17, camera.zoom, 0);
        assertEquals(bearing, Math.abs(camera.bearing), 0.5);
        assertEquals(tilt, camera.tilt, 0);
    }
}
