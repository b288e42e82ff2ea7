/*
 * Shows the photos bundled in this app's assets as a grid of square thumbnails and lets the user
 * open one, set it as the wallpaper or share it. PhotoAdapter and PhotoHolder build the grid and a
 * long-press menu whose group id picks the action and whose item id carries the photo's position,
 * and onContextItemSelected dispatches on both. The wallpaper route first checks the storage-write
 * permission and saves the position in selectedPosition, so onRequestPermissionsResult can resume
 * with the same photo. setAsWallpaper copies the asset into the public Pictures folder, finds or
 * creates its MediaStore row and offers it to a "set as" chooser, or falls back to setting the
 * wallpaper straight from the asset. The wallpaperPending flag is shared with WallpaperReceiver,
 * which is registered in onCreate and unregistered in onDestroy, so only wallpaper changes started
 * here show a success toast.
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
import java.io.OutputStream;

@SuppressWarnings("FieldCanBeLocal")
public class Gallery84037 extends AndromoActivity implements PhotoClickListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both sides
     * must use the same value.
     */
    private static final int WRITE_STORAGE_REQUEST_CODE = 2;

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means no colour has been resolved yet; onCreate fills it from ThemeHelper only in that
     * case.
     */
    int themeColor = -1;

    /**
     * Static, so every instance of this activity shares one helper; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper helper = new NavigationHelper();
    /**
     * Computed once when the class loads; it gates both the wallpaper menu entry and
     * setAsWallpaper.
     */
    private static boolean canSetWallpaper = !DeviceCheck.isRestricted();
    private static boolean canShare = true;
    /**
     * Photo position saved before a permission request, so the result callback can set the same
     * photo as wallpaper.
     */
    private int selectedPosition;
    private int lastIndex = -1;
    /**
     * Read by the rationale dialog's listener when it asks for the permission.
     */
    int permissionRequestCode;

    /**
     * Set just before a direct setStream call and cleared on failure or by WallpaperReceiver, so
     * the success toast belongs to a change this activity started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both values are computed in onCreate from the display size and then passed to PhotoAdapter.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;//0 list 1 grid

    //save the image in the pictures folder
    @SuppressWarnings("deprecation")
    private Uri saveToPictures(int index, boolean isWallpaper) {
        String photoPath = photoPath(index);
        if (photoPath != "") {
            File destFile;
            Uri srcUri = Uri.parse(photoPath);
            Uri destUri = null;
            String imageName;
            String imageExtension;
            if (srcUri != null) {
                imageName = srcUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "tub.png" gives ".png"; for a wallpaper the
                // base name becomes "wallpaper", so the copy is saved as "wallpaper.png", then
                // "wallpaper1.png" and so on.
                imageExtension = imageName.substring(imageName.lastIndexOf("."));
                if (isWallpaper) {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "wallpaper";
                        imageExtension = ".jpg";
                    } else {
                        imageExtension = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                    }
                } else {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "image";
                        imageExtension = ".jpg";
                    }

                }
            } else {
                return null;
            }
            File root = null;
            String bathroomDecorIdeas = File.separator + "Bathroom Decor Ideas";
            // From Froyo on, the public Pictures directory comes from the platform; older builds
            // assemble the same path under external storage by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), bathroomDecorIdeas);
            } else {
                root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + bathroomDecorIdeas);
            }
            // Creates the subfolder and any missing parents on the first save.
            if (!root.exists())
                root.mkdirs();

            String uniqueDestFileUrl = root.getAbsolutePath();
            if (uniqueDestFileUrl != null) {
                // Picks a name that does not collide with an existing file in the folder, so
                // earlier copies are never overwritten.
                uniqueDestFileUrl = uniqueFileUrl(uniqueDestFileUrl, imageName, imageExtension);
            }

            if (uniqueDestFileUrl != null) {
                destUri = Uri.parse(uniqueDestFileUrl);
                if (destUri != null) {
                    destFile = new File(destUri.getPath());
                } else {
                    return destUri;
                }
            } else {
                return destUri;
            }

            if (destFile != null) {
                try {
                    // openFd throws an IOException when the asset can't be opened as a descriptor;
                    // the catch below handles that like any failed copy.
                    AssetFileDescriptor src = getResources().getAssets().openFd(photoPath);
                    copyStream(src, destFile);
                    // Asks the media scanner to index the new file so gallery apps can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes the partly written copy so a broken image is not left in the
                    // Pictures folder.
                    destFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

            // The URI is returned even when the copy threw, after the partial file is deleted, so
            // the file it names may not exist. setAsWallpaper checks file.exists() before
            // inserting a MediaStore row.
            return destUri;
        } else {
            return null;
        }
    }

    //take a unique filename, if already exist, this appends a number behind the file
    private static String uniqueFileUrl(String pathParent, String fileName, String extension) {
        String name = fileName + extension;
        File uniqueFile = new File(pathParent, name);
        int suffix = 0;
        while (uniqueFile.exists()) {
            suffix += 1;
            name = fileName + suffix + extension;
            uniqueFile = new File(pathParent, name);
        }
        return "file://" + pathParent + File.separator + name;
    }

    /**
     * Copies the asset into dest in 8 KB chunks; any IOException is printed and rethrown, so
     * saveToPictures can delete the file and show its toast.
     */
    private static void copyStream(AssetFileDescriptor src, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(src.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally, whether the copy finished or threw.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // get the access path of the pictures in asset folder
    private String photoPath(int index) {
        // Maps a position to the asset path of its full-size photo, or "" when that entry is
        // empty; callers test for "" before using it, and the index must lie within the array.
        String photo = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84037_photo_files);
        if (!"".equals(photoFiles[index]))
            photo = "Gallery84037/gallery_581177_182190_84037/" + photoFiles[index];
        return photo;
    }

    /**
     * Sets the photo at index as the wallpaper; it returns at once when wallpapers are disabled.
     */
    private void setAsWallpaper(int index) {
        if (!canSetWallpaper)
            return;

        String photo;
        // On Gingerbread and later, or where attach-data is supported, the photo is copied to
        // storage and handed to another app through a content Uri.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsAttachData()) {
            if (!canSetWallpaper)
                return;

            photo = photoPath(index);
            if (photo != "") {
                // canSetWallpaper is always true at this point, so the copy is saved under the
                // "wallpaper" name.
                Uri photoUri = saveToPictures(index, canSetWallpaper);
                File file = new File(photoUri.getPath());
                String imagePath = file.getAbsolutePath();
                Uri uri = null;

                // Looks for an existing MediaStore row whose DATA column equals the copy's path,
                // so repeated saves reuse one row instead of adding another.
                Cursor cursor = getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {
                                        MediaStore.Images.Media._ID
                                },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] {
                                        imagePath
                                }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    // Builds the row's content Uri from its id, e.g. id 42 gives the images
                    // content Uri with "/42" appended.
                    uri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                    uri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null)
                    cursor.close();

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the app chosen in the chooser open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String chooserTitle = getString(R.string.set_as_chooser_title);
                    Intent destIntent = Intent.createChooser(intent, chooserTitle);
                    destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(destIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can take the chooser, the system wallpaper picker is
                        // tried; without one, the asset is written straight to WallpaperManager.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.openWallpaperPicker(this);
                        } else {
                            // no chooser available, set the wallpaper directly
                            try {
                                if (photo != "") {
                                    try {
                                        // The flag is raised before setStream, so the
                                        // wallpaper-changed broadcast that follows finds it set;
                                        // it is lowered again if the stream can't be read.
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photo);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                // ignored
                            }
                        }
                    }
                }
            }
        } else {
            // Older platforms without attach-data skip the copy and the chooser and set the
            // wallpaper directly from the asset stream.
            photo = photoPath(index);
            if (photo != "") {
                try {
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photo);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        // Closes the asset stream whether or not setStream throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84037_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared NavigationHelper with the "material" key.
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
        // The item id is the adapter position that PhotoHolder put into the menu; -1 is
        // RecyclerView's no-position value and is handed to the base class.
        int imageIndex = item.getItemId();
        if (imageIndex == -1)
            return super.onContextItemSelected(item);

        Intent shareLinkIntent = null;
        switch (item.getGroupId()) {
            case PhotoAdapter.PhotoHolder.GROUP_WALLPAPER:
                if (canSetWallpaper) {
                    // Code and position are stored first, because the dialog listener and
                    // onRequestPermissionsResult read them after this method has returned.
                    permissionRequestCode = WRITE_STORAGE_REQUEST_CODE;
                    selectedPosition = imageIndex;
                    int storagePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // Without permission it explains first when the system says a rationale is
                    // due, otherwise it asks directly; either way it leaves without setting the
                    // wallpaper and onRequestPermissionsResult continues from there.
                    if (storagePerm != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String requestMessage = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK and Cancel share this listener; only OK goes on to
                                    // request the permission, and Cancel just closes the dialog.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery84037.this, new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(requestMessage)
                                    .setPositiveButton(android.R.string.ok, rationaleListener)
                                    .setNegativeButton(android.R.string.cancel, rationaleListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
                        }
                        break;
                    } else {
                        // Permission is already held, so the wallpaper is set immediately.
                        setAsWallpaper(imageIndex);
                    }
                }
                break;
            case 2:
                break;
            case PhotoAdapter.PhotoHolder.GROUP_SHARE:
                if (canShare) {
                    if (canShare) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String photoPath = photoPath(imageIndex);

                        if (photoPath != "") {
                            // Shares through the app's asset provider: the asset path is appended
                            // to the provider's content Uri, so no copy is written to storage.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + photoPath));
                            shareLinkIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }

                    if (shareLinkIntent != null) {
                        startActivity(shareLinkIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Handled groups return true even when no activity was started.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for any wallpaper change while the activity exists; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, filter);

        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery84037_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A thumbnail starts at a third of the smaller screen side, the column count is
            // rounded up and the size recomputed to fill the width: 1920×1080 gives
            // min(640,360)=360, 1920/360=5.33 so 6 columns, then 1920/6=320 px.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / thumbSize;
            if (columnCount < (double)display.getWidth() / thumbSize) {
                columnCount += 1;
            }
            thumbSize = display.getWidth() / columnCount;

            // if set to true tells this view that content changes cannot
            // alter the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // layoutType is 1, so a grid with columnCount columns is used; 0 or any other value
            // gives a vertical list.
            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbSize, this);

            // The spacing decoration is added only in grid mode.
            if (layoutType == 1) {
                float itemOffset = 4.0F;
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, itemOffset));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into the content ad area; onDelayedAdLoad repeats the same call later.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_STORAGE_REQUEST_CODE:
                // Only a granted first result resumes with the saved position; a denial ends
                // quietly, and other request codes go to the base class.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                return;
            default:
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
    public void onPhotoClick(int position) {
        try {
            // Resolves the detail activity by name and passes the tapped position as
            // "index_position"; if that class can't be found the tap does nothing.
            Class<?> actualClass = Class.forName("landator.bathroom.decor.ideas.Gallery84037_Content");
            Intent startIntent = new Intent(this, actualClass);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.putExtra("index_position", position);
            Navigator.navigate(this, startIntent);

        } catch (ClassNotFoundException badness) {
            // ignored
        }

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Inner, not static, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @SuppressWarnings("synthetic-accessor")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast fires for every wallpaper change, including ones made elsewhere, so
            // the flag limits the toast to direct sets from this activity; the chooser route never
            // raises it.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one grid cell per entry of the thumbnail name array, all sized to the thumbSize
     * given by the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageLoader = null;
        int photoArrayId = R.array.Gallery84037_photo_index_files;
        String[] photoFiles;
        private final LayoutInflater inflater;
        Resources resources;
        private int thumbSize;
        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();

            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;

            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoHolder photoHolder = (PhotoHolder) holder;

            if (photoHolder == null || photoHolder.thumbnail == null)
                return;

            String photoFile = photoFiles[position];

            String photoPath = "Gallery84037/gallery_581177_182190_84037/" + photoFile;

            ImageLoadCallback callback = new ImageLoadCallback(photoHolder.thumbnail, photoPath);

            // The tag records which asset path this view is waiting for; it is cleared when the
            // cache returns the drawable at once, and otherwise the callback delivers it later.
            photoHolder.thumbnail.setTag(photoPath);
            BitmapDrawable adapterPicDrawable = imageLoader.load(photoPath, callback);

            if (adapterPicDrawable != null) {
                photoHolder.thumbnail.setImageDrawable(adapterPicDrawable);
                photoHolder.thumbnail.setTag(null);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoHolder(view, thumbSize, listener);
        }

        /**
         * Makes its thumbnail a thumbSize square, forwards taps to the listener and registers the
         * long-press menu only when wallpaper or sharing is enabled.
         */
        public static final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Group ids that onContextItemSelected switches on to choose the action.
             */
            private static final int GROUP_WALLPAPER = 1;
            private static final int GROUP_SHARE = 3;

            ImageView thumbnail = null;

            private PhotoClickListener listener;

            public PhotoHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The current adapter position, not the position at bind time, is passed on,
                    // so the right photo opens even after items have moved.
                    int index = getAdapterPosition();
                    listener.onPhotoClick(index);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which is how onContextItemSelected
                // knows which photo was pressed.
                int imageIndex = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(GROUP_WALLPAPER, imageIndex, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(GROUP_SHARE, imageIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
