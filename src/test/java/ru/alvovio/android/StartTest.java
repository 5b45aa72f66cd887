/*
 * Launches InitialActivity with a launcher intent after granting install permissions. It checks
 * that the activity finished, left hot.db at version 1 and marker.db at 2, and started the map.
 * Building the map from that intent must then log exactly the start event.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.alvovio.android.TestSupport.app;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start, and its "app started" event. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPreparesTheDatabasesThenOpensTheMap() throws Exception {
        TestSupport.grantInstallPermissions();
        Activity initial = Robolectric.buildActivity(InitialActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        assertTrue(initial.isFinishing());
        assertEquals(1, version("hot.db"));
        assertEquals(2, version("marker.db"));
        Intent next = shadowOf(initial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The one event read back must be the start event, sent when the map was set up.
        assertEquals(List.of("Action: Приложение успешно запущено"), TestSupport.events(1));
    }

    private static int version(String name) {
        // Opened read-only, so reading the version leaves the file as InitialActivity left it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }
}
