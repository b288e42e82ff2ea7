/*
 * Shows a scrollable grid of photos bundled as app assets and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square thumbnails from the display and hands them to
 * PhotoAdapter, whose ThumbnailHolder sends taps back to the activity through PhotoClickListener
 * and builds a context menu whose item ids are adapter positions. onContextItemSelected dispatches
 * on the menu group. For wallpaper it checks storage permission before setAsWallpaper copies the
 * asset to public storage and offers it to other apps; for share it hands out a content URI for
 * the asset. A receiver registered in onCreate and unregistered in onDestroy reports a finished
 * wallpaper change only when this activity started it.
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

/**
 * Main photo index activity.
 */
public class Gallery84041 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Asset folder prefix joined with each name from the photo arrays to form asset paths, for
	 * thumbnails and full images alike.
	 */
	private static final String PHOTO_DIR = "Gallery84041/gallery_581177_182190_84041/";

	/**
	 * Navigation Helper
	 */
	private static AndromoActivity.NavigationHelper parentHelper = new AndromoActivity.NavigationHelper();

	/**
	 * Computed once when the class loads; when false, no wallpaper entry is added to context menus
	 * and setAsWallpaper does nothing.
	 */
	private static boolean canSetWallpaper = !DeviceCheck.isRestricted();

	private static boolean canShare = true;

	private int lastPosition = -1;


	/**
	 * Set just before this activity writes a wallpaper and reset on IOException, so the receiver
	 * only announces changes this activity started.
	 */
	private boolean wallpaperChangePending = false;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();

	private int itemSize = 0;
	private int spanCount = 0;
	/**
	 * Chooses the layout manager in onCreate: 1 gives a grid with spacing, while 0 and any other
	 * value give a single vertical list.
	 */
	private int layoutType = 1;
    /**
     * -1 marks the colour as not yet read; onCreate fills it in.
     */
    int themeColor = -1;

    protected RecyclerView recyclerView;
	PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;


    /**
     * Return the activity title to be used for logging purposes
     */
 	@Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery84041_activity_title);
	}


    /**
     * Return the activity type to be used for logging purposes
     */
    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo Index";
    }

    /**
     * Value to indicate that this activity shall not handle a custom window color.
     */
    @Override
	protected boolean getHandleCustomWindowColor() {

		return false;
	}

	/**
	 * Return Parent Activity Class Names
	 */
	@Override
	public String[] getParentClassNamesArray() {

		return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * Return the indicator whether the current activity corresponds to a normal (false) or detail (true)
     * view.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Return whether the parent activity can be reached through the navigation helper.
     */
	@Override
	protected boolean isParentReachable() {

		return parentHelper.isReachable(this, "material");
	}

    /**
     * Return the flag to enable toolbar / action bar
     */
    @Override
        protected boolean isToolbarEnabled() {

        return true;
    }


    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED also fires for changes made elsewhere; the flag keeps those
            // silent, and resetting it stops a second toast for the same change.
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }
    /**
     * <p>
     * Internal Adapter Class handling the grid data load and view construction
     *
     */
	public static final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		Resources resources;
		/**
		 * Thumbnail names read once at construction; a position in this array is the photo index
		 * used everywhere else, and getPhotoPath looks up the same position in a second array, so
		 * the two arrays must line up entry for entry.
		 */
		String[] photoFiles;
		private ImageCache imageCache = null;
        int photoArrayResId = R.array.Gallery84041_photo_index_files;
		private int itemSize;
		private PhotoClickListener itemClickListener;

		private final LayoutInflater inflater;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {

			inflater = LayoutInflater.from(context);

			imageCache = ImageCache.getInstance(context);

			resources = context.getResources();

			photoFiles =  resources.getStringArray(photoArrayResId);

            itemSize = size;

            itemClickListener = listener;
		}

        @Override
		/**
		 * {@inheritDoc}
		 */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
																			int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			// Every holder gets the same square size and the activity as its click listener.
			return new ThumbnailHolder(view, itemSize, itemClickListener);
		}

        @Override
        /**
		 * {@inheritDoc}
		 */
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolder;
		

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				// For example, a name "img3.jpg" becomes PHOTO_DIR + "img3.jpg", which is both the
				// asset path and the cache key.
				final String photoName = PHOTO_DIR + photoFiles[position];

				ImageLoadCallback callback = new ImageLoadCallback(
						thumbnailHolder.thumbnail, photoName);

				// The tag holds the path while the image is pending; when the cache returns a
				// drawable at once it is shown directly and the tag cleared, so a non-null tag
				// marks a thumbnail still waiting for the callback.
				thumbnailHolder.thumbnail.setTag(photoName);
				BitmapDrawable cachedImage = imageCache.load(photoName,
						callback);
				if (cachedImage != null) {
					thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
					thumbnailHolder.thumbnail.setTag(null);
				}

			}
		}


        @Override
        /**
		 * {@inheritDoc}
		 */
        public final int getItemCount() {

			return photoFiles.length;
		}

		/**
		 * <p>
		 * Holder Object for a Grid Thumbnail
		 *
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements  
				View.OnClickListener, View.OnCreateContextMenuListener {
			private PhotoClickListener clickListener;

			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView, int maxSize, PhotoClickListener listener) {
				super(itemView);

				this.clickListener = listener;

				itemView.setOnClickListener(this);

                // With neither action allowed there would be no menu entries, so no listener is
                // registered and long presses do nothing.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces the thumbnail into a maxSize by maxSize square so the cells match the
                    // grid computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(maxSize, maxSize));
                }
			}



			/**
			 * {@inheritDoc}
			 */
			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// Read at click time rather than bind time, so the index stays right after
					// items move.
					int position = this.getAdapterPosition();

					this.clickListener.onPhotoClick(position);

				}

			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The item id carries the adapter position and the group id carries the action (1
				// wallpaper, 3 share); onContextItemSelected decodes both.
				int photoIndex = this.getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, photoIndex, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (canShare)
				{
					menu.add(3, photoIndex, Menu.NONE, R.string.photo_context_menu_share);
				}
			}

		}
	}

    /**
     * On GINGERBREAD and later, or when WallpaperHelper reports attach support, copies the asset
     * to public storage, resolves a MediaStore content URI for the copy and offers it through an
     * ACTION_ATTACH_DATA chooser. If no activity takes the chooser it opens the wallpaper picker
     * or, failing that, streams the asset straight to WallpaperManager; other devices take the
     * direct stream path at once.
     */
    private void setAsWallpaper(final int photoIndex) {

		if (canSetWallpaper) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsAttachData()) {
				if (canSetWallpaper) {
					final String photoPath = getPhotoPath(photoIndex);
					if (photoPath != "") {
						// getPhotoUri writes a new file under Pictures/Bathroom Decor Ideas on
						// every call, so repeated requests leave wallpaper.jpg, wallpaper1.jpg and
						// so on.
						Uri imageUri = getPhotoUri(photoIndex, canSetWallpaper);
						final File file = new File(imageUri.getPath());
						final String filePath = file.getAbsolutePath();

						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String [] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
								new String[] { filePath }, null);

						if (cursor != null && cursor.moveToFirst())
						{
							final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);

							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						} else {
							imageUri = null;
						}
						if (cursor != null) {
							cursor.close();
						}

						if (imageUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// Read and write grants let the app picked in the chooser open the
							// content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooserIntent = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


							getActivityTitleForAnalytics();

							try {
								startActivity(chooserIntent);

								return;
							} catch (ActivityNotFoundException e) {
								// Fallback order when no activity handles the chooser: the system
								// wallpaper picker first, then setting the asset directly.
								if (WallpaperHelper.hasWallpaperPicker()) {
									WallpaperHelper.openWallpaperPicker(this);
									return;
								}
								// No activity can handle the chooser, set the wallpaper directly
								try {
									if (photoPath != "") {
										InputStream imgStream;
										WallpaperManager manager;

										try {
											// Raised before setStream so the WALLPAPER_CHANGED
											// broadcast that follows is announced as a success.
											wallpaperChangePending = true;

											imgStream = getResources().getAssets().open(
													photoPath);
											manager = WallpaperManager
													.getInstance(this);
											try {
												manager.setStream(imgStream);
											} finally {
												// Closed in finally whether or not setStream throws.
												imgStream.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException e1) {
											wallpaperChangePending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e2) {
									return;
								}
							}
						}
					}

				}
			} else {
				// Devices below GINGERBREAD without attach support set the wallpaper straight from
				// the asset stream, with no copy to storage.
				String photoPath = getPhotoPath(photoIndex);
				if (photoPath != "") {
					InputStream imgStream;
					WallpaperManager manager;

					try {
						wallpaperChangePending = true;

						imgStream = getResources().getAssets().open(photoPath);
						manager = WallpaperManager
								.getInstance(this);
						try {
							manager.setStream(imgStream);
						} finally {
							imgStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperChangePending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    /**
     * requestCode and selectedPhotoIndex keep the pending wallpaper request across the
     * asynchronous permission prompt; onRequestPermissionsResult reads selectedPhotoIndex when the
     * grant arrives.
     */
    int requestCode;
    private int selectedPhotoIndex;

    @Override
	public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperChangedReceiver);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime, not just while visible, so a change that
        // completes while paused still clears the flag and shows the toast.
        registerReceiver(wallpaperChangedReceiver, filter);

        // The theme colour is read only once; a value that is already set is kept.
        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeColor(this);
        }

		setToolbarTitle(R.string.Gallery84041_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // Size thumbnails so that at least three fit along the shorter side of the display
            itemSize = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);
            // spanCount is the width divided by itemSize, rounded up when it does not divide
            // evenly, and itemSize then shrinks to width / spanCount so the cells fill the width
            // exactly. Example: 1000x1920 gives itemSize min(333, 640) = 333, spanCount 1000 / 333
            // = 3, 3 < 3.003 so 4, then itemSize 1000 / 4 = 250; 1080x1920 gives 360, 3 and 360.
            spanCount = display.getWidth() / itemSize;
			if (spanCount < (double) display.getWidth() / itemSize) {
				spanCount++;
			}
			itemSize = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);

            switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

            recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, itemSize, this);

			if (layoutType == 1) {
				// Spacing is added only for the grid; the list layout gets no decoration.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
			}


			recyclerView.setAdapter(adapter);
		}

        // Fills the layout's ad container; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setContentView() {

		setContentView(R.layout.photo_index_main);
	}


	/**
	 * React to the user selecting an entry of a photo's context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The item id is the adapter position set in ThumbnailHolder.onCreateContextMenu; -1
		// (RecyclerView.NO_POSITION when the holder is unbound) is passed to super instead.
		int photoIndex = menuItem.getItemId();
		if (photoIndex != -1) {

			switch (menuItem.getGroupId()) {


				case 1: {
					if (canSetWallpaper) {
                        // Matches case 2 in onRequestPermissionsResult; the dialog listener below
                        // reads this field, while the direct request passes the literal 2.
                        requestCode = 2;
                        selectedPhotoIndex = photoIndex;

                        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, the explanation is shown first and the
                            // request is made only on OK; Cancel does nothing, so the wallpaper is
                            // not set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84041.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        requestCode);
                                                break;
                                            default:
                                        }
                                    }
                                };
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                                dialogBuilder.setMessage(msg);
                                dialogBuilder.setPositiveButton(android.R.string.ok, listener);
                                dialogBuilder.setNegativeButton(android.R.string.cancel, listener);
                                dialogBuilder.create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already granted: no prompt, the wallpaper is set at once.
                            setAsWallpaper(selectedPhotoIndex);
                        }
                    }
                    // Returns true even when canSetWallpaper is false, so the selection is always
                    // consumed.
                    return true;
				}
				case 2: {
					break;
				}
				case 3: {
					if (canShare) {

						if (canShare) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							// The MIME type is image/jpeg whatever the file's extension.
							shareIntent.setType("image/jpeg");

							Intent intent = null;

							String photoPath = getPhotoPath(photoIndex);
							if (photoPath != "") {
								// The URI names the app's FileAssetProvider authority followed by
								// the asset path; unlike the wallpaper path, nothing is copied to
								// storage.
								String assetContentProviderUrl = "content://landator.bathroom.decor.ideas.provider.FileAssetProvider/"
										+ photoPath;
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
										.parse(assetContentProviderUrl));

								intent = Intent.createChooser(shareIntent, getString(R.string.share_using));

							}
							if (intent != null) {
								startActivity(intent);
								return true;
							}
						}

					}
					break;
				}
				default: {
					return super.onContextItemSelected(menuItem);
				}

			}
			// Cases that break out of the switch (group 2, or share with an empty path) still
			// count as handled.
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}


	@Override
	public final void onPhotoClick(int photoIndex) {
		Class<?> contentActivityClass = null;
		try {
			// The detail activity is looked up by name at run time; if the class is missing, the
			// exception is swallowed and the tap does nothing.
			contentActivityClass = Class.forName("landator.bathroom.decor.ideas.Gallery84041_Content");

			final Intent detailView = new Intent(Gallery84041.this,
					contentActivityClass);

            // If a detail activity is already in the task, CLEAR_TOP clears the activities above
            // it rather than stacking a new one on top.
            detailView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The detail activity receives the grid position under "index_position".
			detailView.putExtra("index_position", photoIndex);

            Navigator.navigate(this, detailView);

		} catch (ClassNotFoundException e) {
		}
	}

	private String getPhotoPath(int photoIndex) {
		final Resources resources = getResources();
		// Full-size list, separate from the thumbnail list the adapter reads but indexed by the
		// same position; an empty entry yields "", meaning no photo.
		final String[] photoFiles = resources.getStringArray(R.array.Gallery84041_photo_files);
		if (!"".equals(photoFiles[photoIndex])) {
			return PHOTO_DIR + photoFiles[photoIndex];
		} else {
			return "";
		}
	}

	private Uri getPhotoUri(int photoIndex, boolean saveToPublicStorage) {
		final String photoPath = getPhotoPath(photoIndex);

		Uri imageUri = null;
		File destFile = null;

		if (photoPath != "") {
			// Parsed only to take the last path segment, e.g. ".../img3.jpg" gives "img3.jpg" and
			// extension ".jpg".
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				String extension = fileName.substring(fileName
						.lastIndexOf("."));
				String targetFileName = fileName;
				String targetFileExtension = extension;
				// Public copies are named "wallpaper" plus the original extension; otherwise the
				// asset's own name is kept.
				if (saveToPublicStorage) {
					if (fileName != null && !"".equals(fileName)) {
						targetFileExtension = fileName
								.substring(fileName.lastIndexOf("."));
						targetFileName = "wallpaper";
					} else {
						targetFileName = "wallpaper";
						targetFileExtension = ".jpg";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						targetFileName = "image";
						targetFileExtension = ".jpg";
					}
				}

				final File targetDir;
				// getExternalStoragePublicDirectory exists from FROYO on; older builds assemble
				// the same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Bathroom Decor Ideas");
				} else {
					targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
							File.separator + "Bathroom Decor Ideas");
				}
				if (!targetDir.exists()) {
					// The mkdirs result is not checked; a failure shows up later as an IOException
					// from the copy.
					targetDir.mkdirs();
				}
				String strImageUri = targetDir.getAbsolutePath();
				if (strImageUri != null) {
					strImageUri = buildUniqueFileUrl(strImageUri,
							targetFileName, targetFileExtension);
				}

				if (strImageUri != null) {
					imageUri = Uri.parse(strImageUri);
					if (imageUri != null) {
						destFile = new File(imageUri.getPath());
					}
				}
				if (destFile != null) {
					try {
						copyAssetToFile(getResources().getAssets()
										.openFd(photoPath), destFile);
						// Asks the media scanner to index the new file so it appears in galleries.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes a partial copy; imageUri is still returned, but setAsWallpaper
						// then finds no file and launches nothing unless a MediaStore row already
						// exists.
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return imageUri;
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the ad load when the base activity signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Completes the wallpaper request deferred in onContextItemSelected once
                    // permission is granted; a denial drops it without a message.
                    setAsWallpaper(selectedPhotoIndex);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private static String buildUniqueFileUrl(String targetDir,
			String fileName, String extension) {
		String targetFilePath = fileName + extension;
		File destFile = new File(targetDir, targetFilePath);

		int fileNumber = 0;
		while (destFile.exists()) {
			fileNumber++;
			targetFilePath = fileName + fileNumber + extension;
			destFile = new File(targetDir, targetFilePath);
		}

		return "file://" + targetDir + File.separator + targetFilePath;
	}

	private static void copyAssetToFile(AssetFileDescriptor assetFd,
			File destFile) throws IOException {
		// Copies in 8 KB blocks until read returns -1 at end of stream.
		byte[] buffer = new byte[8192]; // try to do I/O in blocks
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			for (int read; (read = is.read(buffer)) != -1;) {
				os.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Streams are closed even after a failed copy; closing the buffered output flushes its
			// last block, so a close failure is rethrown like a copy failure.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
}
