/*
 * Shows the bundled gallery photos full-screen in a swipeable pager, and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Photo paths come from a string array
 * resource with a fixed asset folder prefix, and PhotoPagerAdapter builds one PhotoViewerFragment
 * per entry. The captionsVisible flag is shared state: getItem reads it when a fragment is
 * created, and the caption toggle pushes it to live fragments. The wallpaper path checks the
 * storage permission first, then copies the asset into Pictures, resolves a MediaStore URI and
 * starts an attach-data chooser, with direct WallpaperManager fallbacks. The wallpaperPending flag
 * links those fallbacks to the broadcast receiver that onCreate registers and onDestroy
 * unregisters.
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

public class Gallery84041_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable is its only
     * user here.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int lastPosition = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of the first page.
     */
    private boolean useIntentIndex = true;

    /**
     * False on restricted devices, which hides both wallpaper menu entries and turns
     * setAsWallpaper into a no-op.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    private boolean shareEnabled = true;
    private boolean captionsAllowed = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; it only reacts while wallpaperPending
     * is true.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call, so the WALLPAPER_CHANGED
     * broadcast that follows can be reported as this activity's success.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts as captionsAllowed, is replaced in onCreate from saved state, and is read by getItem,
     * so newly created pages get the current caption state.
     */
    private boolean captionsVisible = captionsAllowed;

    /**
     * Obtained in onCreate before the adapter exists and handed to every fragment that getItem
     * creates.
     */
    private ImageCache imageCache = null;

    /**
     * Copies the photo asset at the given index into the public Pictures folder and returns the
     * file URI of the copy. Returns null when the index has no photo path. An IOException during
     * the copy deletes the partial file and shows the failure, yet the URI still comes back.
     */
    private Uri saveImageToGallery(int index, boolean asWallpaper)
    {
        // getPhotoPath returns an empty string for an out-of-range index or an empty array entry.
        String asset = getPhotoPath(index);

        if (asset != "")
        {
            Uri assetUri = Uri.parse(asset);

            if (assetUri != null)
            {
                // For an asset such as "folder/sink.jpg" this gives "sink.jpg", and the extension
                // taken from the last dot is ".jpg".
                String fileName = assetUri.getLastPathSegment();

                //Grab the extension automatically from the source filename
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // The only caller passes wallpaperEnabled, which is true on that path, so saves
                // from this class are named "wallpaper" plus the source extension.
                String baseFileName = fileName;

                //Override the base name if we're dealing with a wallpaper
                if (asWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        baseFileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        baseFileName = "wallpaper";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        baseFileName = "image";
                        extension = ".jpg";
                    }
                }

                // API 8 and later use the public Pictures directory; older devices build the same
                // Pictures path under the external storage root by hand.
                File imageStorageDir;

                //Check if we're running on a device that supports ExternalStoragePublicDirectory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor Ideas");
                }
                else
                {
                    imageStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");
                }

                //Verify the target directory exists before saving the file there
                if (!imageStorageDir.exists())
                {
                    // The mkdirs result is not checked; if the folder cannot be created, the
                    // FileOutputStream in copyAssetToFile throws and the catch below handles it.
                    imageStorageDir.mkdirs();
                }

                String destinationUri = null;
                String targetDirPath = imageStorageDir.getAbsolutePath();
                if (targetDirPath != null)
                {
                    //Check for the file and add a counter to it if such a file exists
                    destinationUri = buildUniqueFileUri(targetDirPath, baseFileName, extension);
                }

                Uri destinationFileUri = null;
                File destinationFile = null;
                if (destinationUri != null)
                {
                    destinationFileUri = Uri.parse(destinationUri);
                    if (destinationFileUri != null)
                    {
                        destinationFile = new File(destinationFileUri.getPath());
                    }
                }

                if (destinationFile != null)
                {
                    try
                    {
                        // AssetManager.openFd only works for assets stored uncompressed; otherwise
                        // it throws FileNotFoundException, which lands in the IOException catch.
                        copyAssetToFile(getResources().getAssets().openFd(asset), destinationFile);
                        // The media scanner broadcast lets the new file show up in gallery apps
                        // and in the MediaStore lookup done by setAsWallpaper.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFileUri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes the partial copy so a broken file is not left behind; the URI is
                        // still returned to the caller.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return destinationFileUri;
            }
        }

        return null;
    }

    private int permissionRequestCode;

    /**
     * Saving the wallpaper copy needs write access to external storage. If access is already
     * granted it sets the current page at once. Otherwise it either shows a rationale dialog whose
     * OK button requests the permission, or requests it directly, and the result arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper()
    {
        // Must match the case 2 handled in onRequestPermissionsResult, which then calls
        // setAsWallpaper for the current page.
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                String message = getString(R.string.file_save_permission_request);

                // One listener serves both buttons; only the positive button requests the
                // permission, and Cancel just closes the dialog.
                final DialogInterface.OnClickListener permissionRequestOnClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery84041_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };

                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, permissionRequestOnClickListener).setNegativeButton(android.R.string.cancel, permissionRequestOnClickListener).create().show();

            }
            else
            {
                // Uses the same code 2 as the dialog path, so both requests end in the same result
                // branch.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Page change callback: refreshes the caption state of the given page.
     */
    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView before the newly selected page's caption state is applied.
        pager.activeView = null;

        updateFragmentAt(position, captionsVisible, false);
    }


    /**
     * Page change callback (currently not used).
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Page scroll callback.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Update the caption state of the current and next fragments, if
        // available
        updateFragmentAt(position, captionsVisible, false);
        // During a swipe both the current and the next page are visible, so both get the caption
        // state; on the last page position + 1 is out of range and updateFragmentAt ignores it.
        updateFragmentAt(position + 1, captionsVisible, false);
    }


    /**
     * Applies the caption state to the fragment at the given position, if it is in range.
     */
    private void updateFragmentAt(int position, boolean visible, boolean animate)
    {
        // The range check lets callers pass neighbour positions such as position + 1 without
        // guarding them first.
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
            // position or creates one through getItem; the override also records a weak reference
            // in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
            {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }
    
    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in finally. Any
     * IOException is printed and rethrown, so saveImageToGallery can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFd, File destinationFile) throws IOException
    {
        byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int bytesRead;

        try
        {
            inputStream = new BufferedInputStream(sourceFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            // read returns -1 only at end of stream; a short read writes just bytesRead bytes, so
            // the last partial buffer is not padded.
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery84041_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, so this screen always uses
     * the pinned variant; any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int overridesResId = super.getDetailOverridesResId();

        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Context menu group ids match those added in onCreateContextMenu: group 1 sets the wallpaper
     * and group 3 shares. Group 2 is consumed with no action. Other groups, and a position of -1,
     * fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        //Verify the intended position is in range
        int intendedPagerPosition = pager.getCurrentItem();
        if (intendedPagerPosition != -1)
        {
            switch (item.getGroupId())
            {
                case (1):
                {
                    if (wallpaperEnabled)
                    {
                        checkPermissionAndSetWallpaper();
                    }

                    return true;
                }
                case (2):
                {
                    return true;
                }
                case (3):
                {
                    if (shareEnabled)
                    {
                        // createShareIntent returns null when sharing is off or the page has no
                        // photo path, so nothing is started then.
                        Intent shareIntent = createShareIntent(intendedPagerPosition);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
                }
                default:
                {
                    return super.onContextItemSelected(item);

                }
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Caption state is restored before the adapter is created, because getItem reads
     * captionsVisible when it builds each page. The receiver is registered here and must be
     * unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84041_activity_title);

        if (savedInstanceState != null)
        {
            // Falls back to true when the bundle has no "CaptionState" key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsAllowed;
        }

        imageCache = ImageCache.getInstance(this);

        // Set up the filter from which to listen for WALLPAPER_CHANGED intents.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Register a receiver to listen for these intents
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this is 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null)
            {
                // Defaults to -1 when the extra is missing, which leaves the pager on its first
                // page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1)
            {
                // Jump to the photo index passed in the intent
                pager.setCurrentItem(index, false);
            }
        }

        // onDelayedAdLoad makes the same call into the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Adds items in groups 1 and 3 with item id 0, so onContextItemSelected has to tell them apart
     * by group id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        //Configure context menu
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The XML menu is trimmed to match the feature flags, and the share item is added in code with
     * id R.id.share, which onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsAllowed)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null)
            {
                // SHOW_AS_ACTION_ALWAYS keeps the share icon in the toolbar instead of the
                // overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; if the receiver is left registered after the
        // activity is destroyed, the activity leaks.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case (R.id.captions):
            {
                // Toggle the caption state
                captionsVisible = !captionsVisible;

                // Call updateFragmentAt() for the current page, but make sure that we smoothly
                // animate any caption changes
                int currentPosition = pager.getCurrentItem();
                updateFragmentAt(currentPosition, captionsVisible, true);

                // Active fragments might become outdated, especially those being to the left or to the
                // right of the one being currently displayed. Because of that we will iterate
                // through all of them and apply the new caption state to them, but with no animations.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment cachedFragment = null;
                    // destroyItem clears these references and the garbage collector may clear them
                    // too, so each one is checked for null before use.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null)
                    {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    // The current page was already updated with animation above, so only the other
                    // live pages are updated here, without animation.
                    if (i != currentPosition && fragment != null)
                    {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;
            }
            case (R.id.set_as_wallpaper):
            {
                checkPermissionAndSetWallpaper();

                return true;
            }
            case (R.id.share):
            {
                // Shares whichever page is showing when the item is tapped.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);

                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // Android delivers empty result arrays when the request is interrupted, so the
                // length check comes before reading grantResults[0].
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pager.getCurrentItem());
                }

                return;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            // "CaptionState" is the key read back by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
        // this layout has to provide both views with those types.
        setContentView(R.layout.photo_main);
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Wallpaper changes made while no direct set is pending, including changes from other
            // apps, show no toast; the flag is cleared after the first matching broadcast.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies a PhotoViewerFragment for each photo and keeps weak references to the created fragments.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Make sure item names and item ids are in the same order so we can load titles and image names dynamically.
         */

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * The weak reference is cleared but its map entry stays, so later lookups get a reference
         * whose get() returns null.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
            {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount()
        {
            // The page count is the length of the file array; getItem indexes the title and
            // caption arrays at the same positions, so those arrays must be at least as long.
            return getResources().getStringArray(R.array.Gallery84041_photo_files).length;
        }

        /**
         * Builds the asset path from the fixed folder prefix and the file entry, and gives the
         * fragment the caption state current at creation time. Returns null only if resources or
         * one of the arrays are unavailable.
         */
        @Override
        public Fragment getItem(int position)
        {
            Resources res = getResources();
            if (res != null)
            {
                String[] photoFiles = res.getStringArray(R.array.Gallery84041_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery84041_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery84041_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    return PhotoViewerFragment.newInstance("Gallery84041/gallery_581177_182190_84041" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position)
        {
            // Any earlier reference for this position is cleared and replaced, so fragmentRefs
            // holds at most one reference per position.
            Object fragment = super.instantiateItem(viewGroup, position);
            if (fragment != null)
            {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;

                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                {
                    fragmentRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }

            return fragment;
        }
    }

    private static String buildUniqueFileUri(String path, String fileName, String extension)
    {
        String newFileNameWithExtension = fileName + extension;
        File newFile = new File(path, newFileNameWithExtension);

        int fileCounter = 0;
        while (newFile.exists())
        {
            fileCounter++;
            newFileNameWithExtension = fileName + fileCounter + extension;
            newFile = new File(path, newFileNameWithExtension);
        }

        return "file://" + path + File.separator + newFileNameWithExtension;
    }

    /**
     * Builds an ACTION_SEND intent whose stream is a content URI served by the app's
     * FileAssetProvider with the asset path appended, so no copy is written to storage. The MIME
     * type is always image/jpeg. The result is wrapped in a chooser, or null when sharing is off
     * or the path is empty.
     */
    private Intent createShareIntent(int index)
    {
        Intent imageShareIntent = null;
        if (shareEnabled)
        {
            if (shareEnabled)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String asset = getPhotoPath(index);

                if (asset != "")
                {
                    Uri assetUri = Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + asset);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                }
                else
                {
                    shareIntent = null;
                }

                imageShareIntent = shareIntent;
            }
        }

        if (imageShareIntent != null)
        {
            return Intent.createChooser(imageShareIntent, getString(R.string.share_using));
        }

        return null;
    }

    /**
     * Returns the asset path made of the fixed folder prefix and the array entry, for example
     * prefix + "/sink.jpg". It returns an empty string when the index is outside the array or the
     * entry is empty, and callers test for that empty string.
     */
    private String getPhotoPath(int index)
    {
        String absolutePathToPhoto = "";
        String imagePath = "Gallery84041/gallery_581177_182190_84041";

        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery84041_photo_files);
        if (index >= 0 && index < photoFiles.length)
        {
            if (!"".equals(photoFiles[index]))
            {
                absolutePathToPhoto = imagePath + "/" + photoFiles[index];
            }
        }

        return absolutePathToPhoto;
    }

    /**
     * On API 9 or later, or where attach-data is supported, it saves a copy, resolves a MediaStore
     * URI and offers an attach-data chooser. If the chooser cannot start, it opens the system
     * wallpaper picker or sets the asset directly. Other devices skip the copy and set the asset
     * directly.
     */
    private void setAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) && (wallpaperEnabled))
            {
                String asset = getPhotoPath(index);

                if (asset != "")
                {
                    // wallpaperEnabled is true on this path, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri wallpaperUri = saveImageToGallery(index, wallpaperEnabled);
                    File wallpaperFile = new File(wallpaperUri.getPath());
                    String filePath = wallpaperFile.getAbsolutePath();

                    // Looks for an existing MediaStore row whose DATA column equals the saved
                    // path; the media scanner broadcast may or may not have indexed the file yet.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);

                    Uri mediaStoreUri = null;

                    if (cursor != null && cursor.moveToFirst())
                    {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (wallpaperFile.exists())
                    {
                        // If the scanner has not added the file yet, a row is inserted by hand so
                        // the chooser gets a content URI.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaStoreUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (mediaStoreUri != null)
                    {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(mediaStoreUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // The two grant flags are separate bits, so adding them gives the same
                        // value as OR-ing them; the receiving app gets read and write access to
                        // the URI.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen wallpaper app run in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // If no app handles the chooser, the system wallpaper picker is tried first, and
                            // after that the wallpaper is set directly from the asset.
                            if (WallpaperHelper.hasWallpaperPicker())
                            {
                                WallpaperHelper.openWallpaperPicker(this);
                            }
                            else
                            {
                                try
                                {
                                    if (asset != "")
                                    {
                                        try
                                        {
                                            // Set before setStream so the receiver turns the
                                            // WALLPAPER_CHANGED broadcast into a success toast.
                                            wallpaperPending = true;
                                            InputStream imageStream = getResources().getAssets().open(asset);
                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(imageStream);
                                            }
                                            finally
                                            {
                                                imageStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e2)
                                        {
                                            // Cleared on failure so a later unrelated wallpaper
                                            // change does not show a success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e2)
                                {
                                }
                            }
                        }
                    }
                }
            }
            else if (wallpaperEnabled)
            {
                try
                {
                    // This branch writes no copy to storage and needs no MediaStore row; the asset
                    // is streamed straight to WallpaperManager.
                    String asset = getPhotoPath(index);
                    if (asset != "")
                    {
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(asset);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        }
                        finally
                        {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                }
                catch (IOException e2)
                {
                    // Same reset as in the fallback above: no pending flag is left behind after a
                    // failed set.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
