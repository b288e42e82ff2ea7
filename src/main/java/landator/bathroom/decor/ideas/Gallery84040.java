/*
 * Shows the photos listed in string-array resources as a RecyclerView of square thumbnails.
 * Tapping a thumbnail opens a detail activity, and a long press offers to set the photo as
 * wallpaper or to share it. onCreate sizes the thumbnails from the display, builds the layout
 * manager and PhotoAdapter, and registers a receiver for wallpaper changes. For wallpaper, the
 * context-menu handler stores the position in selectedPosition and first asks for external-storage
 * write permission; onRequestPermissionsResult then resumes in setAsWallpaper. setAsWallpaper
 * either streams the asset straight to WallpaperManager or copies it to the public pictures
 * folder, registers it in MediaStore and hands it to a "set as" chooser.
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
import java.io.OutputStream;

/**
 * Activity to display an index of photos as a grid of thumbnails, each of
 * which leads to an individual photo when clicked.
 */
public class Gallery84040 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static, so PhotoViewHolder reads it directly to decide whether to add the share entry and
     * whether to attach a context menu listener at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads. When it is false, no wallpaper menu entry is created
     * and setAsWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    /**
     * Information about parent and navigation.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Created in onCreate only when the layout contains the recycler view; it stays null
     * otherwise.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * pendingPermissionCode holds request code 2 for the wallpaper flow; the rationale dialog
     * passes it on to requestPermissions so onRequestPermissionsResult can match it. A themeColor
     * of -1 means the color has not been resolved yet.
     */
    int pendingPermissionCode, themeColor = -1;
    private int lastIndex = -1;
    /**
     * Position chosen from the context menu. It is kept in a field because the permission request
     * is asynchronous and its result callback needs to know which photo to use.
     */
    private int selectedPosition;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or on
     * receipt of the broadcast. The success toast therefore appears only for changes this activity
     * made directly, and not for ones made through the chooser.
     */
    private boolean wallpaperPending = false;
    /**
     * The same instance must be passed to registerReceiver in onCreate and to unregisterReceiver
     * in onDestroy, so it is held in a final field.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    // Layout mode: 0 = linear list, 1 = grid
    private int thumbnailSize = 0, columnCount = 0, layoutMode = 1;

    /**
     * Broadcast receiver to receive intents indicating the wallpaper has been set.
     */
    private final class WallpaperChangeReceiver
            extends BroadcastReceiver
    {
        @Override
        public final void onReceive( Context context, Intent intent )
        {
            // ACTION_WALLPAPER_CHANGED also arrives for changes made by other apps; the flag
            // screens those out.
            if ( wallpaperPending )
            {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                // Cleared so that a single set operation produces only one toast.
                wallpaperPending = false;
            }
        }
    }

    /**
     * Create a shareable global URI for the photo specified by the photoIndex parameter.
     * Optionally rename the file to "wallpaper" if the wallpaperNaming parameter is set to true.
     * Returns a Uri that references the new file path.
     */
    private Uri copyPhotoToStorage( int photoIndex, boolean wallpaperNaming )
    {
        String fileName = null, fileExt = null;
        File destFile = null;
        // An empty result means the array entry for this index is empty. The index must be within
        // the array, or getPhotoPath throws.
        String assetPath = getPhotoPath( photoIndex );

        // Invalid index
        if ( assetPath == "" )
            return null;

        Uri uri = Uri.parse( assetPath );

        if ( uri != null )
        {
            String lastSegment = uri.getLastPathSegment();
            // Keeps the extension with its dot. For example, "tub.png" gives ".png".
            fileExt = lastSegment.substring( lastSegment.lastIndexOf( "." ) );
            if (wallpaperNaming)
            {
                if ( lastSegment != null && !"".equals(lastSegment) )
                {
                    fileExt = lastSegment.substring( lastSegment.lastIndexOf( "." ) );
                    // A fixed base name means repeated wallpaper saves become wallpaper.png,
                    // wallpaper1.png and so on, numbered by uniqueFileUri.
                    fileName = "wallpaper";
                } else
                {
                    fileExt = ".jpg";
                    fileName = "wallpaper";
                }
            }
            else
            {
                if ( lastSegment != null && !"".equals( lastSegment ) )
                    fileName = lastSegment;
                else
                {
                    fileName = "image";
                    fileExt = ".jpg";
                }
            }
            File externalPicturesDir;

            // From API 8 the public Pictures directory is obtained from Environment. Older
            // versions build the equivalent path by hand under the external storage root.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
                externalPicturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Bathroom Decor Ideas");
            else
            {
                String path = Environment.getExternalStorageDirectory() +
                        File.separator +
                        "Pictures" +
                        File.separator +
                        "Bathroom Decor Ideas";
                externalPicturesDir = new File(path);
            }

            // mkdirs result is not checked. If the folder cannot be created, the later
            // FileOutputStream fails and the copy's catch reports the failure.
            if ( !externalPicturesDir.exists() )
                externalPicturesDir.mkdirs();

            String fileUriString = externalPicturesDir.getAbsolutePath();
            if (fileUriString != null)
                fileUriString = uniqueFileUri(fileUriString, fileName, fileExt);

            // Copy the file from the asset directory to external storage, adding to Media Store.
            if (fileUriString != null)
            {
                uri = Uri.parse(fileUriString);
                if (uri != null)
                    destFile = new File(uri.getPath());
            }
            else
                uri = null;

            if ( destFile != null )
            {
                try
                {
                    copyAssetToFile( getResources().getAssets().openFd( assetPath ), destFile );
                    // Asks the media scanner to index the new file so that MediaStore queries can
                    // find it. The scan runs asynchronously, which is why setAsWallpaper can also
                    // insert the row itself.
                    sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri ) );
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                    // Removes the partly written file, so no truncated image is left in the
                    // pictures folder.
                    destFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else
            return null;

        // The file URI is returned even after a failed copy; setAsWallpaper checks that the file
        // exists before inserting it into MediaStore.
        return uri;
    }

    /**
     * Get a unique file URI for the target file, to avoid collisions where multiple copies of the
     * same asset photo are saved.
     */
    private static String uniqueFileUri(String baseDir, String baseName, String ext)
    {
        String name = baseName + ext;
        int counter = 0;

        File f = new File(baseDir, name);
        while (f.exists())
        {
            counter++;
            name = baseName + counter + ext;
            f = new File(baseDir, name);
        }

        return "file://" + baseDir + File.separator + name;
    }

    /**
     * Copy the specified asset file to storage on external device (SD Card).
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFd, File dest)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(sourceFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // Copy the bits from instream to outstream
            byte[] buf = new byte[8192];
            int len;

            // read returns -1 at end of stream; each chunk of up to 8192 bytes is written with its
            // actual length, so the last partial chunk is not padded.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }

        catch (IOException ioe) {
            ioe.printStackTrace();
            // Rethrown after logging so the caller's catch can delete the destination file and
            // show the failure toast.
            throw ioe;
        }

        finally {
            try {
                if (in != null) {
                    in.close();
                }
                // Closing the buffered output stream flushes its remaining buffer, so the file is
                // complete only once this close succeeds.
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Get the asset path of the photo at position index
     */
    private String getPhotoPath(int index)
    {
        String path = "";
        // Reads the photo_files array, while the adapter lists photo_index_files. Context-menu
        // positions come from the adapter, so both arrays are indexed by the same position.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84040_photo_files);
        if (!"".equals(photoFiles[index]))
            path = "Gallery84040/gallery_581177_182190_84040/" + photoFiles[index];

        return path;
    }

    /**
     * Copy the asset at the specified index to external storage and attempt to set it as the wallpaper on the device.
     */
    private void setAsWallpaper( int photoIndex )
    {
        if ( !wallpaperEnabled )
            return;

        // Use the simple WallpaperManager stream set method on older versions
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData() )
        {
            String assetName = getPhotoPath(photoIndex);
            if (assetName != "") {
                try {
                    // Raised before setStream, so a change broadcast arriving during or after the
                    // call finds the flag already set.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetName);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        // The asset stream is closed in finally whether or not setStream throws.
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared on failure, so a later unrelated wallpaper change does not show the
                    // success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        // Otherwise copy the chosen photo to external storage and offer it through a content URI.
        {
            if ( !wallpaperEnabled )
                return;

            String assetName = getPhotoPath( photoIndex );

            if (assetName != "") {
                // wallpaperEnabled is true at this point, so the copy is named "wallpaper" plus
                // the asset's extension.
                final Uri fileUri = copyPhotoToStorage(photoIndex, wallpaperEnabled);

                final File imageFile = new File(fileUri.getPath());
                final String imagePath = imageFile.getAbsolutePath();
                final ContentResolver resolver = getContentResolver();
                // Looks for a MediaStore row whose DATA column equals the copied file's absolute
                // path. If the scanner has already indexed it, the _ID forms a content URI such as
                // EXTERNAL_CONTENT_URI/42.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);

                Uri contentUri = null;

                if (cursor != null && cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else {
                    // If the scan has not finished, a row pointing at the file is inserted
                    // directly. It is inserted only if the file really exists, since a failed copy
                    // deletes it.
                    if (imageFile.exists())
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null)
                    cursor.close();

                if (contentUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets any app that accepts images
                    // receive the photo. The URI grant flags let that app open the content URI.
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(contentUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(setAsIntent, title);
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    }

                    // If the above failed but we can use the wallpaper picker, do it
                    catch (ActivityNotFoundException ae) {
                        // Fallback order when no app answers the chooser: the system wallpaper
                        // picker first, then a direct setStream of the asset.
                        if (WallpaperHelper.hasWallpaperPicker()) {
                            WallpaperHelper.openWallpaperPicker(this);
                        }

                        // If we can't use the wallpaper picker either, set the wallpaper directly
                        else {
                            try {
                                if (assetName != "") {
                                    try {
                                        // Same direct-set sequence as the older-version route:
                                        // flag raised first, stream closed in finally, flag
                                        // cleared on failure.
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(assetName);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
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

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery84040_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Get the array containing the name of the activity that would be used as a parent for "Up" navigation.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names used as the parent for Up navigation.
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Handle selection of "Set as Wallpaper" or "Share" in the context menu for this activity (triggered by long clicking a list item).
     */
    @Override
    public boolean onContextItemSelected( MenuItem menuItem )
    {
        final DialogInterface.OnClickListener listener;
        final String permissionRationale;
        final String[] permissions;

        // The selected item index is always set as the item id in the context menu configuration
        int photoIndex = menuItem.getItemId();

        // The item id carries the adapter position. A holder that is not bound reports -1, and
        // such items are passed to the superclass.
        if ( photoIndex != -1 )
        {
            // The group id selects the action: Menu.FIRST is wallpaper and Menu.FIRST + 2 is
            // share. Menu.FIRST + 1 is consumed without any action.
            switch ( menuItem.getGroupId() )
            {
                // Set as wallpaper on the device
                case Menu.FIRST:
                    if ( wallpaperEnabled )
                    {
                        pendingPermissionCode = 2;
                        selectedPosition = photoIndex;
                        // Copying the photo to the public pictures folder needs
                        // WRITE_EXTERNAL_STORAGE. Without it, the request is made first and the
                        // wallpaper step continues in onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // A rationale is shown when the user has already denied the
                            // permission. Only the positive button requests it again; cancel
                            // leaves the wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                permissionRationale = getString(R.string.file_save_permission_request);
                                listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dlg, int btn)
                                    {
                                        switch ( btn )
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84040.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(permissionRationale)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener )
                                        .create().show();
                            }
                            else
                            {
                                permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                ActivityCompat.requestPermissions(this,
                                        permissions,
                                        2);
                            }
                            // Returns true right away because the result arrives later through
                            // onRequestPermissionsResult.
                            return true;
                        }
                        else
                            setAsWallpaper( selectedPosition );
                    }
                    break;

                // Intent share option
                case Menu.FIRST + 2:
                    if ( shareEnabled )
                    {
                        Intent shareIntent = null;

                        if (shareEnabled)
                        {

                            shareIntent = new Intent( Intent.ACTION_SEND );
                            // Sharing always uses the image/jpeg type.
                            shareIntent.setType("image/jpeg");

                            String assetName = getPhotoPath( photoIndex );

                            if ( assetName != "" ) {
                                // The stream is a content URI under the app's FileAssetProvider
                                // authority followed by the asset path, so the receiving app reads
                                // the asset through that provider without any copy to storage.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + assetName));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                                shareIntent = null;
                        }

                        if ( shareIntent != null )
                        {
                            startActivity( shareIntent );
                            return true;
                        }
                    }
                    break;

                case Menu.FIRST + 1:
                    break;

                default:
                    return super.onContextItemSelected( menuItem );
            }

            // Returns true for each recognised group, including when the action is disabled or the
            // asset path is empty.
            return true;
        }
        else
            return super.onContextItemSelected( menuItem );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );

        // Registered for this activity's lifetime; onDestroy removes it.
        registerReceiver( wallpaperReceiver, filter );
        // themeColor keeps any value set before creation, and the helper is consulted only while it
        // is still -1.
        if (themeColor == -1)
            themeColor = ThemeHelper.getThemeColor(this);

        setToolbarTitle(R.string.Gallery84040_activity_title);

        // Enable grid view
        recyclerView = (RecyclerView)findViewById( R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter side, and the column count is rounded up
            // to fill the width. For a 1080x1920 display: min(360,640)=360, 1080/360=3 columns,
            // size 360. For 1000x1800: min(333,600)=333, 1000/333=3, and 3 < 3.003 gives 4
            // columns, size 1000/4=250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth()/thumbnailSize;
            if (columnCount < (double)display.getWidth()/(double)thumbnailSize)
                ++columnCount;
            // Recomputed from the final column count so the columns span the display width, apart
            // from integer-division remainder. In landscape at 1920x1080 this gives 6 columns of
            // 320.
            thumbnailSize = display.getWidth()/columnCount;
            // Allowed because item sizes do not depend on the adapter's contents: every thumbnail
            // gets the same square size.
            recyclerView.setHasFixedSize(true);

            // layoutMode is initialised to 1, so the grid branch is taken.
            switch (layoutMode)
            {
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
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1)
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }
        // Loads an ad into the contentAdLayout container, which must be a LinearLayout for the
        // cast.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again when the base activity asks for a delayed ad load.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver( wallpaperReceiver );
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
    public void onPhotoClick( int position )
    {
        try
        {
            // The detail activity is looked up by name at run time. If that class is missing, the
            // tap silently does nothing.
            Class<?> objClass = Class.forName("landator.bathroom.decor.ideas.Gallery84040_Content");

            Intent intent = new Intent( this, objClass );
            // CLEAR_TOP means that if the detail activity is already in the back stack, the
            // activities above it are finished instead of another instance being stacked.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // The detail activity receives the tapped adapter position under the "index_position"
            // key.
            intent.putExtra( "index_position", position );

            Navigator.navigate(this, intent);
        }
        catch ( ClassNotFoundException cnfe )
        {}
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        switch ( requestCode )
        {
            // Set as wallpaper
            case 2:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    setAsWallpaper(selectedPosition);
                break;

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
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

    /**
     * Populate layout resources.
     */
    @Override
    protected void setContentView()
    {
        // Supplies the layout that contains the recycler and contentAdLayout views looked up in
        // onCreate.
        setContentView(R.layout.photo_index_main);
    }

    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        /**
         * The thumbnail list; its length sets the item count and its positions become the indices
         * used by the menu and click handlers.
         */
        int photoFilesArrayId = R.array.Gallery84040_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        /**
         * PhotoViewHolder
         *
         * Wrapper class to hold views in the content index used in this activity layout
         */
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder( View view, int thumbnailSize, PhotoClickListener clickListener)
            {
                super( view );
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // A context menu listener is attached only if at least one action is enabled;
                // otherwise a long press shows no menu.
                if (Gallery84040.wallpaperEnabled || Gallery84040.shareEnabled)
                    view.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView)view.findViewById( R.id.thumbnail);
                // Each thumbnail is forced to a square of the size computed in onCreate.
                if (thumbnail != null)
                    thumbnail.setLayoutParams( new LinearLayout.LayoutParams( thumbnailSize, thumbnailSize) );
            }

            @Override
            public final void onClick(View view)
            {
                if ( clickListener != null)
                {
                    // Reads the position at click time, so it stays correct after items move.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position is used as the menu item id, and onContextItemSelected reads it
                // back with getItemId().
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(Menu.FIRST, index, 0, R.string.photo_context_menu_wallpaper);

                if (shareEnabled)
                    menu.add(Menu.FIRST+2, index, 0, R.string.photo_context_menu_share);
            }
        }

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            // A single shared cache instance obtained from ImageCache.getInstance, so bitmaps
            // already loaded are reused.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index)
        {
            PhotoViewHolder vh = (PhotoViewHolder)holder;

            if ((vh != null) && (vh.thumbnail != null))
            {
                // Uses the same folder prefix as getPhotoPath, so the thumbnail and the menu
                // actions refer to the same asset.
                String assetPath = "Gallery84040/gallery_581177_182190_84040/" + photoFiles[index];

                // Check to see whether the bitmap is already in the cache
                ImageLoadCallback imageLoadCallback = new ImageLoadCallback(vh.thumbnail, assetPath);
                // The tag marks the view as waiting for this asset path; it is cleared below when
                // the cache returns the drawable at once.
                vh.thumbnail.setTag( assetPath );

                // A non-null result comes straight from the cache and is shown now. On null the
                // drawable is left to imageLoadCallback, which was given this view and path.
                BitmapDrawable drawable = imageCache.load(assetPath, imageLoadCallback);
                if (drawable != null)
                {
                    vh.thumbnail.setImageDrawable(drawable);
                    vh.thumbnail.setTag(null);
                }

            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            // Inflated against the parent for correct layout params, but not attached, because
            // RecyclerView attaches item views itself.
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder( listItem, this.thumbnailSize, this.clickListener);
        }
    }
}
