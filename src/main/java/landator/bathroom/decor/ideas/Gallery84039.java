/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open a photo,
 * share it, or set it as wallpaper. onCreate sizes the grid from the screen and attaches
 * PhotoGridAdapter, whose view holders send taps to onPhotoClick and build a long-press menu whose
 * choice arrives in onContextItemSelected. Setting a wallpaper may first ask for storage
 * permission and resume in onRequestPermissionsResult using selectedItemId; setAsWallpaper then
 * either streams the asset into WallpaperManager or copies it into shared Pictures and offers it
 * to another app. wallpaperChangePending is shared with WallpaperChangeReceiver, so the success
 * toast appears only after a change this screen started.
 */
package landator.bathroom.decor.ideas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery84039 extends AndromoActivity implements PhotoClickListener {

    // Check to see if the device has any restrictions which prevent this app from using extra features

    private static boolean canShare = false;
    /**
     * Both flags are static and set once when the class loads; PhotoViewHolder reads them too, to
     * decide which context menu entries exist.
     */
    private static boolean canSetWallpaper = false;

    static {
        canShare = true;
        // canShare is always true here, while canSetWallpaper is true only when DeviceCheck
        // reports no restriction.
        final boolean isDeviceApproved = !DeviceCheck.isRestricted();
        if (!isDeviceApproved) {
            canSetWallpaper = false;
        } else {
            canSetWallpaper = true;
        }
    }

    /**
     * Shared by all instances; only isParentReachable uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper;

    static {
        navigationHelper = new AndromoActivity.NavigationHelper();
    }

    PhotoGridAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before asking for storage permission; the rationale dialog's button callback reads
     * this field, and onRequestPermissionsResult acts on code 2.
     */
    int requestCode;

    int themeColor;

    /**
     * Adapter position taken from the chosen context menu item, kept so the permission result can
     * resume with the same photo.
     */
    private int selectedItemId;
    private int selectedIndex;

    /**
     * True from just before a wallpaper is written until the change broadcast or a failure resets
     * it.
     */
    private boolean wallpaperChangePending;

    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Thumbnail edge in pixels, computed in onCreate and handed to the adapter.
     */
    private int columnWidth;

    private int columnCount;
    /**
     * 1 selects a grid; 0 or any other value selects a vertical list.
     */
    private int layoutType;

    public Gallery84039() {
        super();
        // -1 marks the theme color as not resolved yet, so onCreate fetches it from ThemeHelper.
        this.themeColor = -1;
        this.columnWidth = 0;
        this.columnCount = 0;
        this.layoutType = 1;
        this.selectedIndex = -1;
        this.wallpaperChangePending = false;
        // Registered in onCreate and unregistered in onDestroy, so it only lives as long as this
        // activity.
        this.wallpaperReceiver = new WallpaperChangeReceiver();
    }

    private Uri copyPhotoToGallery(final int position, final boolean asWallpaper) {
        final String photoAssetPath = this.getPhotoAssetPath(position);
        Uri uri = null;
        File file = null;

        if (photoAssetPath != "") {

                uri = Uri.parse(photoAssetPath);
                if (uri != null) {
                    final String lastPathSegment = uri.getLastPathSegment();
                    String extension;
                    // Takes everything from the last dot, including the dot, so "tile.jpg" gives
                    // ".jpg".
                    final String sourceExtension = extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    String baseName;
                    // A wallpaper copy is always named "wallpaper" plus a counter, which keeps
                    // repeated wallpaper picks from overwriting earlier copies.
                    if (asWallpaper) {
                        if (lastPathSegment == null || "".equals(lastPathSegment)) {
                            baseName = "wallpaper";
                            extension = ".jpg";
                        } else {
                            baseName = "wallpaper";
                            extension = sourceExtension;
                        }
                    } else if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        baseName = lastPathSegment;
                        extension = sourceExtension;
                    } else {
                        baseName = "image";
                        extension = ".jpg";
                    }

                        File photoDirectory;
                        // From API 8 the platform supplies the public Pictures directory; older
                        // versions build the same path by hand under the external storage root.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor Ideas");
                        } else {
                            photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");
                        }

                        // The folder is created on first use, together with any missing parents.
                        if (!photoDirectory.exists()) {
                            photoDirectory.mkdirs();
                        }

                        final String absolutePath = photoDirectory.getAbsolutePath();
                        String fileUrl = null;
                        if (absolutePath != null) {
                            fileUrl = uniqueFileUrl(absolutePath, baseName, extension);
                        }

                        if (fileUrl != null) {
                            uri = Uri.parse(fileUrl);
                            if (uri != null) {
                                file = new File(uri.getPath());
                            }
                        } else {
                            uri = null;
                        }

                        if (file != null) {
                            try {
                                // Opens the asset through a file descriptor and streams it into
                                // the new file; copyAssetToFile closes both streams.
                                copyAssetToFile(this.getResources().getAssets().openFd(photoAssetPath), file);
                                // Asks the media scanner to index the new file, so it shows up in
                                // galleries and in the MediaStore lookup done by setAsWallpaper.
                                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                // Removes the incomplete copy so a broken image is not left in
                                // Pictures.
                                file.delete();
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                }
                else{
                    return null;
                }
        }else{
            return null;
        }

        return uri;
    }

    // Appends a counter to the name until it no longer clashes with an existing file
    private static String uniqueFileUrl(final String dirPath, final String baseName, final String extension) {
        // Tries the bare name first, then inserts 1, 2, and so on before the extension: if
        // wallpaper.jpg and wallpaper1.jpg both exist, the result names wallpaper2.jpg.
        String fileName = baseName + extension;
        int counter = 0;
        File file = new File(dirPath, fileName);
        while (file.exists()) {
            fileName = baseName + ++counter + extension;
            file = new File(dirPath, fileName);
        }

        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Both streams are closed in finally,
     * input first, and any IOException is printed and rethrown so the caller can delete the file;
     * an error while closing replaces an error from the loop.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * The position must index the same photo in Gallery84039_photo_files as in the thumbnail array
     * the adapter uses. The two arrays have to stay in the same order.
     */
    private String getPhotoAssetPath(final int position) {
        // Reads the array again on each call; a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84039_photo_files);
        if (!"".equals(photoFiles[position])) {

        // Prefixes the gallery's asset folder; an empty entry yields "" instead, which every
        // caller checks for.
        return "Gallery84039/gallery_581177_182190_84039/" + photoFiles[position];

        }
        return "";
    }

    /**
     * Sets the photo at position as wallpaper. Before API 9, when WallpaperHelper is unsupported,
     * the asset is written straight into WallpaperManager. Otherwise it offers the photo to other apps through
     * ATTACH_DATA.
     */
    private void setAsWallpaper(final int position) {
        // Returns without feedback when the device does not allow wallpapers.
        if (!Gallery84039.canSetWallpaper) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
            final String photoAssetPath = this.getPhotoAssetPath(position);
            if (photoAssetPath == "") {
                return;
            }
            try {
                // Set before setStream so that the change broadcast, whenever it arrives, is
                // recognized as this screen's.
                this.wallpaperChangePending = true;
                final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(stream);
                } finally {
                    stream.close();
                }
                this.getActivityTitleForAnalytics();
            } catch (IOException ex) {
                // Cleared on failure so that a later wallpaper change made elsewhere does not show
                // the success toast.
                this.wallpaperChangePending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

            return;
        }

        if (canSetWallpaper) {

            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // canSetWallpaper is true at this point, so the copy is named as a wallpaper file.
                Uri fileUri = this.copyPhotoToGallery(position, canSetWallpaper);
                File file = new File(fileUri.getPath());
                String filePath = file.getAbsolutePath();

                ContentResolver resolver = this.getContentResolver();
                // Looks for a MediaStore row whose DATA column equals the copied file's path,
                // which exists once the scanner has indexed the file.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                Uri contentUri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    // Builds the content Uri from the row id, e.g. id 42 gives
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else if (file.exists()) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    // The type is also passed as a plain extra for receivers that read a
                    // "mimeType" key instead of the intent type.
                    intent.putExtra("mimeType", "image/*");
                    // Grants the receiving app read and write permission on contentUri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String chooserTitle = this.getString(R.string.set_as_chooser_title);
                    Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                    // NEW_TASK lets the chosen app start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    this.getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // With no app to take the image, the system wallpaper picker is opened
                        // when WallpaperHelper reports one exists.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.openWallpaperPicker(this);
                            return;
                        }
                        // No app can take the image, so set it directly
                        try {

                        // Last fallback, same as the pre-Gingerbread branch: the asset is written
                        // straight into WallpaperManager.
                        if (photoAssetPath == "") {
                            return;
                        }

                            try {
                                this.wallpaperChangePending = true;
                                final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                } finally {
                                    stream.close();
                                }
                                this.getActivityTitleForAnalytics();
                            } catch (IOException ioException) {
                                this.wallpaperChangePending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }catch (NullPointerException ex2){

                        }
                    }

                }
            }
        }
    }

    /**
     * itemId is an adapter position. Returns null when sharing is off or the position has no file,
     * and callers skip starting an activity in that case.
     */
    private Intent getShareIntent(final int itemId) {
        if (!Gallery84039.canShare) {
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The type is fixed at JPEG whatever the asset's extension.
        intent.setType("image/jpeg");
        final String photoAssetPath = this.getPhotoAssetPath(itemId);
        if (photoAssetPath == "") {
            return null;
        }
        // The photo is served from the assets through the app's content provider
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + photoAssetPath));
        // Wraps the send intent in a chooser so the user picks the receiving app each time.
        return Intent.createChooser(intent, this.getString(R.string.share_using));
    }

    @Override
    public final void onPhotoClick(final int indexPosition) {
        try {
            // The detail screen is looked up by name; if the class is absent, the tap is ignored.
            final Class<?> contentClass = Class.forName("landator.bathroom.decor.ideas.Gallery84039_Content");
            final Intent intent = new Intent(this, contentClass);
            // FLAG_ACTIVITY_CLEAR_TOP: an existing detail screen in the back stack is
            // brought forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under the "index_position"
            // key.
            intent.putExtra("index_position", indexPosition);
            Navigator.navigate(this, intent);
        } catch (ClassNotFoundException ex) {
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Reported title is the same string used for the toolbar in onCreate.
        return this.getString(R.string.Gallery84039_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent screens come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is decided by the shared helper with the "material" key.
        return Gallery84039.navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the photo's adapter position and the group id the action: 1 for
     * wallpaper and 3 for share, as added in onCreateContextMenu. Group 2 is consumed without
     * action, and an id of -1 or any other group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 2: {
                    return true;
                }
                case 1: {
                    if (Gallery84039.canSetWallpaper) {
                        // Records the pending action and photo before any permission prompt, since
                        // the answer arrives later in onRequestPermissionsResult.
                        this.requestCode = 2;
                        this.selectedItemId = itemId;
                        // Writing to shared Pictures needs this
                        // permission before copyPhotoToGallery runs.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the user has refused once before, an explanation dialog is
                            // shown first, and the request only goes out from its OK button.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                final String message = this.getString(R.string.file_save_permission_request);
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            default:
                                                break;
                                            // Any button but the positive one leaves
                                            // the permission unrequested.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84039.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
                                                break;
                                        }
                                    }
                                } ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            default:
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84039.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
                                                break;
                                        }
                                    }
                                } ).create().show();
                                return true;
                            }
                            // First request, or the user chose not to be asked again; the result
                            // comes back with code 2.
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
                            return true;
                        }
                        // Permission is already held, so the wallpaper is set at once.
                        this.setAsWallpaper(this.selectedItemId);
                        return true;
                    }
                    return true;
                }
                case 3: {
                    if (Gallery84039.canShare) {
                        final Intent shareIntent = this.getShareIntent(itemId);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                        return true;
                    }
                    return true;
                }
            }
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Listens for system wallpaper changes for the whole life of the activity, to confirm
        // changes this screen starts.
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        if (this.themeColor == -1) {
            this.themeColor = ThemeHelper.getThemeColor(this);
        }

        this.setToolbarTitle(R.string.Gallery84039_activity_title);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The column edge starts as a third of the shorter screen side, and the count is
            // rounded up so the columns fill the width. For a 1080x1920 screen: min(360, 640) =
            // 360, 1080 / 360 = 3 exactly, width 360. For 1000x2000: min(333, 666) = 333, 1000 /
            // 333 = 3 but 3.003 > 3 gives 4 columns, width 1000 / 4 = 250.
            this.columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.columnWidth;
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.columnWidth) {
                ++this.columnCount;
            }

            this.columnWidth = defaultDisplay.getWidth() / this.columnCount;
            // Item size never depends on content, so the view can skip remeasuring itself on data
            // changes.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            // The computed column width becomes the square thumbnail size, and this activity
            // receives taps.
            this.adapter = new PhotoGridAdapter(this, this.columnWidth, this);
            if (this.layoutType == 1) {
                // Spacing is added only for the grid layout.
                this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }

        final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Fills the contentAdLayout container through AdLoader; onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, linearLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, linearLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            case 2: {
                // If permission is refused or the result is empty, nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the photo stored before the permission request.
                    this.setAsWallpaper(this.selectedItemId);
                }
            }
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
        // Layout must contain the recycler and contentAdLayout views that onCreate looks up.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of Gallery84039_photo_index_files, loaded through the
     * shared ImageCache. Positions it reports are also used to index the full-size photo array in
     * the activity.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter
    {
        String[] photoFiles;
        int photoArrayId;
        private ImageCache imageLoader;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener clickListener;
        Resources resources;

        public PhotoGridAdapter(final Context context,final int thumbnailSize,final PhotoClickListener clickListener) {
            super();
            this.photoArrayId = R.array.Gallery84039_photo_index_files;
            this.imageLoader = null;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            // Read once at construction, so the item count stays fixed for the adapter's life.
            this.photoFiles = this.resources.getStringArray(this.photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            // A row without a thumbnail view is left blank.
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }


            // Thumbnails use the same asset folder as the full-size photos.
            String path = "Gallery84039/gallery_581177_182190_84039/"+ this.photoFiles[position];
                final ImageLoadCallback callback = new ImageLoadCallback(photoViewHolder.thumbnail, path);
                // The path is stored as the view's tag before the load; if the cache returns a
                // drawable at once, it is shown directly and the tag is cleared.
                photoViewHolder.thumbnail.setTag(path);
                final BitmapDrawable drawable = this.imageLoader.load(path, callback);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each row inflates index_grid_entry, and PhotoViewHolder sizes its thumbnail.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        /**
         * Wires each row's tap to the PhotoClickListener and its long press to a context menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail;
            private PhotoClickListener listener;

            public PhotoViewHolder(final View itemView, final int thumbnailSize, final PhotoClickListener listener) {
                super(itemView);
                this.thumbnail = null;
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its entries would be
                // shown.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square of thumbnailSize pixels whatever the layout file says.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                    // being updated, and that value is passed on as is.
                    final int adapterPosition = this.getAdapterPosition();
                    this.listener.onPhotoClick(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The group id selects the action in onContextItemSelected, and the item id
                    // carries the photo's position.
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED for every wallpaper change, including ones made by other
     * apps.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Shows the toast only for a change this screen started, then clears the flag so later
            // outside changes stay silent.
            if (Gallery84039.this.wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84039.this.wallpaperChangePending = false;
            }
        }
    }
}
