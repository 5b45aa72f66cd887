/*
 * Each test builds NameActivity and reads its check boxes, radio buttons, seek bar and seek text
 * into one string, in the order named by the assertion message. The first test checks that saved
 * values are shown and that a progress of 0 displays 1. It also checks that OK saves the changes,
 * sets "first" to true, finishes with RESULT_OK and returns the five flags and the zoom as extras.
 * The second test checks the defaults, with nothing saved and with a saved zoom of 0.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alvovio.android.TestSupport.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen shows the saved settings, and OK saves and returns them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void showsSavedSettingsAndOkSavesAndReturnsThem() {
        // The arguments are glubina, fish, hotel, map and zoom, and sputnik shows as the opposite
        // of map: here "x" in the fifth place.
        TestSupport.settings(false, true, false, false, 12);
        NameActivity activity = Robolectric.buildActivity(NameActivity.class).setup().get();
        assertEquals("glubina fish hotel map sputnik zoom", "- x - - x 12 12", shown(activity));

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(0);
        // Only the text is lifted to 1; the bar stays at 0, and OK stores a zoom of 1.
        assertEquals("0 is shown as 1", "1", ((TextView) activity.findViewById(R.id.textSeek)).getText().toString());
        activity.findViewById(R.id.checkBox_glub).performClick();
        activity.findViewById(R.id.button_ok).performClick();

        SharedPreferences saved = app().getSharedPreferences(NameActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("glubina", false));
        assertTrue(saved.getBoolean("sputnik", false));
        assertFalse(saved.getBoolean("map", true));
        // A bar at 0 is saved as 1.
        assertEquals(1, saved.getInt("zoom", 0));
        assertTrue(saved.getBoolean("first", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // In the order glubina, fish, hotel, map, sputnik: glubina now on, fish kept on, hotel
        // off, map off, sputnik on.
        assertArrayEquals(new boolean[]{true, true, false, false, true}, result.getBooleanArrayExtra("EXTRA_TEXT"));
        assertArrayEquals(new int[]{1}, result.getIntArrayExtra("EXTRA_INT"));
    }

    @Test
    public void missingSettingsShowTheDefaults() {
        NameActivity activity = Robolectric.buildActivity(NameActivity.class).setup().get();
        assertEquals("glubina fish hotel map sputnik zoom", "x x x x - 17 17", shown(activity));

        app().getSharedPreferences(NameActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("zoom", 0).commit();
        activity = Robolectric.buildActivity(NameActivity.class).setup().get();
        // A saved zoom of 0 is treated like a missing one, and both the bar and the text show 17.
        assertEquals("a saved zoom of 0 shows 17", "x x x x - 17 17", shown(activity));
    }

    private static String shown(NameActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.checkBox_glub, R.id.checkBox_fish, R.id.checkBox_hotel})
            shown.append(((CheckBox) activity.findViewById(id)).isChecked() ? "x " : "- ");
        for (int id : new int[]{R.id.radioButtonMap, R.id.radioButtonSput})
            shown.append(((RadioButton) activity.findViewById(id)).isChecked() ? "x " : "- ");
        // The progress and its text are both appended, so any mismatch between them shows in the
        // string.
        return shown.append(((SeekBar) activity.findViewById(R.id.seekBar)).getProgress()).append(' ')
                .append(((TextView) activity.findViewById(R.id.textSeek)).getText()).toString();
    }
}
