/*
 * Plants hotels and fish or depth rows around 57.18, 33.08, then moves the camera as a user would
 * and lets the timer redraw after each move. The same three items must be drawn facing north and
 * facing south, so the region query copes with a turned view. At zoom 8 the previous drawing is
 * left in place, and at zoom 9 only the far hotel under the new camera is drawn.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules the layers rest on: the visible-region query facing north and south, the overlay
 * visibility check, the icon of a fish spot, and no drawing at zoom 8 or less.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Test
    public void drawsWhatIsInViewFacingNorthOrSouthAndNothingAtZoom8() throws Exception {
        TestSupport.settings(true, true, true, true, 17);
        TestSupport.databases(new String[]{
                "(57.177, 33.075, 'http://hotels.example/booking/in', 'in', 'in')",
                "(57.195, 33.08, 'http://hotels.example/booking/north', 'north', 'north')",
                "(58.0, 34.0, 'http://hotels.example/booking/far', 'far', 'far')"
        }, new String[]{
                "(57.183, 33.083, 'karp', 1, 1, 0, 0)",         // unknown fish: drawn as lesch
                "(57.181, 33.079, NULL, 1, 1, 0, 0)",           // no icon: skipped
                "(57.18, 33.10, 'schuka', 1, 1, 0, 0)",         // east of the view
                "(57.195, 33.08, 'glubina1', 2, 0.3, 2000, 0)", // north of the view, reaching into it
                "(57.25, 33.08, 'glubina1', 2, 0.3, 2000, 0)",  // north of the view, not reaching it
                "(57.18, 33.15, 'glubina1', 2, 0.3, 2000, 0)"   // east of the view, not reaching it
        });
        MainActivity main = TestSupport.launchMain();
        GoogleMap map = TestSupport.map(main);
        List<String> inView = List.of("lesch 57.183,33.083", "markerhotel 57.177,33.075",
                "overlay glubina1 57.195,33.08");

        camera(map, 57.18, 33.08, 14, 0);
        TestSupport.awaitTimer();
        assertEquals("facing north", inView, TestSupport.drawn(main));

        // A bearing of 180 turns the visible region upside down, so its north and south edges swap
        // and the query must still find the same rows.
        camera(map, 57.18, 33.08, 14, 180);
        TestSupport.awaitTimer();
        assertEquals("facing south", inView, TestSupport.drawn(main));

        // The camera jumps far away at zoom 8, yet the drawn list must stay the one from before,
        // since nothing is redrawn at that zoom.
        camera(map, 58.0, 34.0, 8, 0);
        TestSupport.awaitTimer();
        assertEquals("zoom 8 leaves the map as it was", inView, TestSupport.drawn(main));

        // At zoom 9 the old items are cleared, and only the hotel at 58.0, 34.0 is drawn.
        camera(map, 58.0, 34.0, 9, 0);
        TestSupport.awaitTimer();
        assertEquals("zoom 9", List.of("markerhotel 58.0,34.0"), TestSupport.drawn(main));
    }

    /** The user pans, zooms or turns the map. */
    private static void camera(GoogleMap map, double latitude, double longitude, float zoom, float bearing) {
        // Tilt is 0 in every move; only the position, zoom and bearing change.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(latitude, longitude), zoom, 0, bearing)));
    }
}
