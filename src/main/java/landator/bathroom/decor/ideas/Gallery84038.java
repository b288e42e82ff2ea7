/*
 * Shows bundled photo assets as a grid of square thumbnails, opens a detail screen for a tapped
 * photo, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * columns and builds a PhotoAdapter, whose holders send taps back to onPhotoClick and put the
 * action in each menu item's group id and the adapter position in its item id.
 * onContextItemSelected reads both, checks the storage permission and keeps the position in
 * pendingItemId until onRequestPermissionsResult can resume. setAsWallpaper copies the asset into
 * the public Pictures folder, gets a MediaStore Uri for the copy and offers an attach chooser,
 * falling back to a wallpaper picker or a direct stream. The wallpaperPending flag is shared with
 * WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Activity displaying an index of photos from Gallery84038
public class Gallery84038 extends AndromoActivity implements PhotoClickListener {

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter photoAdapter;
    /**
     * Set to 2 just before a wallpaper permission request so the rationale dialog's listener asks
     * with the same code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * -1 means no theme color has been read yet; onCreate fills it in only while it still holds
     * this value.
     */
    int themeColor = -1;
    /**
     * Adapter position of the photo waiting on the storage permission prompt, read again when the
     * grant arrives.
     */
    private int pendingItemId;
    private int pendingIndex = -1;
    /**
     * Set to true just before the wallpaper is written directly from an asset stream, and cleared
     * on failure or by WallpaperReceiver once the change broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * Static because the static nested ThumbnailHolder reads it to decide which menu entries to
     * build.
     */
    private static boolean shareEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Computed once when the class loads, so it stays the same for every instance in the process.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    private static NavigationHelper parentChecker = new NavigationHelper();
    /**
     * Both are computed in onCreate from the display size; columnWidth also becomes the thumbnail
     * edge length.
     */
    private int columnWidth = 0, columnCount = 0;
    private int layoutType = 1; // Use 0 for a linear layout, 1 for a grid

    /**
     * Binds each name in the thumbnail index array to a square ImageView, taking drawables from
     * the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

        /**
         * Every thumbnail gets square layout params of photoSize on both sides. The context menu
         * listener is only attached when at least one menu action is enabled, so otherwise a long
         * press shows nothing.
         */
        public ThumbnailHolder(View itemView, int photoSize, PhotoClickListener listener) {
            super(itemView);
            clickListener = listener;
            itemView.setOnClickListener(this);
            if (wallpaperEnabled || shareEnabled) {
                itemView.setOnCreateContextMenuListener(this);
            }
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
            }
        }

        /**
         * Passes getAdapterPosition unchanged, so a holder with no bound position reports
         * RecyclerView.NO_POSITION (-1).
         */
        @Override
        public final void onClick(View v) {
            if (clickListener != null) {
                int adapterPositionIndex = getAdapterPosition();
                clickListener.onPhotoClick(adapterPositionIndex);
            }
        }

        /**
         * The group id encodes the action (1 wallpaper, 3 share) and the item id carries the
         * adapter position; onContextItemSelected decodes both, and a -1 position reaches its
         * early return.
         */
        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int adapterPositionIndex = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperEnabled) {
                menu.add(1, adapterPositionIndex, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
                menu.add(3, adapterPositionIndex, 0, R.string.photo_context_menu_share);
            }
        }
        }

        private final LayoutInflater inflater;
        private int thumbSize;
        private PhotoClickListener clickListener;
        Resources resources;
        /**
         * Thumbnail file names; getPhotoPath reads a separate full-size array at the same
         * position, so the two arrays must match in order and length.
         */
        int photoIndexRes = R.array.Gallery84038_photo_index_files;
        String[] photoFiles;
        private ImageCache imageCache = null;

        /**
         * The name array is read once here, and getItemCount returns its length.
         */
        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexRes);
            thumbSize = size;
            clickListener = listener;
        }

        @Override
        public final PhotoAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }

        /**
         * The asset path is the fixed gallery folder plus the indexed name, e.g. entry "x.jpg"
         * gives "Gallery84038/gallery_581177_182190_84038/x.jpg". The path goes into the view's
         * tag before the cache lookup. On a cache hit the drawable is set at once and the tag is
         * cleared; on a miss the callback is left to fill the view.
         */
        @Override
        public final void onBindViewHolder(final PhotoAdapter.ThumbnailHolder photoHolder, final int index) {
            if (photoHolder != null && photoHolder.thumbnail != null) {
                final String resourcePath = "Gallery84038/gallery_581177_182190_84038/" + photoFiles[index];
                final ImageLoadCallback callback = new ImageLoadCallback(photoHolder.thumbnail, resourcePath);
                photoHolder.thumbnail.setTag(resourcePath);
                BitmapDrawable cached = imageCache.load(resourcePath, callback);
                if (cached != null) {
                    photoHolder.thumbnail.setImageDrawable(cached);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84038_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Get parent activity classes from an XML array
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability of the parent screen is delegated to the static NavigationHelper with the
     * "material" argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
        // Get the selected menu item and index position
        int newIndex = item.getItemId(), position;
        // An item id of -1 means the holder had no adapter position, so the selection goes to the
        // superclass instead of acting on a photo.
        if (newIndex == -1) {
            return super.onContextItemSelected(item);
        } else {
            // The group id set in onCreateContextMenu selects the action.
            position = item.getGroupId();
            switch (position) {
                case 1: // Set wallpaper
                    if (wallpaperEnabled) {
                        newIndex = item.getItemId();
                        // Request code and position are saved before checking the permission so an
                        // asynchronous grant can resume the same photo.
                        permissionRequestCode = 2;
                        pendingItemId = newIndex;
                        // Without the permission, the method either shows a rationale dialog or
                        // asks directly, then returns true; the wallpaper is set later from
                        // onRequestPermissionsResult.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String request = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button sends the request; cancelling
                                        // leaves the photo unset.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Ask for the WRITE_EXTERNAL_STORAGE permission
                                                ActivityCompat.requestPermissions(Gallery84038.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;

                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(request).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener).create().show();

                            } else {
                                // Otherwise, ask for permission without offering rationale
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                            return true;
                        } else {
                            // The permission is already held, so the wallpaper is set at once.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // The holder never adds group 2, and this case consumes such an item without any
                // action.
                case 2:
                    break;
                case 3: // Share
                    if (shareEnabled) {
                        position = item.getItemId();
                        Intent shareIntent = null;
                        if (shareEnabled) { // Default share option
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            newIndex = position;
                            String resourcePath = getPhotoPath(newIndex);
                            // An empty path means the full-size array has no file at that
                            // position, so no share intent is sent.
                            if (resourcePath != "") {
                                // The stream Uri is the asset path appended to the app's
                                // file-asset content provider authority, and a chooser wraps the
                                // send intent.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + resourcePath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);

                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Leaving the switch reports the item as handled, even when the action flag was off.
            return true;
        }
    }

    private Uri buildImageUri(int index, boolean isWallpaper) {
        Uri fileUri = null;
        final String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                File destFile = null;
                // The extension keeps its dot and comes from the last dot, so "x.jpg" gives
                // ".jpg".
                String fileName = assetUri.getLastPathSegment(), fileExt = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies swap the base name for "wallpaper" and keep the extension, so
                // "x.png" is saved as wallpaper.png, wallpaper1.png and so on.
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                final File targetFolder;
                // FROYO is API level 8, the first level where getExternalStoragePublicDirectory
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    targetFolder = new File(picturesDir, File.separator + "Bathroom Decor Ideas");
                } else {
                    // If the SDK version is lower than 8, we can't use the Environment method
                    targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");
                }
                if (!targetFolder.exists()) {
                    // mkdirs also creates any missing parent folders.
                    targetFolder.mkdirs(); // Create the directories
                }
                String targetPath = targetFolder.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUri(targetFolder.getAbsolutePath(), fileName, fileExt);
                }
                if (targetPath != null) {
                    fileUri = Uri.parse(targetPath);

                    if (fileUri != null) {
                        destFile = new File(fileUri.getPath());
                    }
                }
                if (destFile != null) {
                    // Copy the full-size image to the destination
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), destFile);
                        // Update the Media Gallery
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

                    } catch (IOException e) {
                        e.printStackTrace(); // Save failed
                        // A partial copy is removed so the folder holds no truncated image.
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    private static String uniqueFileUri(String dir, String baseName, String ext) {
        // Attempt to build a unique filename
        int duplicateCount = 0;
        String fileName = baseName + ext;
        File testFile = new File(dir, fileName);
        while (testFile.exists()) {
            duplicateCount++;
            fileName = baseName + duplicateCount + ext;
            testFile = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Copies in 8192-byte chunks and closes both streams in finally. Any IOException is printed
     * and rethrown so buildImageUri can delete the file and show the failure toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor srcAsset, File destFile) throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(srcAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 at end of stream, and only readBytes are written, so the last short
            // chunk is copied without padding.
            for (int readBytes; (readBytes = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, readBytes);
            }

        } catch (IOException e) {
            // Failed to save
            e.printStackTrace();
            throw e;

        } finally {
            // Close the streams
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Positions index the full-size file array, so a position outside it, such as -1, throws. An
     * empty entry yields an empty string, which every caller checks before acting.
     */
    private String getPhotoPath(int position) {
        // Get the asset path for the photo based on its index within the photo list
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery84038_photo_files);
        if (!"".equals(photoFiles[position])) {
            return "Gallery84038/gallery_581177_182190_84038/" + photoFiles[position];
        } else {
            return "";
        }
    }

    /**
     * Sets the wallpaper either straight from the asset stream or by copying the photo out and
     * offering an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // GINGERBREAD is API level 9; older devices that also lack attach-data support take
            // the direct stream path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
                // Older devices set the wallpaper straight from the asset stream
                final String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast which follows produces the success toast.
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false; // Reset flag
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here stops the direct path from also running the chooser path below.
                return;
            }
            if (wallpaperEnabled) {
                final String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true at this point, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri fileUri = buildImageUri(position, wallpaperEnabled);
                    File fileRef = new File(fileUri.getPath());
                    final String filePath = fileRef.getAbsolutePath();
                    final String[] projection = new String[]{BaseColumns._ID};
                    final String imageQuery = MediaStore.Images.Media.DATA + "=? ";
                    final Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, imageQuery,
                            new String[]{filePath}, null);

                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        // When a row matches, the Uri is the external images content Uri with that
                        // row's _ID appended.
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(BaseColumns._ID));
                        // Attempt to match the file name, get the URI
                        fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // When no row matches but the file exists, a new MediaStore row is
                        // inserted for the path, and its Uri is used.
                        if (fileRef.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // Otherwise there is no media entry for the file; the wallpaper can't be set
                            fileUri = null;
                        }
                    }
                    // The cursor is closed whether or not a row matched.
                    if (imageCursor != null) {
                        imageCursor.close();
                    }
                    if (fileUri != null) {
                        // Send an attach intent, list available apps to choose from
                        Intent photoSet = new Intent(Intent.ACTION_ATTACH_DATA);
                        photoSet.setDataAndType(fileUri, "image/*");
                        photoSet.putExtra("mimeType", "image/*");
                        // The grant flags let the app chosen in the chooser open the content Uri.
                        photoSet.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        photoSet = Intent.createChooser(photoSet, getString(R.string.set_as_chooser_title));
                        // FLAG_ACTIVITY_NEW_TASK starts the chooser in a task of its own.
                        photoSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(photoSet);

                        } catch (ActivityNotFoundException e) {
                            // No app handles ATTACH_DATA, use a fallback method as a backup
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);

                            } else {
                                try {
                                    // Fallback not available, set the wallpaper from the asset stream
                                    if (photoPath != "") {

                                        try {
                                            // As on the older-device path, the flag is raised
                                            // before writing so the receiver can confirm success.
                                            wallpaperPending = true;
                                            InputStream imageStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }
                                            getActivityTitleForAnalytics();

                                        } catch (IOException ie) {
                                            wallpaperPending = false; // Reset flag
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ne) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The detail activity is loaded by name and gets the tapped position in "index_position".
     * CLEAR_TOP reuses an existing instance in the task, and if the class cannot be loaded the tap
     * does nothing.
     */
    @Override
    public final void onPhotoClick(int position) {
        // A photo in the index was clicked, launch the content activity at that position
        try {
            Class<?> photoClass = Class.forName("landator.bathroom.decor.ideas.Gallery84038_Content");
            Intent contentIntent = new Intent(this, photoClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            Navigator.navigate(Gallery84038.this, contentIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery84038_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Column width starts as a third of the shorter display side, and the count is rounded
            // up to fill the width. On a 1080x1920 display this gives min(360, 640) = 360, with
            // 1080/360 = 3 columns of width 360. On a 1920x1080 display 1920/360 = 5 is below
            // 5.33, so there are 6 columns of 1920/6 = 320.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            final int screenWidth = display.getWidth();
            columnCount = screenWidth / columnWidth;
            // Round the column count up so the thumbnails fill the screen width
            if (columnCount < (double) screenWidth / columnWidth) {
                columnCount++;
            }
            columnWidth = display.getWidth() / columnCount;
            // setHasFixedSize lets the RecyclerView skip a relayout of itself when the adapter
            // contents change.
            recyclerView.setHasFixedSize(true);
            // layoutType 1 builds a grid with columnCount columns; any other value builds a
            // single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Thumbnails are columnWidth on each side in both layouts.
            photoAdapter = new PhotoAdapter(this, columnWidth, this);
            switch (layoutType) {
                default:
                    break;
                case 1:
                    // Spacing between items is added only for the grid layout.
                    recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
                    break;
            }
            recyclerView.setAdapter(photoAdapter);
        }
        // The ad is loaded into the content ad container; onDelayedAdLoad repeats the call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. A grant resumes the wallpaper for pendingItemId, and a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check for the permission request code
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, set the wallpaper
                setAsWallpaper(pendingItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The photo_index_main layout provides the recycler and contentAdLayout views that
        // onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // A toast appears only after the flag was raised by a direct stream write; a change
            // that arrives while the flag is down produces no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
