/*
 * Takes the settings screen the map opens on a first launch, picks satellite and zoom 12, presses
 * OK and hands the result back to the map. The map must apply satellite and zoom at once, then
 * finish and start InitialActivity. Replaying that restart must build a new map that reads the
 * same settings from storage.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The settings' result is applied, then the map restarts and reads the saved settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppliedTest {

    @Test
    public void resultAppliedThenMapRestartsWithSavedSettings() {
        MainActivity main = TestSupport.launchMain();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        NameActivity settings = Robolectric.buildActivity(NameActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.radioButtonSput).performClick();
        ((android.widget.SeekBar) settings.findViewById(R.id.seekBar)).setProgress(12);
        settings.findViewById(R.id.button_ok).performClick();
        // The settings' result code and intent are delivered to the map against the original
        // request intent, as the framework would on return.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, TestSupport.map(main).getMapType());
        assertEquals(12, (int) main.setZoomMap);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), restart.getComponent().getClassName());

        // The map is rebuilt from InitialActivity's own next intent, so the restart passes through
        // the same database step as a launch.
        Intent next = shadowOf(Robolectric.buildActivity(InitialActivity.class, restart).setup().get())
                .getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, TestSupport.map(restarted).getMapType());
        assertEquals(12, (int) restarted.setZoomMap);
    }
}
