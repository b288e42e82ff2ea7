/*
 * Checks with Robolectric that the package's launch intent resolves to MainActivity, that its list
 * shows the six gallery titles in order, and that tapping an entry starts the matching gallery
 * screen with that entry as its action bar title.
 */
package landator.bathroom.decor.ideas;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheSixGalleriesAndATapOpensThatGrid() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager rather than being built by hand, so this also
        // checks which activity the package declares as its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ListView list = (ListView) main.findViewById(R.id.gallery_list);
        String[] titles = {"Modern Bathrooms", "Small Bathrooms", "Bathroom Tiles",
                "Bathroom Vanities", "Bathroom Lighting", "Shower Ideas"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getItemAtPosition(i));
        }

        // Position 3 is the fourth title, "Bathroom Vanities". The started activity must therefore
        // be Gallery84040, and its action bar must show that title.
        shadowOf(list).performItemClick(3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Gallery84040.class.getName(), opened.getComponent().getClassName());
        Gallery84040 grid = Robolectric.buildActivity(Gallery84040.class, opened).setup().get();
        assertEquals("Bathroom Vanities", grid.getSupportActionBar().getTitle());
    }
}
