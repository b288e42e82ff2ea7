/*
 * Shows the bundled asset photos as a square-cell grid, opens a detail screen on tap, and offers
 * "set as wallpaper" and "share" from a long-press context menu. The adapter builds the grid from
 * one string array of thumbnail file names, while the menu actions map the same adapter position
 * to the full-image array through getPhotoPath. The wallpaper action runs permission check, then
 * applyWallpaper, which copies the asset into public Pictures through getImageUri, registers it
 * with the media store and hands it to a "set as" chooser, with two fallbacks. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, shares the wallpaperPending flag
 * with the direct WallpaperManager route to toast success.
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

public class Gallery84042 extends AndromoActivity implements PhotoClickListener {
	 /**
	  * Static flags are read both by the activity's menu handling and by the static view holder,
	  * so every grid cell offers the same menu entries.
	  */
	 private static boolean shareEnabled = true;
	 /**
	  * Evaluated once when the class loads; every later wallpaper check reuses this value.
	  */
	 private static boolean canSetWallpaper = !DeviceCheck.isRestricted();
	 private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();
	
	
/**
 * Copies the asset at the given position into the public Pictures folder so other apps can read
 * it, and returns a file URI to the copy. Returns null when the position has no photo or no unique
 * name was built. The URI is still returned if the copy fails, after the partial file is deleted
 * and the failure shown, so the file may be absent.
 */
private Uri getImageUri(int position, boolean copyToPictures) {
	Uri imageUri = null;
	String path = getPhotoPath(position);
	if (path != "") {
		imageUri = Uri.parse(path);
		if (imageUri != null) {
			String lastPathSegment = imageUri.getLastPathSegment();
		    String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
		    if (copyToPictures) {
		    	if (lastPathSegment != null && !"".equals(lastPathSegment)) {
		      		extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
		      		// When copying for wallpaper the asset's own extension is kept but the base
		      		// name is replaced, e.g. "oak.png" becomes "wallpaper.png" before uniqueness
		      		// is applied.
		      		lastPathSegment = "wallpaper";
		    	} else {
		      		lastPathSegment = "wallpaper";
		      		extension = ".jpg";
		    	}
		  	} else {
		    	// Without copyToPictures the asset's own file name is kept and only a missing name
		    	// falls back to "image.jpg"; the file is still written to the same Pictures
		    	// folder.
		    	if (lastPathSegment == null || "".equals(lastPathSegment)) {
		      		lastPathSegment = "image";
		      		extension = ".jpg";
		    	}
		  	}
		  	File destinationFile = null;
		    File saveDir;
		    // getExternalStoragePublicDirectory only exists from API 8, so older devices build the
		    // Pictures path by hand under external storage.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
		      	saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");  
		    } else {
		      	saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bathroom Decor Ideas");	
		    }
		    if (!saveDir.exists()) {
		      	// mkdirs creates both Pictures and the app subfolder if either is missing.
		      	saveDir.mkdirs();
		    }
		    String dirPath = saveDir.getAbsolutePath();
		    String fileUrl = null;
		    if (dirPath != null) {
		      	fileUrl = buildUniqueFileUrl(dirPath, lastPathSegment, extension);
		    }
		    if (fileUrl != null) {
		      	imageUri = Uri.parse(fileUrl);
		      	if (imageUri != null) {
		        	destinationFile = new File(imageUri.getPath());
		      	}
		    } else {
		      	imageUri = null;
		    }
		  	if (destinationFile != null) {
		    	try {
		      		// openFd only works for assets stored uncompressed in the package; a
		      		// compressed asset throws an IOException and takes the delete-and-toast
		      		// branch.
		      		copyAssetToFile(getResources().getAssets().openFd(path), destinationFile);
		        	// Asks the media scanner to index the new file so gallery apps and the media
		        	// store query in applyWallpaper can find it.
		        	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
		    	} catch (IOException e) {
		      		e.printStackTrace();
		      		destinationFile.delete();
		      		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    	}
		  	}
		}
	}
	return imageUri;
}

private static String buildUniqueFileUrl(String directory, String filename, String extension) {
  	String newFilename = filename + extension;
  	File newFile = new File(directory, newFilename);
  	for (int n = 1; newFile.exists(); n++) {
    	newFilename = filename + n + extension;
    	newFile = new File(directory, newFilename);
  	}
  	return "file://" + directory + File.separator + newFilename;
}



/**
 * Streams the asset in 8 KB chunks; write errors are logged and rethrown to the caller, which
 * deletes the partial file.
 */
private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
  	InputStream in = null;
  	OutputStream out = null;
  	try {
    	byte[] buffer = new byte[8192];
    	in = new BufferedInputStream(assetFd.createInputStream());
    	out = new BufferedOutputStream(new FileOutputStream(outFile));
    	int bytesRead = 0;
    	while ((bytesRead = in.read(buffer)) != -1) {
      		out.write(buffer, 0, bytesRead);
      	}
    } catch (IOException e) {
      	e.printStackTrace();
      	throw e;
    } finally {
      	// Both streams are closed whether or not the copy succeeded; a failure while closing is
      	// rethrown too.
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

/**
 * Index is an adapter position used directly as an array index, so the full-image array must be at
 * least as long as the thumbnail array the grid is built from; an empty entry yields "" and no
 * action.
 */
private String getPhotoPath(int index) {
	String[] files = getResources().getStringArray(R.array.Gallery84042_photo_files);
	String path = "";
	if (!"".equals(files[index])) {
    	// Paths are relative to the assets root, the form AssetManager.open and openFd expect.
    	path = "Gallery84042/gallery_581177_182190_84042/" + files[index];
  	}
	return path;
}

@Override
protected String getActivityTitleForAnalytics() {
  	return getString(R.string.Gallery84042_activity_title);
}

@Override
protected String getActivityTypeForAnalytics() {
  	return "Photo Index";
}
	
@Override
public String[] getParentClassNamesArray() {
	return getResources().getStringArray(R.array.activity_000_classes);
}
	
@Override
protected boolean getHandleCustomWindowColor() {
	return false;
}
	
@Override
protected boolean isParentReachable() {
  	return navHelper.isReachable(this, "material");
}
	
@Override
protected boolean isToolbarEnabled() {
  	return true;
}

@Override
protected boolean isDetailActivity() {
  	return false;
}
 	
@Override
protected void setContentView() {
  	setContentView(R.layout.photo_index_main);
}
	
private boolean wallpaperPending = false;
private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered for every creation and paired with the unregister in onDestroy, so a recreated
    // activity never holds two receivers.
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);
    // The theme colour is resolved only on first creation; -1 means it has not been resolved
    // yet.
    if (themeColor == -1) {
        themeColor = ThemeHelper.getThemeColor(this);
    }
    setToolbarTitle(R.string.Gallery84042_activity_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null) {
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Cell size is a third of the shorter screen side, and spanCount rounds the column count
        // up. Portrait 1080x1920: ideal 360, 3 columns, 360 px cells. Landscape 1920x1080: ideal
        // 360, 1920/360 is 5 but 5.33 rounds up to 6, giving 320 px cells.
        int idealItemDimension = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        spanCount = display.getWidth() / idealItemDimension;
        double minSpanCount = (double) display.getWidth() / idealItemDimension;
        if (spanCount < minSpanCount) {
            spanCount++;
        }
        itemWidth = display.getWidth() / spanCount;
        recyclerView.setHasFixedSize(true);
        // layoutType is initialised to 1, so the grid branch is the one taken; 0 or any other
        // value gives a single-column list.
        switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                layoutManager = new GridLayoutManager(this, spanCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives itemWidth so each holder can make its thumbnail a square of that
        // size.
        adapter = new PhotoAdapter(this, itemWidth, this);
        if (layoutType == 1) {
            // Spacing is only added in grid mode, where cells sit side by side.
            recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
        }
        recyclerView.setAdapter(adapter);
    }
    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout);
}

@Override
public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Repeats the ad load from onCreate when the base activity signals a delayed load.
    LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout);
}
 	
int themeColor = -1;
	
@Override
protected void onPause() {
    super.onPause();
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
public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
}

@Override
public void onBackPressed() {
    super.onBackPressed();
}

protected RecyclerView recyclerView;
protected RecyclerView.LayoutManager layoutManager;
PhotoAdapter adapter;
int permissionRequestCode;
	
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
}
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
}
	  	
@Override
public boolean onContextItemSelected(MenuItem item) {
  	// The item id is the adapter position stored by onCreateContextMenu; -1 comes from a holder
  	// that had no position and is passed to super unhandled.
  	int id = item.getItemId();
  	if (id != -1) {
		Intent intent = null;
      	// Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share; group 2
      	// is accepted but does nothing.
      	switch (item.getGroupId()) {
        	case 1:
            	if (canSetWallpaper) {
              		// Stored in a field because the rationale dialog's listener runs later and
              		// must request with the code that onRequestPermissionsResult handles.
              		permissionRequestCode = 2;
              		// Kept because the permission result arrives asynchronously and needs to know
              		// which photo was chosen.
              		selectedItemId = id;
              		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                		applyWallpaper(selectedItemId);
              		} else {
                		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  			String msg = getString(R.string.file_save_permission_request);
                  			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    		@Override
                    			public void onClick(DialogInterface dialog, int which) {
                      				switch (which){
                        				case DialogInterface.BUTTON_POSITIVE:
                          					// The permission request is only sent after the user
                          					// confirms; Cancel simply closes the dialog.
                          					ActivityCompat.requestPermissions(Gallery84042.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                          					break;
                        				case DialogInterface.BUTTON_NEGATIVE:
                          					break;
                      				}
                    			}
                  			};
                  			// Rationale dialog; the same listener handles both buttons
                  			new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                		} else {
                  			String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                  			ActivityCompat.requestPermissions(this, permissions, 2);
                		}
              		}
            	}
            	break;
        	case 2:
        		break;
          	case 3:
            	if (shareEnabled) {
              		Intent sendIntent = new Intent(Intent.ACTION_SEND);
              		sendIntent.setType("image/jpeg");
              		String path = getPhotoPath(id);
              		if (path != "") {
                		// The share stream is a content URI made of the provider authority
                		// followed by the asset path, with the type fixed as image/jpeg.
                		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + path));
                		intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
              		}
            	}
            	break;
        	default:
        		return super.onContextItemSelected(item);
      	}
      	// Only the share branch sets intent; the wallpaper branch starts its own activities, and
      	// both return true to mark the item handled.
      	if (intent != null) {
        	startActivity(intent);
      	}
      	return true;
    }
  	return super.onContextItemSelected(item);
}
	
private int selectedItemId;
	
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  	switch (requestCode){
    	case 2:
      		// An empty result array means the request was interrupted; denial or interruption
      		// leaves the wallpaper unset without a message.
      		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		applyWallpaper(selectedItemId);
      		}
      		break;
    	default:
      		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  	}
}

/**
 * Tries three routes in order. First it sends a "set as" chooser on a media store URI for the
 * saved copy. If no activity handles it, it opens the system wallpaper picker. If there is none, it
 * writes the asset straight to WallpaperManager.
 */
private void applyWallpaper(int id) {
  	if (canSetWallpaper) {
    	// The chooser route runs on Gingerbread and later or when the helper reports attach-data
    	// support; otherwise the asset goes straight to WallpaperManager.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
      		if (canSetWallpaper) {
        		String path = getPhotoPath(id);
        		if (path != "") {
          			Uri imageUri = getImageUri(id, canSetWallpaper);
          			File file = new File(imageUri.getPath());
          			String filePath = file.getAbsolutePath();
          			ContentResolver cr = getContentResolver();
          			// Looks up an existing media store row whose DATA column equals the copied
          			// file's absolute path, reusing its _ID as a content URI.
          			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ filePath }, null);
          			Uri mediaUri = null;
          			if (cursor != null && cursor.moveToFirst()) {
            			int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            			mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
          			} else {
            			// With no row yet, a new one is inserted for the copy, but only if the
            			// file was actually written.
            			if (file.exists()) {
              				ContentValues values = new ContentValues();
              				values.put(MediaStore.Images.Media.DATA, filePath);
              				mediaUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            			}
          			}
          			if (cursor != null) {
            			cursor.close();
          			}
          			if (mediaUri != null) {
            			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            			intent.setDataAndType(mediaUri, "image/*");
            			intent.putExtra("mimeType", "image/*");
            			// Grants the chosen app access to the media store URI it is handed.
            			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            			Intent mediaIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            			mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            			getActivityTitleForAnalytics();
            			try {
              				startActivity(mediaIntent);
              				// The chooser route never sets wallpaperPending, so a wallpaper set
              				// through it shows no success toast from this activity.
              				return;
            			} catch (ActivityNotFoundException e) {
              				// Second route: the system wallpaper picker, used only when no
              				// activity handles the attach-data chooser.
              				if (WallpaperHelper.hasWallpaperPicker()) {
                				WallpaperHelper.openWallpaperPicker(this);
              				} else {
                				try {
                  					if (path != "") {
                    					try {
                      						// Set before setStream so the WALLPAPER_CHANGED
                      						// broadcast that follows finds it and toasts; reset on
                      						// failure so a later change by another app does not.
                      						wallpaperPending = true;
                      						InputStream stream = getResources().getAssets().open(path);
                      						WallpaperManager manager = WallpaperManager.getInstance(this);
                      						try {
                      							// setStream applies the asset bytes as the
                      							// wallpaper; the stream is closed in finally whether
                      							// or not it succeeds.
                      							manager.setStream(stream);
                      						} finally {
                      							stream.close();
                      						}
                      						getActivityTitleForAnalytics();
                    					} catch (IOException e1) {
                      						wallpaperPending = false;
                      						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    					}
                  					}
                				} catch (NullPointerException npe) {}
              				}
            			}
          			}
        		}
      		}
    	} else {
      		String path = getPhotoPath(id);
      		if (path != "") {
        		try {
          			// Same direct route as the final fallback above, used when the chooser route
          			// is not available on this device.
          			wallpaperPending = true;
          			InputStream stream = getResources().getAssets().open(path);
          			WallpaperManager manager = WallpaperManager.getInstance(this);
          			try {
          				manager.setStream(stream);
          			} finally {
          				stream.close();
          			}
          			getActivityTitleForAnalytics();
        		} catch (IOException e1) {
          			wallpaperPending = false;
          			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        		}
      		}
    	}
  	}
}
	  
/**
 * Toasts only for wallpaper changes started by this activity's direct route, then clears the flag
 * so each such change produces at most one message.
 */
private final class WallpaperChangeReceiver extends BroadcastReceiver {
  	@Override
  	public void onReceive(Context context, Intent intent) {
    	if (wallpaperPending) {
      		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
      		wallpaperPending = false;
    	}
  	}
}

private int lastPosition = -1;
private int itemWidth = 0;
private int spanCount = 0;
/**
 * 1 selects the grid layout in onCreate's switch and enables item spacing.
 */
private int layoutType = 1;
	
@Override
public final void onPhotoClick(int itemId) {
  	try {
    	// The detail activity is looked up by name; if the class cannot be found the tap is
    	// silently ignored.
    	Class<?> detailActivityClass = Class.forName("landator.bathroom.decor.ideas.Gallery84042_Content");
      	Intent intent = new Intent(this, detailActivityClass);
      	// CLEAR_TOP lets an existing detail instance in the back stack be reused instead of
      	// stacking another one.
      	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      	// The detail screen receives the adapter position under "index_position".
      	intent.putExtra("index_position", itemId);
        Navigator.navigate(this, intent);
   	} catch (ClassNotFoundException cnf) {}
}
	
/* Adapters */
	 
public static final class PhotoAdapter extends RecyclerView.Adapter {
	Resources resources;
 	  
  	/**
  	 * Thumbnail names come from a separate array from the full images used by getPhotoPath; the
  	 * two are matched by position, so they must list photos in the same order.
  	 */
  	int photoArrayId = R.array.Gallery84042_photo_index_files;
  	String[] photoFiles;
 	  
  	private final LayoutInflater inflater;
  	private PhotoClickListener listener;
  	private int itemSize;
  	private ImageCache imageLoader = null; 
 	  
  	public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
    	inflater = LayoutInflater.from(context);
    	imageLoader = ImageCache.getInstance(context);
    	resources = context.getResources();
    	photoFiles = resources.getStringArray(photoArrayId);
    	this.itemSize = itemSize;
    	this.listener = listener;
  	}
 	  
 	@Override
  	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
    	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
    	return new PhotoViewHolder(view, itemSize, listener);
  	}
 	  
 	@Override
  	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    	PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
    	if (photoHolder != null && photoHolder.thumbnail != null) {
      		// Thumbnails are read from the same assets folder as the full images.
      		String photoPath = "Gallery84042/gallery_581177_182190_84042/" + photoFiles[position];
      		ImageLoadCallback imageCallback =  new ImageLoadCallback(photoHolder.thumbnail, photoPath);
      		// The tag marks the view as waiting for this path; a synchronous cache hit shows the
      		// drawable at once and clears the tag.
      		photoHolder.thumbnail.setTag(photoPath);
      		BitmapDrawable thumbnail = imageLoader.load(photoPath, imageCallback);
      		if (thumbnail != null) {
        		photoHolder.thumbnail.setImageDrawable(thumbnail);
        		photoHolder.thumbnail.setTag(null);
      		}
    	}
  	}
 	  
  	@Override
  	public final int getItemCount() {
    	// The grid length, and so every position passed to the menu and click handlers, comes from
    	// the thumbnail array.
    	return photoFiles.length;
    }
 	  
  	public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
    	ImageView thumbnail = null;
    	private PhotoClickListener clickListener;
     	  
    	public PhotoViewHolder(View view, int itemSize, PhotoClickListener listener){
      		super(view);
      		clickListener = listener;
      		view.setOnClickListener(this);
      		// The context menu listener is attached only when at least one menu action is enabled,
      		// so long-press does nothing otherwise.
      		if (canSetWallpaper || shareEnabled) {
        		view.setOnCreateContextMenuListener(this);
      		}
      		thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
      		if (thumbnail != null) {
        		// Forces a square cell of the width computed in onCreate.
        		thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
      		}
    	}
     	  
    	@Override
    	public final void onClick(View view) {
    		if (clickListener != null) {
    			// getAdapterPosition can be NO_POSITION (-1) while the item is being removed or
    			// rebound; that value is passed on unchanged.
    			int itemPosition = getAdapterPosition();
    			clickListener.onPhotoClick(itemPosition);
    		}
    	}
    	  	
    	@Override
    	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    		int position = getAdapterPosition();
    		menu.setHeaderTitle(R.string.photo_context_menu_title);
    		if (canSetWallpaper) {
    			// The position becomes the item id and the group id picks the action in
    			// onContextItemSelected.
    			menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
    		}
    		if (shareEnabled) {
    			menu.add(3, position, 0, R.string.photo_context_menu_share);
    		}
    	}
  	}
}
}
