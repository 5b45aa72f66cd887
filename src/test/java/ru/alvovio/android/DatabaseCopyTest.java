/*
 * Runs InitialActivity over three on-device states of hot.db and marker.db and reads each file
 * back afterwards. Each row of databases holds the file name, a table that only the shipped copy
 * has, and the shipped version. A planted copy with another version must be replaced. One with the
 * right version must be kept even though its shipped table was dropped. Finally, createDataBase
 * alone must restore a deleted file and a wrong-version one.
 */
package ru.alvovio.android;

import static org.junit.Assert.assertEquals;
import static ru.alvovio.android.TestSupport.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bundled databases are copied when missing or of another version, and kept when right; createDataBase copies them too. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseCopyTest {

    @Test
    public void copiedWhenMissingOrOfAnotherVersionKeptWhenRight() throws Exception {
        String[][] databases = {{"hot.db", "hotels", "1"}, {"marker.db", "markers", "2"}};
        Robolectric.buildActivity(InitialActivity.class).setup();
        for (String[] db : databases)
            assertEquals(db[0] + " copied when missing", "shipped " + db[2], state(db));

        for (String[] db : databases)
            TestSupport.database(db[0], Integer.parseInt(db[2]) + 1, "DROP TABLE " + db[1], "CREATE TABLE own(x)");
        Robolectric.buildActivity(InitialActivity.class).setup();
        for (String[] db : databases)
            assertEquals(db[0] + " replaced when of another version", "shipped " + db[2], state(db));

        for (String[] db : databases)
            TestSupport.database(db[0], Integer.parseInt(db[2]), "DROP TABLE " + db[1], "CREATE TABLE own(x)");
        Robolectric.buildActivity(InitialActivity.class).setup();
        for (String[] db : databases)
            assertEquals(db[0] + " kept when of the right version", "own " + db[2], state(db));

        app().getDatabasePath("hot.db").delete();
        // marker.db at 3 differs from the shipped 2, so createDataBase must overwrite it, while
        // hot.db was deleted just above.
        TestSupport.database("marker.db", 3);
        new DatabaseHelper(app()).createDataBase();
        new DatabaseHelperMarker(app()).createDataBase();
        for (String[] db : databases)
            assertEquals(db[0] + " copied by createDataBase", "shipped " + db[2], state(db));
    }

    /** "shipped" or "own", by whether the shipped table with rows is there, and the version. */
    private static String state(String[] db) {
        // Opened read-only, so the check never alters the version it reports.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app().getDatabasePath(db[0]).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE name = ?",
                new String[]{db[1]})) {
            cursor.moveToFirst();
            return (cursor.getInt(0) == 1 ? "shipped " : "own ") + database.getVersion();
        } finally {
            database.close();
        }
    }
}
