/*
 * Plants three hotels and two fish or depth rows with only the hotel layer on, waits for the timer
 * to draw, then taps each marker and its info window. The tapped window's two text views give the
 * title and the snippet plus link. The click must start an ACTION_VIEW intent and log an analytics
 * event whose name shows which link rule was used.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker's info window shows its title and snippet, and a click on it opens the link that the
 * snippet holds (cityportal, else one starting as zurl does, else zurl itself) and sends its event.
 * Only the hotel layer is switched on, so only hotels are drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {

    @Test
    public void infoWindowShowsTheMarkerAndItsClickOpensTheLink() throws Exception {
        TestSupport.settings(false, false, true, true, 17);
        // h1 holds a cityportal link in its snippet, h2's link matches zurl's start, and h3
        // matches neither, so it falls back to zurl itself.
        TestSupport.databases(new String[]{
                "(57.182, 33.082, 'http://other.example/h1', 'Берег', 'Номера http://cityportal.example/h1')",
                "(57.183, 33.080, 'http://hotels.example/booking/h2', 'Озеро', 'Домики')",
                "(57.180, 33.083, 'http://other.example/h3', 'Сосны', 'Баня')"
        }, new String[]{
                "(57.181, 33.081, 'okun', 1, 1, 0, 0)",
                "(57.181, 33.081, 'glubina1', 2, 0.3, 500, 0)"
        });
        MainActivity main = TestSupport.launchMain();
        TestSupport.awaitTimer();
        // The fish spot and the depth overlay are missing because their layers are off; the hotels
        // appear in ascending order of latitude.
        assertEquals("layers switched off are not drawn", List.of("markerhotel 57.18,33.083",
                "markerhotel 57.182,33.082", "markerhotel 57.183,33.08"), TestSupport.drawn(main));

        GoogleMap map = TestSupport.map(main);
        List<String> shown = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        // The loop runs over a copy, so taps cannot disturb the iteration.
        for (Marker marker : new ArrayList<>(map.getMarkers())) {
            View window = map.tapMarker(marker);
            shown.add(((TextView) window.findViewById(R.id.tv_lat)).getText() + " | "
                    + ((TextView) window.findViewById(R.id.tv_lng)).getText());
            map.tapInfoWindow();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            opened.add(open.getDataString());
        }

        assertEquals(List.of(
                "Берег | Номера http://cityportal.example/h1\nhttp://other.example/h1",
                "Озеро | Домики\nhttp://hotels.example/booking/h2",
                "Сосны | Баня\nhttp://other.example/h3"), shown);
        // For h1 the opened data is the snippet's cityportal link, then "<br>", then the row's own
        // link.
        assertEquals(List.of(
                "http://cityportal.example/h1<br>http://other.example/h1",
                "http://hotels.example/booking/h2",
                main.getString(R.string.zurl)), opened);
        // The four events read back start with the start event sent when the map opened, followed
        // by one click event per info window.
        assertEquals(List.of(
                "Action: Приложение успешно запущено",
                "click-br-cityportal: http://cityportal.example/h1<br>http://other.example/h1",
                "click-br-booking: http://hotels.example/booking/h2",
                "click-br-booking-baseUrl: " + main.getString(R.string.zurl)), TestSupport.events(4));
    }
}
