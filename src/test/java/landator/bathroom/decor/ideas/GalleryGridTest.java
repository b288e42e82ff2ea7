/*
 * Drives the gallery screens under Robolectric: the title and Up navigation, a four-column grid of
 * square thumbnails spaced 4 dp, and what taps and long presses open. Other tests call ImageCache
 * and ImageLoadCallback directly for misses, hits and images dropped after a view is retagged.
 * Decodes are asynchronous, so tests wait with Screens.idleUntil before asserting.
 */
package landator.bathroom.decor.ideas;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo grids (default screen: 320x470 px at mdpi). */
@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
    /**
     * Cache keys must match the exact asset path the grid loads, or load misses and returns null.
     */
    private static final String FOLDER = "Gallery84037/gallery_581177_182190_84037/";

    @Test
    public void opensWithItsTitleAndUpLeadsBackToTheLauncher() {
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        ActionBar bar = gallery.getSupportActionBar();
        assertEquals("Modern Bathrooms", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up must restart MainActivity with CLEAR_TOP, so the existing launcher is brought back
        // instead of a second copy being stacked on top.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void laysTheThumbnailsOutInSquareCellsFromTheAssets() throws Exception {
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        RecyclerView grid = Screens.grid(gallery);
        // A third of the shorter side is 106 px; 320 / 106 rounds up to 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        // Thumbnails decode off the main thread and arrive through callbacks, so the test waits
        // for the last cell before checking all three.
        Screens.idleUntil(() -> thumbnail(grid, 2).getDrawable() != null);

        ImageCache cache = ImageCache.getInstance(gallery);
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = thumbnail(grid, i);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            // The null callback works only because every thumbnail is cached by now: on a hit,
            // load starts no task and never touches the callback.
            BitmapDrawable cached = cache.load(FOLDER + "bathroom_" + (i + 1) + ".jpg", null);
            assertSame(cached, thumbnail.getDrawable());
            // The tag is cleared once the image is set, as ImageLoadCallback and
            // PhotoViewerFragment both do.
            assertNull(thumbnail.getTag());
        }
        // 4 dp between cells: 2 px on each side of a cell.
        View cell = grid.getChildAt(1);
        // The decorated left minus the view's left is the decoration's inset: 4 dp is 4 px at
        // mdpi, halved to 2.
        assertEquals(2, cell.getLeft() - grid.getLayoutManager().getDecoratedLeft(cell));
        assertEquals(2, cell.getTop() - grid.getLayoutManager().getDecoratedTop(cell));
    }

    @Test
    public void imageCacheHitsAtOnceAndDeliversAMissLaterOnTheMainThread() throws Exception {
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        String path = FOLDER + "bathroom_2.jpg";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(path);

        // A miss returns null and only starts the decode; nothing is set on the view yet.
        assertNull(cache.load(path, new ImageLoadCallback(view, path)));
        assertNull(view.getDrawable());
        // onPostExecute runs on the main looper and caches the drawable, and the callback sets it
        // because the tag still matches.
        Screens.idleUntil(() -> view.getDrawable() != null);
        assertNull(view.getTag());
        BitmapDrawable decoded = (BitmapDrawable) view.getDrawable();
        assertEquals(160, decoded.getBitmap().getWidth());

        assertSame(decoded, cache.load(path, new ImageLoadCallback(view, path)));
        // getInstance compares application contexts, so another context from the same application
        // yields the same cache.
        assertSame(cache, ImageCache.getInstance(new TextView(RuntimeEnvironment.getApplication()).getContext()));
    }

    @Test
    public void aLateImageIsDroppedWhenTheViewHasMovedOn() throws Exception {
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String first = FOLDER + "bathroom_1.jpg";
        String second = FOLDER + "bathroom_3.jpg";
        view.setTag(first);
        assertNull(cache.load(first, new ImageLoadCallback(view, first)));
        // Rebound to another photo before the first one arrives.
        view.setTag(second);

        // The dropped callback leaves nothing to watch on view, so a second request for the same
        // path with a matching tag serves as the signal to wait for.
        ImageView probe = new ImageView(RuntimeEnvironment.getApplication());
        probe.setTag(first);
        cache.load(first, new ImageLoadCallback(probe, first));
        Screens.idleUntil(() -> probe.getDrawable() != null);
        assertNull(view.getDrawable());
        // ImageLoadCallback clears the tag only when it sets the image, so the newer path stays.
        assertEquals(second, view.getTag());
    }

    @Test
    public void aTapOpensTheViewerAtThatPhoto() {
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        Screens.grid(gallery).getChildAt(2).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery84037_Content.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("index_position", -1));
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void gallery84040OpensItsOwnViewer() {
        Gallery84040 gallery = Screens.openGallery(3, Gallery84040.class);
        Screens.grid(gallery).getChildAt(1).performClick();
        Gallery84040_Content viewer = Screens.follow(gallery, Gallery84040_Content.class);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Bathroom Vanities", viewer.getSupportActionBar().getTitle());
        PhotoViewerFragment page = (PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, 1);
        assertEquals("Wooden vanity", ((TextView) page.getView().findViewById(R.id.photo_title)).getText().toString());
    }

    @Test
    public void aLongPressOffersWallpaperAndShare() {
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        // The long-pressed cell's menu lists exactly these entries, in this order.
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), Screens.longPress(Screens.grid(gallery).getChildAt(0)));
        assertEquals("Photo", shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void theGridDropsItsAdapterWhenItLeavesTheWindow() {
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        RecyclerView grid = Screens.grid(gallery);
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent detaches it from the window, and the grid then lets go
        // of its adapter.
        assertNull(grid.getAdapter());
    }

    /**
     * Child index equals adapter position here only because every cell is on screen and nothing
     * has scrolled.
     */
    private static ImageView thumbnail(RecyclerView grid, int position) {
        return (ImageView) grid.getChildAt(position).findViewById(R.id.thumbnail);
    }
}
