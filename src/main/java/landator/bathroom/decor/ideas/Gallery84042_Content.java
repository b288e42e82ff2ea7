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
import android.provider.BaseColumns;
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
 * Full-screen photo pager for one gallery. Photo paths, titles and captions come from parallel
 * string-array resources and are indexed by pager position. Photos can be shown with or without
 * captions, shared, or set as the wallpaper.
 */
public class Gallery84042_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager pager;

    private int storagePermissionRequestCode;

    int selectedIndex = -1;

    /*
     * If false, the pager will not be scrolled to the position indicated by "index_position" extra.
     */
    private boolean restoreIndexFromIntent = true;

    /*
     * If true, enables setting the current photo as the system wallpaper.
     */
    private boolean canSetWallpaper = !DeviceCheck.isRestricted();

    /*
     * If true, enables the sharing of images from this activity.
     */
    private boolean canShare = true;


    private boolean captionsDefault = true;

    /*
     * Receives intents when the system sets the wallpaper and shows a Toast if this activity
     * initiated the set operation.
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

    /*
     * If true, the current selected photo has requested the system wallpaper to be changed.
     */
    private boolean wallpaperPending = false;

    /*
     * Whether or not photo caption should be displayed.
     */
    private boolean captionsVisible = captionsDefault;

    /*
     * Passed to each photo fragment created by the pager adapter.
     */
    private ImageCache imageCache = null;


    @Override
    public void onPageSelected(int position) {

        /* reset the pager's active view */
        pager.activeView = null;

        /* show/hide caption as necessary */
        this.updateFragmentCaptions(position, captionsVisible, false);
    }

    /*
     * Save an image to shared storage so that other apps can view it.
     *
     * If this saveImageForPhoto() is being called in response to a "set as wallpaper" action, then "asWallpaper" parameter
     * should be true, which will cause the image file name to be "wallpaper" instead of the original name.
     *
     * Example of usage:
     * Uri u = saveImageForPhoto(0, false);
     * if (u != null) {
     *     String imagePath = u.getPath();
     * }
     */
    @SuppressWarnings("deprecation")
    private Uri saveImageForPhoto(final int position, final boolean asWallpaper) {

        Uri imageUri = null;

        String path = this.getPhotoPath(position);

        // The != "" test compares references, not contents. getPhotoPath returns its own ""
        // literal for a bad position, so that case is caught here.
        if ((path != null) && (path != "")) {

            /* get Uri from path and get the pieces for naming file */
            Uri uri = Uri.parse(path);

            if (uri != null) {

                String lastPathSegment = uri.getLastPathSegment();
                // This runs before the null and empty checks below. A segment without a dot makes
                // lastIndexOf return -1, and substring(-1) then throws
                // StringIndexOutOfBoundsException.
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For non-wallpaper saves the name keeps its extension, so "a.jpg" is saved as
                // "a.jpg.jpg" or "a.jpg1.jpg". Only the wallpaper branch replaces the base name.
                String filename = lastPathSegment;

                if (asWallpaper) {

                    if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        filename = "wallpaper";
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    }

                } else {

                    if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                /*
                 * Save image to shared storage. Set file name to "wallpaper"+extension if this image is a wallpaper,
                 * otherwise keep the original name.
                 */
                File dir;
                String newFilePath = null;

                /*
                 * Store a copy of the selected image.
                 * On Android >= 2.2, export images to Environment.DIRECTORY_PICTURES,
                 * otherwise (Android 2.1) just store to sdcard/Pictures.
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // The second argument begins with a separator. The File(parent, child)
                    // constructor still resolves it as a child of the Pictures directory.
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor Ideas"); // Android >= 2.2
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas"); // Android 2.1
                }

                // mkdirs() can fail and its result is ignored. If it fails, the copy below fails
                // with an IOException, which is printed and shown as a failure.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                newFilePath = dir.getAbsolutePath();

                if (newFilePath != null) {
                    newFilePath = uniqueFilePath(newFilePath, filename, extension);
                }

                File newFile = null;
                if (newFilePath != null) {
                    imageUri = Uri.parse(newFilePath);
                    if (imageUri != null) {
                        newFile = new File(imageUri.getPath());
                    }
                }

                if (newFile != null) {
                    /* copy our asset (found at the specified path) to the newly-created file on the SD card */
                    try {
                        // The asset path is opened through openFd, which works only for assets
                        // stored uncompressed in the package. A compressed asset throws
                        // IOException, and no file is written.
                        copyAsset(getResources().getAssets().openFd(path), newFile);

                        /* let media scanner know the file has been added and the URI will be as follows */
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

                    } catch (IOException e) {
                        // A failed copy still returns imageUri, so a caller can receive a Uri for
                        // a file that is missing; a partly written one is deleted here.
                        e.printStackTrace();
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Returns null only when the path is empty or no unique name was found. Otherwise it
        // returns the target Uri, whether or not the copy worked.
        return imageUri;
    }

    /*
     * Return the URI path to a file on the local device specified by the "filePath" directory and the "originalName" and "extension".
     * The method will try to use the original name first. If that is taken, the method will then try appending an index number
     * to the original name (from 1, 2, 3, etc...) until a unique name is found.
     */
    private static String uniqueFilePath(final String filePath, final String originalName, final String extension) {

        String fileName = originalName + extension;

        File file = new File(filePath, fileName);

        if (!file.exists()) {
            return "file://" + filePath + File.separator + fileName;
        } else { // If the file name is in use, start appending incrementing integers until one is found that's not in use
            // The names are only checked, not reserved. Another writer could take the same name
            // between this check and the copy.
            for (int j = 1; j < Integer.MAX_VALUE; j++) {
                fileName = originalName + j + extension;
                file = new File(filePath, fileName);
                if (!file.exists()) {
                    return "file://" + filePath + File.separator + fileName;
                }
            }
        }

        return null;
    }

    /*
     * Make sure that the necessary permission is granted (if it can be granted at all) before continuing on to set the wallpaper.
     */
    private void checkStoragePermissionAndSetWallpaper() {
        // Request code 2 must match the case in onRequestPermissionsResult. That handler restarts
        // setAsWallpaper once the permission is granted.
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery84042_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive button requests the permission. The same
                                // listener is also attached as the negative action, where the
                                // switch does nothing.
                                ActivityCompat.requestPermissions(Gallery84042_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;
                        }
                    }
                };
                (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } // No explanation needed, we can request the permission
            else {
                // The literal 2 must stay equal to storagePermissionRequestCode.
                ActivityCompat.requestPermissions(Gallery84042_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /*
     * Update the captions displayed on one fragment.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean animate) {

        if ((position >= 0) && (position < pagerAdapter.getCount())) {

            // instantiateItem returns the fragment already attached for this position if there is
            // one. Otherwise it creates one through getItem and records it in fragmentsByPosition.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

            if (fragment != null) {

                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /*
     * Private method for copying an asset to a specified location.
     */
    private static void copyAsset(final AssetFileDescriptor asset, final File destination) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            // Copies in 8 KB chunks until read() returns -1 at end of stream.
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // If in.close() throws, out.close() is skipped. An exception thrown here also replaces
            // any exception from the copy.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /*
     * Create a "share page" Intent for sharing the image at the given pager position.
     */
    private Intent createShareIntent(final int position) {

        if (canShare) {

            Intent intent = null;

            // Always true here, because the outer check already required canShare.
            if (canShare) {

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String currentPath = this.getPhotoPath(position);

                if ((currentPath != null) && (currentPath != "")) {

                    Uri imageUri;

                    // Shares the file through a content Uri on this app's asset provider, so the
                    // asset is never copied to storage. The asset path is appended to the
                    // authority.
                    imageUri = Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + currentPath);

                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    // A null intent makes the share option in onOptionsItemSelected call
                    // startActivity(null).
                    intent = null;
                }
            }

            if (intent != null) {

                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }

            return intent;

        }

        return null;
    }

    /*
     * Return the URI path of the photo resource for the index provided by "position",
     * which are indexes within the photo_files string array resource.
     * Returns an empty string if position is invalid.
     */
    private String getPhotoPath(final int position) {

        // A fresh "" literal is returned when the position is outside the array. Callers detect
        // this with reference comparisons against "".
        String path = "";

        String[] photoPaths = getResources().getStringArray(R.array.Gallery84042_photo_files);

        if ((position >= 0) && (position < photoPaths.length)) {

            // An empty resource entry gives the "" literal too.
            if (!"".equals(photoPaths[position])) {
                path = "Gallery84042/gallery_581177_182190_84042/" + photoPaths[position];
            }
        }

        return path;
    }

    /*
     * Set the underlying system wallpaper to the photo image resource specified by the value of "position".
     * Stores a copy of this image on shared storage while also putting all the image information on the local media store.
     */
    private void setAsWallpaper(final int position) {

        if (canSetWallpaper) {


            // On API 9 and above, the activity hands the image to an ACTION_ATTACH_DATA chooser.
            // Older versions write the asset directly through WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {

                if (canSetWallpaper) {

                    String imagePath = this.getPhotoPath(position);

                    if ((imagePath != null) && (imagePath != "")) {

                        Uri savedUri;

                        // canSetWallpaper is always true in this branch, so the copy is always
                        // saved under the "wallpaper" name.
                        savedUri = this.saveImageForPhoto(position, canSetWallpaper);

                        // savedUri can be null if saveImageForPhoto found no unique name. In that case
                        // this line throws a NullPointerException.
                        File file = new File(savedUri.getPath());

                        String filePath = file.getAbsolutePath();
                        // Looks for an existing MediaStore row with the same file path and reuses
                        // its id. A new row is inserted only if none is found and the file exists.
                        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        Uri uri = null;

                        if ((imageCursor != null) && (imageCursor.moveToFirst())) {
                            int id = imageCursor.getInt(imageCursor.getColumnIndex(BaseColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);

                                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (uri != null) {

                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the receiving app read the image through the MediaStore Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            if (intent != null) {

                                try {

                                    // The chooser starts in a new task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // The return value is discarded, so this call has no effect.
                                    getActivityTitleForAnalytics();
                                    startActivity(intent);

                                } catch (ActivityNotFoundException e) {

                                    /*
                                     * Fall through to the normal way of setting the wallpaper if intent fails.
                                     */
                                    if (WallpaperHelper.hasWallpaperPicker()) {

                                        WallpaperHelper.openWallpaperPicker(this);
                                    } else {

                                        try {

                                            if ((imagePath != null) && (imagePath != "")) {

                                                try {

                                                    // Set before setStream, so that the
                                                    // ACTION_WALLPAPER_CHANGED receiver shows the
                                                    // success Toast. It is cleared again if opening the
                                                    // stream fails.
                                                    wallpaperPending = true;
                                                    InputStream iStream = getResources().getAssets().open(imagePath);
                                                    WallpaperManager wallManager = WallpaperManager.getInstance(this);
                                                    try {
                                                        wallManager.setStream(iStream);
                                                    } finally {
                                                        iStream.close();
                                                    }

                                                    getActivityTitleForAnalytics();

                                                } catch (IOException e2) {
                                                    wallpaperPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }

                                        } catch (NullPointerException e2) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else {


                String path = this.getPhotoPath(position);

                if (path != "") {
                    try {

                        wallpaperPending = true;
                        InputStream iStream = getResources().getAssets().open(path);
                        WallpaperManager wallManager = WallpaperManager.getInstance(this);
                        try {
                            wallManager.setStream(iStream);
                        } finally {
                            iStream.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /*
     * Keep the captions of the current and the next page in sync while scrolling.
     */
    @Override
    public void onPageScrolled(int position, final float positionOffset, final int positionOffsetPixels) {

        // While scrolling, two pages are visible at once: the one at position and the one at
        // position + 1. Both are synced. An out-of-range position + 1 is ignored by
        // updateFragmentCaptions.
        this.updateFragmentCaptions(position, captionsVisible, false);
        this.updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84042_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the unpinned detail styles to their pinned versions. Any other style is returned
        // unchanged.
        int detailID = super.getDetailOverridesResId();
        if (detailID == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailID = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailID == R.style.DetailOverrides_UnpinnedNoImage) {
            detailID = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailID;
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
        return helper.isReachable(this, "material");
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
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();

        // getCurrentItem returns 0 when the pager has no items, so this check never fails.
        if (position != -1) {

            switch (item.getGroupId()) {
                // Group ids must match those used in onCreateContextMenu: 1 is wallpaper, 3 is
                // share. Group 2 is consumed with no action.
                case 1:
                    if (canSetWallpaper) {
                        checkStoragePermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent sharingIntent = createShareIntent(position);
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);

            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery84042_activity_title);

        // A saved caption state overrides the default. A missing key falls back to visible.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        imageCache = ImageCache.getInstance(this);

        /*
         * Listen for Intent.ACTION_WALLPAPER_CHANGED broadcast
         */
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregister throws.
        registerReceiver(wallpaperSetReceiver, filter);

        /*
         * Back the photos by the ViewPager.
         */
        pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels. At density 2.0 this gives a 32 px gap between pages.
        int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pagerMargin);

        // The adapter has to be set before setCurrentItem below, because it needs pages to scroll
        // to.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        /*
         * Set the pager to the position passed in the "index_position" extra.
         */
        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                // -1 means no starting page was requested, so the pager stays at its default
                // position.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // captionsDefault is always true, so the captions item is never removed.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            // The share item is added in code rather than in the menu resource, and it is always
            // shown as an action.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

    /*
     * Add the content ad once the delayed ad load happens.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /*
     * Called when the activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        /* remove system wallpaper changed listener */
        unregisterReceiver(wallpaperSetReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                captionsVisible = !captionsVisible;

                int currentItem = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentItem, captionsVisible, true);

                // Only the current page is animated. Every other cached fragment is updated
                // without animation, so pages kept alive offscreen already match when swiped into
                // view.
                for (int position = 0; position < pagerAdapter.getCount(); position++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentWeakRef = pagerAdapter.fragmentsByPosition.get(position);
                    if (fragmentWeakRef != null) {
                        cachedFragment = fragmentWeakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;

                    if ((position != currentItem) && (fragment != null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSetWallpaper();
                return true;
            case R.id.share:
                int position = this.pager.getCurrentItem();
                Intent shareIntent = createShareIntent(position);
                // createShareIntent can return null, and startActivity(null) throws.
                startActivity(shareIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted!
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Mirrors the restore done in onCreate. It runs before super so the flag is set before
            // any fragment state is restored.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            /*
             * Store the state of the caption fragments visible.
             */
            outState.putBoolean("CaptionState", captionsVisible);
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

    /*
     * Called by AndromoActivity super class to set content view.
     */
    @Override
    protected void setContentView() {

        this.setContentView(R.layout.photo_main);
    }

    /*
     * Handle wallpaper changed events and display Toast if this activity was the caller.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The Toast appears only for changes this activity started. Wallpaper changes made by
            // other apps are ignored.
            if (wallpaperPending) {

                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /*
     * Adapter for paging through the photo collection (from string-array resources).
     * An instance of the PhotoViewerFragment is created for each page with the photo,
     * its title and caption, and whether or not the caption is visible.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references let fragments removed by the state adapter be garbage-collected. Lookups
         * can therefore return null or a cleared reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<Integer, WeakReference<Fragment>>();


        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The cleared reference stays in the map, so later lookups for this position see null
            // from get().
            WeakReference<Fragment> fragmentWeakRef = fragmentsByPosition.get(position);
            if (fragmentWeakRef != null) {
                fragmentWeakRef.clear();
            }
        }

        @Override
        public int getCount() {

            // Reads the array on every call. Its length decides the page count, and the titles and
            // captions arrays must be at least as long.
            String[] photoFiles = Gallery84042_Content.this.getResources().getStringArray(R.array.Gallery84042_photo_files);

            return photoFiles.length;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            Resources r = Gallery84042_Content.this.getResources();
            if (r == null) {
                return fragment;
            }

            String[] photoPaths = r.getStringArray(R.array.Gallery84042_photo_files);
            String[] photoTitles = r.getStringArray(R.array.Gallery84042_photo_titles);
            String[] photoCaptions = r.getStringArray(R.array.Gallery84042_photo_captions);

            if ((photoPaths == null) || (photoTitles == null) || (photoCaptions == null)) {
                return fragment;
            }

            // There is no bounds check. The position must be less than getCount(), which the pager
            // guarantees.
            String assetPath = "Gallery84042/gallery_581177_182190_84042/" + photoPaths[position];

            // New fragments take the current caption flag, so pages created after a toggle match
            // the other pages.
            fragment = PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionsVisible, Gallery84042_Content.this.imageCache);

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                WeakReference<Fragment> fragmentWeakRef = fragmentsByPosition.get(position);

                if (fragmentWeakRef != null) {
                    fragmentWeakRef.clear();
                }

                // Replaces any older reference for this position, so that at most one fragment is
                // tracked per page.
                fragmentsByPosition.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }
}
