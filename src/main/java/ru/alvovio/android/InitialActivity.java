/*
 * Prepares both bundled databases, then starts the map screen and finishes itself, so going back
 * from the map does not return here.
 */
package ru.alvovio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Базы копируются из assets, если их нет или у них другая версия
        DatabaseHelper.Initialize();
        DatabaseHelperMarker.Initialize();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
