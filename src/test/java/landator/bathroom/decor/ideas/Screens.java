package landator.bathroom.decor.ideas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens in the tests as a user would: from the launcher screen, by taps,
 * long presses and menus.
 */
final class Screens {
    private Screens() {
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so its views and
     * menus exist when it is returned.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the activity that the given screen asked for last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        // The started class name is the failure message, so a wrong target names what was actually
        // started.
        assertTrue(next.getComponent().getClassName(), expected.getName().equals(next.getComponent().getClassName()));
        return start(expected, next);
    }

    /** Opens the gallery at the given place of the launcher's list. */
    static <T extends Activity> T openGallery(int place, Class<T> gallery) {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf((ListView) main.findViewById(R.id.gallery_list)).performItemClick(place);
        return follow(main, gallery);
    }

    static RecyclerView grid(Activity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    static void idle() {
        // Runs the tasks posted to the main looper. Clicks, page changes and dialog buttons need
        // this before their effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish and its results reach the main thread. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the check below fails with "timed
        // out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Long-presses the view and returns the titles of the context menu that it opens. */
    static List<String> longPress(View view) {
        assertTrue(view.performLongClick());
        // The context menu shows as an AlertDialog list, and the latest dialog is taken to be the
        // one that was just opened.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItemAtPosition(i).toString());
        }
        return titles;
    }

    /** Picks an item of the context menu that is showing. */
    static void choose(String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                // Idles after the click so the work that the chosen action posts has run before
                // the test checks its results.
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }
}
