package landator.bathroom.decor.ideas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is its host: opens the launcher screen, prints the
 * gallery titles it lists and saves a picture of it as target/main-screen.png. Run it with
 * mvn test -Dtest=LaunchApp (mvn test leaves it out: its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {
    @Test
    public void start() throws Exception {
        // Started the way the launcher starts it. The result is null if the manifest declares no
        // launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume and lays the screen out, so the decor view has a
        // size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }

        View screen = activity.getWindow().getDecorView();
        // At mdpi the qualifiers give 360x640 px. createBitmap throws if either side is 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only from the NATIVE graphics mode.
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. FileOutputStream creates no directories,
        // so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the screen: target/main-screen.png");
    }
}
