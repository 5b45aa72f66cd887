/*
 * Launches the map screen three times, with the "first" preference missing, then false, then true,
 * and looks at what it starts for a result. Only true stops it from opening NameActivity with
 * request code 1. The edits use commit, which writes before returning, so each launch sees the new
 * value.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.alvovio.android.TestSupport.app;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** With "first" missing or false the map screen opens the settings for a result. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void settingsOpenUntilFirstIsSaved() {
        ShadowActivity.IntentForResult started = shadowOf(TestSupport.launchMain()).getNextStartedActivityForResult();
        assertEquals("first missing", NameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        preferences().putBoolean("first", false).commit();
        started = shadowOf(TestSupport.launchMain()).getNextStartedActivityForResult();
        assertEquals("first false", NameActivity.class.getName(), started.intent.getComponent().getClassName());

        preferences().putBoolean("first", true).commit();
        // Null means nothing was started for a result on this launch.
        assertNull("first true", shadowOf(TestSupport.launchMain()).getNextStartedActivityForResult());
    }

    private static android.content.SharedPreferences.Editor preferences() {
        return app().getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit();
    }
}
