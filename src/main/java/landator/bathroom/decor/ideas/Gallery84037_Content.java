/*
 * Shows a swipeable pager of photos bundled as app assets, with captions that can be toggled, and
 * lets the user share a photo or set it as wallpaper. Photo file names, titles and captions come
 * from parallel string-array resources. The adapter builds one PhotoViewerFragment per page and
 * keeps weak references so that caption toggles can reach pages already built. Wallpaper requests
 * go through ensureStoragePermission, then setAsWallpaper, either directly or after
 * onRequestPermissionsResult reports a grant. A receiver registered in onCreate and unregistered
 * in onDestroy shows a success toast after a direct set, and caption visibility survives
 * recreation through the saved-instance bundle.
 */
package landator.bathroom.decor.ideas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import landator.bathroom.decor.ideas.ads.AdPlacement;

public class Gallery84037_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances of the class. It is created once in the static initializer and used
     * only by isParentReachable.
     */
    private static NavigationHelper navHelper;
    PhotoPagerAdapter adapter;
    int currentIndex = -1;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Decided once per instance when it is constructed. When false, the wallpaper menu entries are
     * left out and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    /**
     * Gates the share entries in both menus and the share intent itself.
     */
    private boolean shareEnabled = true;
    /**
     * Gives the caption visibility for a fresh start. When false, the captions toggle is also
     * removed from the options menu.
     */
    private boolean captionsDefault = true;
    /**
     * Built once in the constructor so that onCreate registers and onDestroy unregisters the same
     * instance.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared when that call fails or
     * when the receiver shows its toast. The receiver reacts only while this is true.
     */
    private boolean wallpaperPending;
    /**
     * Current caption visibility. Every fragment built by the adapter receives it, and the
     * captions menu item flips it.
     */
    private boolean captionState;
    /**
     * Stays null until onCreate fetches the shared cache. It is then passed to every fragment that
     * getItem creates.
     */
    private ImageCache imageCache;
    /**
     * Set to 2 by ensureStoragePermission before the rationale dialog can read it.
     * onRequestPermissionsResult matches the literal 2.
     */
    private int permissionRequestCode;

    static {
        Gallery84037_Content.navHelper = new NavigationHelper();
    }

    public Gallery84037_Content() {
        super();
        this.wallpaperReceiver = new WallpaperReceiver();
        this.wallpaperPending = false;
        // This is only the starting value. onCreate and onRestoreInstanceState may replace it from
        // a saved bundle.
        this.captionState = this.captionsDefault;
        this.imageCache = null;
    }

    /**
     * Copies the photo asset into the public Pictures folder and returns its file URI.
     */
    private Uri saveImageToPictures(final int position, final boolean asWallpaper) {
        // The empty string means the position has no photo. In that case null is returned before
        // any storage is touched.
        final String photoAssetPath = this.getPhotoAssetPath(position);
        File file = null;
        if (photoAssetPath != "") {
            final Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension runs from the last dot, so the segment "tile.png" gives ".png".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // In wallpaper mode the base name becomes "wallpaper" and the asset's extension is
                // kept. Repeated saves of "tile.png" then produce wallpaper.png, wallpaper1.png
                // and so on through uniqueFileUrl.
                if (asWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // From API 8 the platform supplies the public Pictures directory. Older versions
                // build the same kind of path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor Ideas");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");
                }
                if (!directory.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be made, the
                    // problem surfaces when the copy opens the output file.
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, lastPathSegment, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                // The file URI is returned even when the copy throws, after the partial file is
                // deleted, so callers can get a URI for a file that is not there. setAsWallpaper
                // therefore checks file.exists() before inserting it into MediaStore.
                if (file != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(photoAssetPath), file);
                        // Asks the media scanner to index the new file so that gallery apps can
                        // see it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Copies the asset's bytes into the target file until read returns -1. Any IOException is
     * logged and rethrown, so saveImageToPictures can delete the partial file and show its toast.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream stream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Reads go in 8192-byte chunks. A 20000-byte asset takes reads of 8192, 8192 and 3616
            // bytes, then gets -1.
            final byte[] buffer = new byte[8192];
            stream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            }
        }
    }

    /**
     * Both wallpaper menu actions enter here. If WRITE_EXTERNAL_STORAGE is already granted, the
     * current page goes straight to setAsWallpaper. Otherwise the request is answered later in
     * onRequestPermissionsResult, which uses whichever page is current at that moment.
     */
    private void ensureStoragePermission() {
        // Must be set before the rationale dialog's listener can fire, because the listener reads
        // this field for its request code.
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, a dialog explains the need first. Only the
            // positive button goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // The same listener serves both buttons, so cancel simply returns here.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery84037_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84037_Content.this.permissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Builds an ACTION_SEND intent for image/jpeg, wrapped in a chooser titled with share_using.
     * It returns null when sharing is off or the position has no photo, and onContextItemSelected
     * starts it only when it is non-null.
     */
    private Intent createShareIntent(final int position) {
        if (this.shareEnabled) {
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                final String photoAssetPath = this.getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    // The stream URI is the provider authority followed by the same relative asset
                    // path that getPhotoAssetPath builds.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + photoAssetPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager position to an asset path through the photo_files array. Negative positions,
     * positions past the end and blank entries all give "".
     */
    private String getPhotoAssetPath(final int position) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84037_photo_files);
        // The callers compare the result with != "", which tests identity. It matches only because
        // this method returns the literal "" itself.
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) {
            return "";
        }
        // The asset folder prefix is joined to the array entry, so an entry "a.jpg" becomes the
        // folder path followed by "/a.jpg". The adapter's getItem uses the same prefix.
        return "Gallery84037/gallery_581177_182190_84037/" + photoFiles[position];
    }

    /**
     * Two routes exist. Below API 9, unless WallpaperHelper finds an ATTACH_DATA handler, the asset is
     * streamed straight to WallpaperManager. Otherwise the image is saved to Pictures, registered
     * in MediaStore and offered to an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(final int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
                final String photoAssetPath = this.getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast caused by this call finds it set and shows the success toast.
                        this.wallpaperPending = true;
                        final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The stream is closed in finally whether setStream succeeds or
                            // throws.
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e1) {
                        // Clearing the flag keeps a later, unrelated wallpaper change from showing
                        // a success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            if (this.wallpaperEnabled) {
                final String photoAssetPath = this.getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    // wallpaperEnabled is true on this route, so the copy is saved under the
                    // "wallpaper" base name.
                    final Uri savedUri = this.saveImageToPictures(position, this.wallpaperEnabled);
                    final File file = new File(savedUri.getPath());
                    final String absolutePath = file.getAbsolutePath();
                    // Looks up a MediaStore row whose DATA column equals the saved path, which the
                    // scanner broadcast may already have created. A new row is inserted only when
                    // no match is found and the file exists.
                    final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    Uri mediaUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // The content URI is built from the row id, so id 42 gives
                        // EXTERNAL_CONTENT_URI followed by "/42".
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // With no row and no file, nothing is offered and the method ends quietly.
                        mediaUri = null;
                    }
                    if (cursor != null) {
                        // The cursor is closed on every route before any activity is launched.
                        cursor.close();
                    }
                    if (mediaUri != null) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants both read and write URI permission to the receiving app.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e1) {
                            // If WallpaperHelper finds the system wallpaper picker, it takes priority over
                            // setting the wallpaper directly.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                                return;
                            }
                            // No activity handles the chooser: set the wallpaper directly.
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException e2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            } catch (NullPointerException e2) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private static String uniqueFileUrl(final String dirPath, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(dirPath, fileName);
        int counter = 0;
        while (file.exists()) {
            fileName = baseName + ++counter + extension;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Positions outside 0 to count-1 are ignored, which covers the position+1 call from
     * onPageScrolled on the last page. adapter.instantiateItem returns the fragment already held
     * for the position or builds one, and it refreshes that position's weak reference.
     */
    private void updateFragmentCaptions(final int position, final boolean visible, final boolean animate) {
        if (position >= 0 && position < this.adapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // During a drag both the page at position and the next one are partly visible, so both get
        // the current caption state without animation.
        this.updateFragmentCaptions(position, this.captionState, false);
        this.updateFragmentCaptions(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.pager.activeView = null;
        // Applies the current caption state to the newly selected page, without animation.
        this.updateFragmentCaptions(position, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84037_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each of the two unpinned detail styles to its pinned counterpart and passes any other
     * style through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared navHelper with the "material" argument.
        return Gallery84037_Content.navHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids match those added in onCreateContextMenu, with 1 for wallpaper and 3 for
        // share. Groups 1, 2 and 3 are all reported as consumed, and other groups go to the
        // superclass.
        switch (menuItem.getGroupId()) {
            case 1: {
                if (this.wallpaperEnabled) {
                    this.ensureStoragePermission();
                    break;
                }
                break;
            }
            case 3: {
                if (this.shareEnabled) {
                    final Intent shareIntent = this.createShareIntent(currentItem);
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.wallpaperEnabled) {
                    break;
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Order matters. The caption state and imageCache are set before the adapter is attached,
        // because getItem reads both when it builds the first pages.
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery84037_activity_title);
        if (bundle != null) {
            // The key is the same one onSaveInstanceState writes, and it defaults to true when
            // absent.
            this.captionState = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionState = this.captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with unregisterReceiver in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The 16 dp page margin is converted into pixels for the current density.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            // A missing extra or -1 leaves the pager on its first page. Otherwise it jumps there
            // with smoothScroll set to false, so there is no animation.
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        // Loads the CONTENT ad into contentAdLayout. onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // All context items use item id 0, so onContextItemSelected tells them apart only by
            // these group ids.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu is trimmed to match the flags. The captions item is removed when
        // captionsDefault is false, and the wallpaper item is removed when wallpaper is disabled.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code, pinned as an action with the share icon, and
            // handled under R.id.share in onOptionsItemSelected.
            final MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registerReceiver call in onCreate, which the system
        // requires so the receiver is not leaked.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.set_as_wallpaper: {
                // The wallpaper option follows the same permission path as the context menu.
                this.ensureStoragePermission();
                return true;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                return true;
            }
            case R.id.captions: {
                // The current page is updated with animation. Other pages still held through weak
                // references switch at once, and pages built later pick up captionState in
                // getItem.
                this.captionState = !this.captionState;
                final int currentItem = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentItem, this.captionState, true);
                int i = 0;
                while (i < this.adapter.getCount()) {
                    Fragment fragment = null;
                    // References are keyed by position. Positions never built, or already
                    // collected, give null and are skipped.
                    final WeakReference<Fragment> weakReference = this.adapter.references.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionState, false);
                    }
                    ++i;
                }
                return true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 2 is the one ensureStoragePermission uses. Only a grant in the first result
        // continues, while a denial or an empty result does nothing. Other codes go to the
        // superclass.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.pager.getCurrentItem());
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // Same key and default as in onCreate, so a restore after creation sees the saved
            // value.
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            bundle.putBoolean("CaptionState", this.captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.pager and R.id.contentAdLayout by id, so this layout is where
        // they are looked for.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Listens for wallpaper-changed broadcasts. It shows the success toast only while a direct set
     * is pending, then clears the flag so each set yields at most one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery84037_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84037_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Pages over the photo_files array. references maps each position to a weak reference to the
     * last fragment instantiated there, so menu code can reach live pages without keeping them in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> references;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.references = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            // After the superclass removes the page, its reference is cleared. The map entry
            // stays, but get() then returns null.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> weakReference = this.references.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is read from resources on every call and always equals the length of
            // photo_files.
            return Gallery84037_Content.this.getResources().getStringArray(R.array.Gallery84037_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery84037_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery84037_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery84037_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery84037_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Title and caption come from the same index in their parallel arrays, so
                    // those arrays need at least as many entries as photo_files. Each new page
                    // starts with the activity's current captionState and imageCache.
                    return PhotoViewerFragment.newInstance("Gallery84037/gallery_581177_182190_84037/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84037_Content.this.captionState, Gallery84037_Content.this.imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The superclass may return a fragment restored from saved state instead of one built
            // in getItem. Either way, the new weak reference replaces the old one for this
            // position.
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)super.instantiateItem(container, position);
            if (photoViewerFragment != null) {
                final WeakReference<Fragment> weakReference = this.references.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.references.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return photoViewerFragment;
        }
    }
}
