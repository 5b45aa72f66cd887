/*
 * Drives the map screen's buttons under Robolectric, finding each by its label text and clicking
 * it, then checks what the click started or finished. Help, location and settings are checked
 * through the shadow's record of started activities. Exit is checked by whether the map is
 * finishing and whether the redraw timer still touches the map after teardown.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The map screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMap() {
        // All three layers are off and the normal map is at zoom 17, so nothing is drawn around
        // the buttons.
        TestSupport.settings(false, false, false, true, 17);
        controller = TestSupport.startMain();
        main = controller.get();
    }

    @Test
    public void helpOpensTheHelpScreen() {
        press(R.string.button_help);
        // Help is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HelpActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent is built into a real HelpActivity to check that the help text appears
        // exactly once in its window.
        Activity help = Robolectric.buildActivity(HelpActivity.class, started.intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.help_text),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void locationButtonOpensTheLocationSettings() {
        press(R.string.button_location);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsButtonOpensTheSettingsForAResult() {
        press(R.string.button_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NameActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 1 is the same code FirstRunTest expects when the settings open on a first
        // run.
        assertEquals(1, started.requestCode);
    }

    @Test
    public void exitFinishesTheMapAndStopsItsRedraws() throws InterruptedException {
        press(R.string.button_exit);
        assertTrue(main.isFinishing());
        GoogleMap map = TestSupport.map(main);
        // Teardown runs after the exit click. A marker added afterwards must survive the timer's
        // wait, showing that no redraw clears the map once it is destroyed.
        controller.pause().stop().destroy();
        map.addMarker(new MarkerOptions().position(new LatLng(0, 0)));
        TestSupport.awaitTimer();
        assertEquals("not cleared by a redraw", 1, map.getMarkers().size());
    }

    private void press(int label) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must carry the label, so the click cannot land on another button.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }
}
