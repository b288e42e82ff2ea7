/*
 * Exercises the photo viewer Gallery84038_Content, reached through Screens by opening the second
 * launcher entry and tapping a cell of its grid. The helpers ask the viewer's pagerAdapter for the
 * fragment at a position and read views from it, so a test can inspect pages other than the one
 * showing. The tests cover the starting page and page margin, each page's title, caption and
 * image, the captions toggle and how it survives recreation, both menus, up navigation and the
 * pager's activeView reset.
 */
package landator.bathroom.decor.ideas;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo viewers, opened from their grids. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Place 1 in the launcher list opens Gallery84038. The viewer is built from the intent that
     * the grid cell's click started, so photo is both the grid child index and the page the viewer
     * is expected to open on.
     */
    private static Gallery84038_Content openViewer(int photo) {
        Gallery84038 gallery = Screens.openGallery(1, Gallery84038.class);
        Screens.grid(gallery).getChildAt(photo).performClick();
        return Screens.follow(gallery, Gallery84038_Content.class);
    }

    /**
     * Asks the adapter for the item at that position and reads its fragment's root view. This only
     * works because the adapter's items are PhotoViewerFragment instances.
     */
    private static View page(Gallery84038_Content viewer, int position) {
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipesThroughAllPages() throws Exception {
        Gallery84038_Content viewer = openViewer(2);
        assertEquals(2, viewer.pager.getCurrentItem());
        // The expected margin is 16dp converted to pixels with the viewer's display metrics and
        // truncated to int, since applyDimension returns a float. At a density of 1.0, for
        // example, that is 16 pixels.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, viewer.getResources().getDisplayMetrics()),
                viewer.pager.getPageMargin());

        String[] titles = {"Corner sink", "Compact shower", "Wall shelves"};
        String[] captions = {"A corner basin frees the middle of the room.", "A sliding door saves swing space.", "Open shelves above the toilet."};
        // Walks backward from the opened page 2 to page 0. Passing false switches pages without a
        // smooth scroll, and idle runs pending main-thread work so the page is ready before it is
        // read.
        for (int position = 2; position >= 0; position--) {
            viewer.pager.setCurrentItem(position, false);
            Screens.idle();
            View page = page(viewer, position);
            assertEquals(titles[position], text(page, R.id.photo_title));
            assertEquals(captions[position], text(page, R.id.photo_caption));
            ImageView photo = (ImageView) page.findViewById(R.id.photo);
            // The image arrives after background work, so this polls in 10 ms steps, up to 500
            // times (about five seconds), before comparing.
            Screens.idleUntil(() -> photo.getDrawable() != null);
            // assertSame requires the very drawable instance that ImageCache returns for the asset
            // path, not merely an equal image. Position 0 maps to bathroom_1.jpg, so the path
            // number is position plus one.
            assertSame(ImageCache.getInstance(viewer).load("Gallery84038/gallery_581177_182190_84038/bathroom_" + (position + 1) + ".jpg", null),
                    photo.getDrawable());
        }

        // Without an index_position extra, the viewer starts on page 0.
        Gallery84038_Content withoutExtra = Screens.start(Gallery84038_Content.class,
                new Intent(RuntimeEnvironment.getApplication(), Gallery84038_Content.class));
        assertEquals(0, withoutExtra.pager.getCurrentItem());
    }

    @Test
    public void theCaptionsItemFadesTheCurrentPageAndSwitchesTheOthers() {
        Gallery84038_Content viewer = openViewer(0);
        // These caption layouts are kept so that the same view objects can be checked after the
        // toggle.
        View current = page(viewer, 0).findViewById(R.id.caption_layout);
        View next = page(viewer, 1).findViewById(R.id.caption_layout);
        assertEquals(View.VISIBLE, current.getVisibility());

        // One toggle hides captions on both pages. Only the current page gets an animation; the
        // other page is switched without one.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, current.getVisibility());
        assertNotNull(current.getAnimation());
        assertEquals(View.GONE, next.getVisibility());
        assertNull(next.getAnimation());

        // The third page is made after the toggle and follows it.
        viewer.pager.setCurrentItem(2, false);
        Screens.idle();
        assertEquals(View.GONE, page(viewer, 2).findViewById(R.id.caption_layout).getVisibility());

        // A second toggle shows captions again on every page, including page 2, which was created
        // while captions were hidden.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.caption_layout).getVisibility());
        assertEquals(View.VISIBLE, page(viewer, 1).findViewById(R.id.caption_layout).getVisibility());
    }

    @Test
    public void hiddenCaptionsStayHiddenWhenTheViewerIsRecreated() {
        // The index_position extra chooses the starting page, here page 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery84038_Content.class).putExtra("index_position", 1);
        ActivityController<Gallery84038_Content> controller = Robolectric.buildActivity(Gallery84038_Content.class, intent).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.captions);

        // After recreate, captions must still be hidden on the page the new viewer shows and on
        // page 2, which is created afterwards.
        controller.recreate();
        Gallery84038_Content viewer = controller.get();
        Screens.idle();
        assertEquals(View.GONE, page(viewer, viewer.pager.getCurrentItem()).findViewById(R.id.caption_layout).getVisibility());
        viewer.pager.setCurrentItem(2, false);
        Screens.idle();
        assertEquals(View.GONE, page(viewer, 2).findViewById(R.id.caption_layout).getVisibility());
    }

    @Test
    public void theOptionsMenuOffersCaptionsWallpaperAndAShareAction() {
        Gallery84038_Content viewer = openViewer(0);
        Menu menu = shadowOf(viewer).getOptionsMenu();
        assertEquals("Captions", menu.findItem(R.id.captions).getTitle().toString());
        assertEquals("Set as wallpaper", menu.findItem(R.id.set_as_wallpaper).getTitle().toString());
        // The cast to MenuItemImpl exposes requiresActionButton, which reports whether the share
        // item is shown as an action in the bar.
        MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
        assertEquals("Share", share.getTitle().toString());
        assertTrue(share.requiresActionButton());
        assertNotNull(share.getIcon());
    }

    @Test
    public void aLongPressOnThePhotoOffersWallpaperAndShare() {
        Gallery84038_Content viewer = openViewer(1);
        // The long-press menu lists only the wallpaper and share actions, in that order.
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), Screens.longPress(page(viewer, 1).findViewById(R.id.photo)));
    }

    @Test
    public void theViewerTakesThePinnedStyleAndUpLeadsToTheLauncher() {
        Gallery84038_Content viewer = openViewer(0);
        // The viewer must report the pinned no-image detail style, and that style's resource name
        // must appear among the styles applied to its theme.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getDetailOverridesResId());
        assertTrue(Arrays.asList(viewer.getTheme().getTheme()).contains(
                viewer.getResources().getResourceName(R.style.DetailOverrides_PinnedNoImage)));

        ActionBar bar = viewer.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up is delivered as android.R.id.home. It must start MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void selectingAPageClearsThePagersActiveView() {
        Gallery84038_Content viewer = openViewer(0);
        // activeView is set directly here so the test can see that selecting another page resets
        // it to null.
        viewer.pager.activeView = page(viewer, 0);
        viewer.pager.setCurrentItem(1, false);
        assertNull(viewer.pager.activeView);
    }
}
