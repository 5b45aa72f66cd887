/*
 * Walks the app as a launcher would. It builds InitialActivity from a MAIN/LAUNCHER intent, then
 * keeps building whatever activity the last one started until none is started. Each screen's
 * visible texts, check states and seek bars are printed, and for the map also its type, camera,
 * markers and overlays. A settings screen is answered by pressing OK and delivering its result to
 * the screen that opened it. That screen stays "from", so its next start is the one followed.
 */
package ru.alvovio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part as a launcher would and prints what each screen shows.
 * Run by the README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ru.alvovio.android", InitialActivity.class.getName());
        Activity from = Robolectric.buildActivity(InitialActivity.class, intent).setup().get();
        print(from);
        // On a first run the chain goes InitialActivity, map, settings (OK), InitialActivity again
        // after the map restarts, then map. With "first" now saved, that map starts nothing and
        // the loop ends.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // The intent's component class picks the activity to build; asSubclass throws if that
            // class is not an Activity.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(next, intent).setup().get();
            if (started instanceof MainActivity) {
                // The map's timer thread posts its first redraw at once: let it run.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                TestSupport.awaitTimer();
            }
            print(started);
            if (started instanceof NameActivity) {
                // A first run's user confirms the settings; the result goes back to the map.
                System.out.println("  (OK pressed)");
                started.findViewById(R.id.button_ok).performClick();
                shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(),
                        shadowOf(started).getResultIntent());
            } else {
                // Only a screen other than settings becomes the origin for the next lookup.
                from = started;
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof MainActivity) {
            GoogleMap map = TestSupport.map((FragmentActivity) activity);
            System.out.println("  map type " + (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL
                    ? "normal" : "satellite") + ", camera " + map.getCameraPosition());
            // Icon resource ids are printed as their entry names; markers with a title also show
            // the title and snippet.
            for (Marker marker : map.getMarkers())
                System.out.println("  marker " + name(activity, marker.getOptions().getIcon().getResourceId())
                        + " at " + marker.getOptions().getPosition() + ", alpha " + marker.getOptions().getAlpha()
                        + (marker.getTitle() == null ? "" : ": " + marker.getTitle() + " / " + marker.getSnippet()));
            for (GroundOverlay overlay : map.getGroundOverlays())
                System.out.println("  overlay " + name(activity, overlay.getOptions().getImage().getResourceId())
                        + " at " + overlay.getOptions().getLocation() + ", " + overlay.getOptions().getWidth()
                        + " x " + overlay.getOptions().getHeight() + " m, transparency "
                        + overlay.getOptions().getTransparency());
        }
    }

    private static String name(Activity activity, int resourceId) {
        // Resource id 0 names no resource, so it is printed as "(no image)" instead of being
        // looked up.
        return resourceId == 0 ? "(no image)" : activity.getResources().getResourceEntryName(resourceId);
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            // A disabled compound button prints as unchecked even when its checked state is set.
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (view instanceof CompoundButton ? (text.isEnabled() && ((CompoundButton) view).isChecked()
                    ? " [x]" : " [ ]") : ""));
        } else if (view instanceof SeekBar) {
            SeekBar seek = (SeekBar) view;
            System.out.println(indent + "SeekBar " + seek.getProgress() + " of " + seek.getMax());
        } else if (view instanceof ViewGroup) {
            // Only view groups are descended; text views and seek bars are printed as leaves.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
