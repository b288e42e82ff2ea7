/*
 * Shows a gallery's bundled asset photos one per page in a swipeable pager, with a caption toggle
 * plus share and set-as-wallpaper actions in both the options menu and a long-press context menu.
 * Photo file names, titles and captions come from three parallel string arrays indexed by page
 * position, and getPhotoPath and the adapter prefix file names with the same asset folder.
 * Wallpaper requests go through checkStoragePermission and then setAsWallpaper, which copies the
 * asset into public Pictures with exportPhoto and hands a media-store URI to a chooser. If no
 * activity takes that chooser, it opens the wallpaper picker or writes the stream through
 * WallpaperManager. The captionsVisible flag is shared by the menu handler, the pager callbacks
 * and newly created fragments, and it survives recreation through the saved-state bundle.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import landator.bathroom.decor.ideas.ads.AdPlacement;

/**
 * Full-screen photo viewer for this gallery: pages through the bundled asset photos, toggles
 * captions on all live pages, and offers share and set-as-wallpaper actions. It listens for page
 * changes through the pager callbacks below.
 */
public class Gallery84038_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this screen shares one helper; isParentReachable is the only
     * code here that uses it.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager on the page named by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Decided once when the activity is constructed. It hides the wallpaper menu entries and makes
     * setAsWallpaper do nothing when false.
     */
    private boolean canSetWallpaper = !DeviceCheck.isRestricted();
    private boolean canShare = true;
    private boolean defaultCaptionState = true;
    /**
     * One instance for the activity's life, so the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to 2 by checkStoragePermission and read by the rationale dialog's listener. It has to
     * match the case 2 branch in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Raised just before this screen writes a wallpaper, and cleared on failure or by
     * WallpaperSetReceiver. The success toast therefore appears only for changes started here.
     */
    private boolean wallpaperPending = false;
    /**
     * The caption state applied to every page. The menu toggles it, the pager callbacks push it to
     * pages, and getItem passes it to new fragments.
     */
    private boolean captionsVisible;
    /**
     * Assigned in onCreate before the adapter exists, because getItem hands it to every fragment
     * it creates.
     */
    private ImageCache imageCache = null;

    public Gallery84038_Content() {
        // Starts from the default so the field is never unset. onCreate overwrites it from saved
        // state when there is any.
        this.captionsVisible = this.defaultCaptionState;
    }

    /**
     * Returns the asset path for a page, or "" when the index falls outside the file array or the
     * entry is blank. For example, index 2 with entry "c.jpg" gives the gallery folder + "/c.jpg".
     * Callers treat "" as "no photo".
     */
    private String getPhotoPath(int photoIndex) {
        String photoPath = "";
        Resources resources = this.getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery84038_photo_files);
        if (photoIndex >= 0 && photoIndex < photoFiles.length) {
            if (!"".equals(photoFiles[photoIndex])) {
                photoPath = "Gallery84038/gallery_581177_182190_84038/" + photoFiles[photoIndex];
            }
        }

        return photoPath;
    }

    /**
     * Returns null when sharing is off or the page has no photo. Otherwise it wraps an ACTION_SEND
     * of type image/jpeg in a chooser, and the stream is a content URI on the app's asset provider
     * with the asset path appended.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent returnIntent = null;
        if (this.canShare) {
            Intent exportIntent = null;
            if (this.canShare) {
                String photoPath = this.getPhotoPath(photoIndex);
                exportIntent = new Intent(Intent.ACTION_SEND);
                exportIntent.setType("image/jpeg");
                if (photoPath != "") {
                    exportIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + photoPath));
                } else {
                    exportIntent = null;
                }
            }

            if (exportIntent != null) {
                returnIntent = Intent.createChooser(exportIntent, this.getString(R.string.share_using));
            }
        }

        return returnIntent;
    }

    /**
     * Sets the photo at photoIndex as wallpaper. Newer devices export the photo and hand it to a
     * "set as" chooser; older ones write the asset straight into WallpaperManager. It does nothing
     * when wallpapers are disabled or the page has no photo.
     */
    private void setAsWallpaper(int photoIndex) {
        if (this.canSetWallpaper) {
            // Newer devices go through the system "set as" chooser, older ones set the stream directly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
                if (this.canSetWallpaper) {
                    String photoPath = this.getPhotoPath(photoIndex);
                    if (photoPath != "") {
                        // The chooser needs a media-store entry, and that needs a real file on
                        // shared storage, so the asset is copied out first.
                        Uri exportUri = this.exportPhoto(photoIndex, this.canSetWallpaper);
                        File imageFile = new File(exportUri.getPath());
                        String filePath = imageFile.getAbsolutePath();
                        Uri imageUri = null;
                        // Looks for an existing media-store row whose DATA column equals the
                        // exported file's absolute path.
                        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // A found row becomes a content URI by appending its id. For example,
                            // id 42 gives EXTERNAL_CONTENT_URI + "/42".
                            int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID + "");
                        } else if (imageFile.exists()) {
                            // With no existing row, a new one is inserted for the file, but only
                            // if the copy actually produced it.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            // ACTION_ATTACH_DATA lets the user pick the wallpaper setter or any
                            // other "set as" target. The grant flags give the chosen app access to
                            // the media URI.
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(imageUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();

                            try {
                                this.startActivity(chooserIntent);
                            } catch (ActivityNotFoundException notFound) {
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Raised before the write because setStream can
                                                // trigger the wallpaper-changed broadcast, and the
                                                // receiver shows its toast only while this flag is
                                                // set.
                                                this.wallpaperPending = true;
                                                InputStream stream = this.getResources().getAssets().open(photoPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                this.getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // Cleared on failure so a later, unrelated wallpaper
                                                // change does not show a success toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                        ;
                                    }
                                }
                            }

                            // Returns after the chooser path whether it started, fell back to the
                            // picker or wrote directly.
                            return;
                        }
                    }
                }

            } else {
                // Older devices skip the export and media store and stream the asset into
                // WallpaperManager.
                String photoPath = this.getPhotoPath(photoIndex);
                if (photoPath != "") {
                    try {
                        // Raised before the write for the same reason as in the chooser fallback.
                        this.wallpaperPending = true;
                        InputStream wallpaperStream = this.getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    /**
     * Copies an asset to a file in 8 KB chunks. Both streams are closed in finally, and any
     * IOException is logged and rethrown, so a partial file may remain on disk after a failure
     * until exportPhoto deletes it.
     */
    private static void copyAsset(AssetFileDescriptor af, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(af.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int i;
            // read returns -1 at end of stream. Only i bytes are written because the last chunk is
            // usually shorter than 8192.
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
        } catch (IOException copyError) {
            copyError.printStackTrace();
            throw copyError;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                // Closing the buffered output flushes its remaining bytes to the file.
                if (out != null) {
                    out.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }
        }

    }

    private static String uniqueFilePath(String dirPath, String fileName, String ext) {
        String filePath = "";
        String baseFileName = fileName + ext;
        File file = new File(dirPath, baseFileName);

        // Append a counter until the name is free
        for (int i = 0; file.exists(); file = new File(dirPath, baseFileName)) {
            ++i;
            baseFileName = fileName + i + ext;
        }

        filePath = "file://" + dirPath + File.separator + baseFileName;
        return filePath;
    }

    /**
     * Copies a photo asset into the app's folder under public Pictures and asks the media scanner
     * to index it. It returns the target URI even when the copy fails; the partial file is then
     * deleted and the failure toasted here.
     */
    private Uri exportPhoto(int photoIndex, boolean asWallpaper) {
        Uri exportUri = null;
        String photoAssetPath = this.getPhotoPath(photoIndex);
        if (photoAssetPath != "") {
            // The asset path is parsed as a URI only to read its last segment, the bare file name.
            Uri photoUri = Uri.parse(photoAssetPath);
            if (photoUri != null) {
                File file = null;
                String filename = photoUri.getLastPathSegment();
                // The extension is taken from the last dot, so "a.b.png" gives ".png".
                String fileExt = filename.substring(filename.lastIndexOf("."));
                File publicPath;
                String generatedFileName;
                // Wallpaper exports are always named "wallpaper" plus the original extension, so
                // repeated exports become wallpaper1, wallpaper2 and so on.
                if (asWallpaper) {
                    String publicFile;
                    if (filename != null && !"".equals(filename)) {
                        fileExt = filename.substring(filename.lastIndexOf("."));
                        publicFile = "wallpaper";
                    } else {
                        publicFile = "wallpaper";
                        fileExt = ".jpg";
                    }

                    filename = publicFile;
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    fileExt = ".jpg";
                }

                // From API 8 the public Pictures directory is requested directly. Older devices
                // build the same folder from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    publicPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor Ideas");
                } else {
                    publicPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");
                }

                // Creates the folder and any missing parents on first export.
                if (!publicPath.exists()) {
                    publicPath.mkdirs();
                }

                String publicDirPath = publicPath.getAbsolutePath();
                if (publicDirPath != null) {
                    generatedFileName = uniqueFilePath(publicDirPath, filename, fileExt);
                } else {
                    generatedFileName = null;
                }

                if (generatedFileName != null) {
                    exportUri = Uri.parse(generatedFileName);
                    if (exportUri != null) {
                        file = new File(exportUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoAssetPath);
                        copyAsset(descriptor, file);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media-store lookup in setAsWallpaper can find it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return exportUri;
    }

    /**
     * Out-of-range indexes are ignored. This lets callers pass position + 1 past the last page
     * without a check. instantiateItem returns the existing fragment for the page or creates one.
     */
    private void updateFragment(int pageIndex, boolean captionState, boolean animateChange) {
        if (pageIndex >= 0 && pageIndex < this.pagerAdapter.getCount()) {
            // instantiateItem hands back the adapter's existing fragment for the page or creates
            // one through getItem, and records it in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, pageIndex);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, animateChange);
            }
        }

    }

    /**
     * The screen's title as shown in the toolbar, reported for analytics.
     */
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84038_activity_title);
    }

    /**
     * Fixed type label reported for analytics.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and leaves any other style
     * unchanged.
     */
    protected int getDetailOverridesResId() {
        int overrideResId = super.getDetailOverridesResId();
        if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overrideResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overrideResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Names the activity classes listed as this screen's parents, read from a string array
     * resource.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Decided by the shared navigation helper for the "material" style.
     */
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed without action, and anything else goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = this.pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        // Wallpaper always goes through the storage permission check first,
                        // because exportPhoto writes to shared storage.
                        this.checkStoragePermission();
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if (this.canShare) {
                        Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The order matters here. Caption state and imageCache are set before the adapter can create
     * fragments, and the adapter is attached before setCurrentItem jumps to the requested page.
     */
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setToolbarTitle(R.string.Gallery84038_activity_title);
        if (savedInstance != null) {
            // Falls back to showing captions when the saved bundle lacks the key.
            this.captionsVisible = savedInstance.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.defaultCaptionState;
        }

        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Wallpaper-changed broadcasts drive the success toast in WallpaperSetReceiver. This
        // registration is paired with the unregister in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
        // A page gap of 16 dp, converted to pixels for this display.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        int newPosition = -1;
        if (this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // The caller's page index. A missing extra leaves -1, and the pager stays on its
                // first page.
                newPosition = extras.getInt("index_position", -1);
            }

            if (newPosition != -1) {
                this.pager.setCurrentItem(newPosition, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Loads an ad for the content placement into the layout below the pager.
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    /**
     * Items are added by group id only (1 wallpaper, 3 share), and onContextItemSelected
     * dispatches on those same groups.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Inflates the menu, removes the items this screen has disabled, and adds share in code with
     * id R.id.share so onOptionsItemSelected can handle it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is dropped entirely when captions start hidden by default.
            if (!this.defaultCaptionState) {
                menu.removeItem(R.id.captions);
            }

            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.canShare) {
            MenuItem shareOption = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareOption != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share as a toolbar icon rather than an overflow
                // entry.
                shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareOption != null) {
                    shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareOption.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Retries the ad for the same layout and placement when the base activity signals a delayed
     * load.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Must follow the register in onCreate, since unregistering a receiver that was never
        // registered throws.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag first so new pages made by getItem also use the new state.
                this.captionsVisible = !this.captionsVisible;
                int currentFragment = this.pager.getCurrentItem();
                // Only the visible page animates its change. Other live pages switch instantly in
                // the loop below.
                this.updateFragment(currentFragment, this.captionsVisible, true);

                // Only update fragments that are still alive, without creating new ones
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Pages destroyed by the adapter keep their map entry with a cleared
                    // reference, so get() returns null and they are skipped. They pick up the flag
                    // when recreated.
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment otherFragment = (PhotoViewerFragment) fragment;
                    if (i != currentFragment && otherFragment != null) {
                        otherFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                this.checkStoragePermission();
                return true;
            case R.id.share:
                // The share action always targets the page currently shown.
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe two pages are visible: position and position + 1. Moving from page 4 to 5
     * updates both 4 and 5. On the last page, position + 1 is out of range and updateFragment
     * ignores it.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updateFragment(position, this.captionsVisible, false);
        this.updateFragment(position + 1, this.captionsVisible, false);
    }

    public void onPageSelected(int position) {
        // Clears the pager's activeView before the newly selected page's caption state is applied.
        this.pager.activeView = null;
        this.updateFragment(position, this.captionsVisible, false);
    }

    /**
     * Requests write access to external storage before any wallpaper export. If it is already
     * granted, the wallpaper is set at once. Otherwise the result
     * arrives in onRequestPermissionsResult with code 2.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a dialog explains the request first. Only a tap on OK goes
            // on to ask again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel or any other button just closes the dialog without requesting.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery84038_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // The literal 2 is the same value just stored in permissionRequestCode.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            int currentItem = this.pager.getCurrentItem();
            this.setAsWallpaper(currentItem);
        }

    }

    /**
     * Handles only code 2, from the wallpaper flow. Other codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            case 2:
                // The result arrays are empty when the request was interrupted, so the length is
                // checked before reading the first result.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    int photoIndex = this.pager.getCurrentItem();
                    // Uses the page shown now, which may differ from the one current when the
                    // request began.
                    this.setAsWallpaper(photoIndex);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
        }

    }

    /**
     * Reads the caption state with the same key and default as onCreate, so a restore after
     * onCreate keeps the saved value.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle saveInstance) {
        super.onSaveInstanceState(saveInstance);
        if (saveInstance != null) {
            // Saved under "CaptionState", the key read back by onCreate and
            // onRestoreInstanceState.
            saveInstance.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The layout must provide the pager and contentAdLayout views that onCreate and
     * onDelayedAdLoad look up.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * The state adapter destroys off-screen fragments. fragmentRefs keeps a weak reference per
     * position so the caption toggle can reach live pages without creating new ones or holding
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the page's reference after the base class destroys it, so later caption toggles
         * skip that position.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }

        }

        /**
         * The page count is the length of the photo file array, which is read again on each call.
         */
        public final int getCount() {
            return Gallery84038_Content.this.getResources().getStringArray(R.array.Gallery84038_photo_files).length;
        }

        /**
         * Builds a page from the three parallel arrays at the same position. The titles and
         * captions arrays must be at least as long as the files array. The current captionsVisible
         * and shared imageCache are passed so new pages match the toggle.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment f = null;
            Resources resources = Gallery84038_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery84038_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84038_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84038_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    f = PhotoViewerFragment.newInstance("Gallery84038/gallery_581177_182190_84038/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84038_Content.this.captionsVisible, Gallery84038_Content.this.imageCache);
                }
            }

            return f;
        }

        /**
         * Called for both new and reused fragments. Each call replaces the stored weak reference,
         * so the map always points at the fragment now attached for that position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return o;
        }
    }

    /**
     * Listens for any wallpaper change, including ones made outside this screen.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery84038_Content.this.wallpaperPending) {
                // Toasts only when this screen started the change, then clears the flag so later
                // changes stay silent.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84038_Content.this.wallpaperPending = false;
            }

        }
    }
}
