/*
 * Tests the long-press and viewer-menu actions that save a photo as wallpaper or share it, and the
 * provider that serves shared assets to other apps. Most tests open a gallery through Screens,
 * choose an action, then check the chooser intent the screen started, the copy written under
 * Pictures/"Bathroom Decor Ideas", and the rows in LegacyMediaProvider. setUp registers that
 * provider under the media authority, so the app's inserts and path queries land in a list whose
 * row ids count from 1. Further tests cover the storage permission request with code 2 and its
 * rationale dialog, the numbering of repeated copies, setting the wallpaper directly when no
 * picker exists, and devices that forbid wallpaper.
 */
package landator.bathroom.decor.ideas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import media.LegacyMediaProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Set as wallpaper and share, from the grids and the viewers, and FileAssetProvider. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {
    /**
     * Shared photos get URIs made of this prefix followed by the same path the assets use, for
     * example SHARE_ROOT plus "Gallery84042/…/bathroom_1.jpg".
     */
    private static final String SHARE_ROOT = "content://landator.bathroom.decor.ideas.provider.FileAssetProvider/";
    private Application app;
    private LegacyMediaProvider mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a freshly registered provider whose path list starts empty, so the first
        // insert in a test gets id 1.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Where saved copies are expected: a "Bathroom Decor Ideas" folder inside the public Pictures
     * directory.
     */
    private static File saved(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bathroom Decor Ideas"), name);
    }

    private byte[] asset(String path) throws IOException {
        return readAll(app.getAssets().open(path));
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns -1, then closes it. It is
     * used for assets, saved files and provider streams alike.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Checks the "set as" chooser that the screen started last and returns the URI it offers. */
    private static Uri setAsChooser(Activity screen) {
        // Reading the next started activity consumes it, so each call checks the latest chooser
        // only once.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Masking to the two grant flags ignores any other flags on the intent while still
        // requiring both grants to be present.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return attach.getData();
    }

    /**
     * Like setAsChooser, but for the share chooser. It expects an ACTION_SEND of image/jpeg and
     * returns the EXTRA_STREAM URI.
     */
    private static Uri sharedStream(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Counts media rows whose _data equals the file's absolute path, using the "=? " selection
     * that LegacyMediaProvider answers. A count of 1 means the file is indexed exactly once.
     */
    private int mediaRows(File file) {
        Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[] {file.getAbsolutePath()}, null);
        return rows.getCount();
    }

    @Test
    public void aGridLongPressSavesThePhotoAndOffersItToTheSetAsChooser() throws Exception {
        // With the storage permission already granted, choosing the action saves at once. Place 0
        // opens Gallery84037, and child 1 is its second photo, bathroom_2.jpg.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        Screens.longPress(Screens.grid(gallery).getChildAt(1));
        Screens.choose("Set as wallpaper");

        File wallpaper = saved("wallpaper.jpg");
        assertArrayEquals(asset("Gallery84037/gallery_581177_182190_84037/bathroom_2.jpg"), readAll(new FileInputStream(wallpaper)));
        // The provider starts empty, so the copy's insert gets id 1, hence media/1.
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAsChooser(gallery));
        assertEquals(1, mediaRows(wallpaper));
    }

    @Test
    public void theViewerMenuSetsTheCurrentPhotoAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Place 4 opens Gallery84041. Tapping child 2 opens the viewer on the third photo, so its
        // menu action saves bathroom_3.jpg.
        Gallery84041 gallery = Screens.openGallery(4, Gallery84041.class);
        Screens.grid(gallery).getChildAt(2).performClick();
        Gallery84041_Content viewer = Screens.follow(gallery, Gallery84041_Content.class);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset("Gallery84041/gallery_581177_182190_84041/bathroom_3.jpg"), readAll(new FileInputStream(saved("wallpaper.jpg"))));
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAsChooser(viewer));
    }

    @Test
    public void sharingHandsTheProvidersUriToTheShareChooser() {
        // No permission is granted here, since sharing hands out the provider's URI and writes
        // nothing. The grid's first cell shares bathroom_1.jpg, and the viewer opened from child 1
        // shares bathroom_2.jpg.
        Gallery84042 gallery = Screens.openGallery(5, Gallery84042.class);
        Screens.longPress(Screens.grid(gallery).getChildAt(0));
        Screens.choose("Share");
        assertEquals(Uri.parse(SHARE_ROOT + "Gallery84042/gallery_581177_182190_84042/bathroom_1.jpg"), sharedStream(gallery));

        Screens.grid(gallery).getChildAt(1).performClick();
        Gallery84042_Content viewer = Screens.follow(gallery, Gallery84042_Content.class);
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertEquals(Uri.parse(SHARE_ROOT + "Gallery84042/gallery_581177_182190_84042/bathroom_2.jpg"), sharedStream(viewer));
    }

    @Test
    public void theProviderServesASharedPhotoToOtherApps() throws Exception {
        String path = "Gallery84040/gallery_581177_182190_84040/bathroom_3.jpg";
        Uri shared = Uri.parse(SHARE_ROOT + path);
        ContentResolver resolver = app.getContentResolver();

        // Opening the shared URI through the resolver must yield exactly the asset's bytes, with
        // type image/jpeg.
        assertArrayEquals(asset(path), readAll(resolver.openInputStream(shared)));
        assertEquals("image/jpeg", resolver.getType(shared));
        // A query with no projection still returns a row carrying the display name, the byte size
        // of the asset and the MIME type.
        Cursor cursor = resolver.query(shared, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("bathroom_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset(path).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));

        // For a path with no asset, opening fails with FileNotFoundException whose message is
        // "Unable to open " followed by the URI. A query still returns a row, but that row has no
        // SIZE column.
        Uri missing = Uri.parse(SHARE_ROOT + "Gallery84040/no_such_photo.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        Cursor unknown = resolver.query(missing, null, null, null, null);
        assertTrue(unknown.moveToFirst());
        assertEquals(-1, unknown.getColumnIndex(OpenableColumns.SIZE));
    }

    @Test
    public void withoutPermissionItIsAskedForAndOnlyAGrantGoesOn() {
        // Without a grant, choosing the wallpaper action requests WRITE_EXTERNAL_STORAGE with code
        // 2 and saves nothing yet. Robolectric also records the request as a started activity.
        Gallery84040 gallery = Screens.openGallery(3, Gallery84040.class);
        Screens.longPress(Screens.grid(gallery).getChildAt(0));
        Screens.choose("Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // That started intent is consumed here so the later assertNull sees only what the results
        // themselves start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        assertFalse(saved("wallpaper.jpg").exists());

        // A denial and an empty result array must both leave no file and start nothing.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertFalse(saved("wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The permission is granted on the app before the granted result is delivered. Only then
        // is the copy written and the set-as chooser opened.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(saved("wallpaper.jpg").exists());
        setAsChooser(gallery);
    }

    @Test
    public void theRationaleComesFirstAndOnlyOkAsks() {
        // With the rationale flag set, the viewer's wallpaper item shows a dialog before asking.
        // The negative button must request nothing. The positive button must send the request with
        // code 2, but no file appears because no grant follows.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery84039 gallery = Screens.openGallery(2, Gallery84039.class);
        Screens.grid(gallery).getChildAt(0).performClick();
        Gallery84039_Content viewer = Screens.follow(gallery, Gallery84039_Content.class);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        assertFalse(saved("wallpaper.jpg").exists());
    }

    @Test
    public void repeatedWallpapersAreNumberedAndAnIndexedFileKeepsItsRow() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media store already knows the path that the first copy takes.
        mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(saved("wallpaper.jpg")));
        Gallery84038 gallery = Screens.openGallery(1, Gallery84038.class);

        // The path already stored as row 1 makes the first save reuse that row. The chooser gets
        // media/1, and the path still has exactly one row.
        Screens.longPress(Screens.grid(gallery).getChildAt(0));
        Screens.choose("Set as wallpaper");
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAsChooser(gallery));
        assertEquals(1, mediaRows(saved("wallpaper.jpg")));

        // Saving the same photo again writes wallpaper1.jpg instead of overwriting wallpaper.jpg,
        // and the new copy is inserted as row 2.
        Screens.longPress(Screens.grid(gallery).getChildAt(0));
        Screens.choose("Set as wallpaper");
        assertTrue(saved("wallpaper1.jpg").exists());
        assertEquals(Uri.parse("content://media/external/images/media/2"), setAsChooser(gallery));
    }

    private static ContentValues values(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return values;
    }

    @Test
    public void withoutASetAsAppThePickerOpensOrElseTheWallpaperIsSetDirectly() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that nothing resolves fails. So which path
        // the app takes depends on the resolve infos registered below.
        shadowOf(app).checkActivities(true);
        Gallery84037 gallery = Screens.openGallery(0, Gallery84037.class);
        // Registers a picker for ACTION_SET_WALLPAPER; the package and class names only need to
        // match the removal below.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "system.wallpaper";
        picker.activityInfo.name = "system.wallpaper.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);

        Screens.longPress(Screens.grid(gallery).getChildAt(0));
        Screens.choose("Set as wallpaper");
        // While a picker resolves, the app starts ACTION_SET_WALLPAPER and sets no system bitmap
        // itself.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Once the picker is removed, nothing is started, and the photo is written as the system
        // wallpaper through WallpaperManager.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "system.wallpaper");
        Screens.longPress(Screens.grid(gallery).getChildAt(0));
        Screens.choose("Set as wallpaper");
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The system then reports the change: a toast for it, and none for a later change.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Only the first ACTION_WALLPAPER_CHANGED after the direct set shows the "Wallpaper set"
        // toast. The second broadcast leaves the count at 1.
        Screens.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aDeviceThatForbidsWallpaperOffersNoWallpaperItem() {
        // DeviceCheck.isRestricted is true when setting wallpaper is disallowed, and also when it
        // is allowed but wallpaper is unsupported.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCheck.isRestricted());
        // On a restricted device, the viewer's options menu keeps share but drops the wallpaper
        // item, and the photo's long-press menu offers only "Share".
        Gallery84039_Content viewer = Screens.start(Gallery84039_Content.class, new Intent(app, Gallery84039_Content.class));
        Menu menu = shadowOf(viewer).getOptionsMenu();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));
        PhotoViewerFragment page = (PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.pager, 0);
        assertEquals(Arrays.asList("Share"), Screens.longPress(page.getView().findViewById(R.id.photo)));

        // isRestricted follows the shadow's current flags on each call, so changing a flag changes
        // the answer without recreating anything.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(true);
        assertFalse(DeviceCheck.isRestricted());
        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        assertTrue(DeviceCheck.isRestricted());
    }
}
