/*
 * Copies the shipped databases through InitialActivity, with install permissions granted first,
 * then launches the map itself with all layers on at zoom 17 and waits for the timer. The drawn
 * list must hold every hotel, fish spot and depth overlay that the shipped data places in view. A
 * hotel's snippet must join its text and its link with "<br>".
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The timer draws each layer of the shipped databases for the region in view. */
@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {

    @Test
    public void timerDrawsTheLayersOfTheShippedDatabases() throws Exception {
        TestSupport.settings(true, true, true, true, 17);
        TestSupport.grantInstallPermissions();
        Activity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // The map InitialActivity started is only taken off the queue; the map is launched
        // separately below.
        shadowOf(initial).getNextStartedActivity();
        MainActivity main = TestSupport.launchMain();
        TestSupport.awaitTimer();

        assertEquals(List.of(
                "lesch 57.187,33.0741",
                "markerhotel 57.1761,33.0702",
                "markerhotel 57.1852,33.0905",
                "okun 57.1795,33.0853",
                "overlay glubina1 57.1818,33.0812",
                "overlay glubina1 57.19,33.065",
                "schuka 57.1831,33.0784",
                "sudak 57.1779,33.092"), TestSupport.drawn(main));
        assertEquals("Номера у воды, лодки напрокат<br>http://hotels.example/booking/hotel-bereg",
                TestSupport.map(main).getMarkers().stream().filter(m -> "Гостиница «Берег»".equals(m.getTitle()))
                        .findFirst().get().getSnippet());
    }
}
