/*
 * Shows a swipeable gallery of photos bundled as assets, one full-screen fragment per entry in a
 * string-array resource, each with a title and a caption. The pager adapter builds fragments from
 * parallel file, title and caption arrays and keeps weak references to them, so the caption toggle
 * can reach every live fragment. captionsVisible is shared state, saved under "CaptionState" when
 * the activity is recreated. Sharing and set-as-wallpaper are offered from both the options menu
 * and a context menu; wallpaper first checks the storage permission, then either streams the asset
 * to WallpaperManager or exports it to Pictures, registers it in the media store and opens an
 * ACTION_ATTACH_DATA chooser. A wallpaper-changed receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast only while wallpaperPending is set.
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
 * Detail activity that hosts the photo pager and listens to its page changes, so caption state
 * stays in step as the user swipes.
 */
public class Gallery84039_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so every instance of this activity shares one helper; isParentReachable uses it.
	 */
	private static AndromoActivity.NavigationHelper parentHelper = new NavigationHelper();

	// Whether to open at the position passed with the intent extras.
	private boolean restorePosition = true;

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	int selectedIndex = -1;

	/**
	 * Read once at construction; when DeviceCheck reports a restricted device, the wallpaper menu
	 * items are removed and setAsWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isRestricted();
	private boolean shareEnabled = true;

	/**
	 * Also decides in onCreateOptionsMenu whether the captions toggle item is kept at all.
	 */
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set to true just before a direct WallpaperManager write and cleared on failure or by the
	 * receiver, so the success toast only follows writes made by this activity, not changes made
	 * through the chooser.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Starts from the default and is overwritten from saved state in onCreate and
	 * onRestoreInstanceState; new fragments read it in getItem.
	 */
	private boolean captionsVisible = captionsDefault;

	/**
	 * Obtained in onCreate and passed to every fragment the adapter creates.
	 */
	private ImageCache imageCache = null;

	/**
	 * Must equal the case label in onRequestPermissionsResult, which only handles request code 2.
	 */
	private int permissionRequestCode;

	/**
	 * Exports the given position image to the user Pictures folder.
	 */
	private Uri exportPhoto(final int position, final boolean isWallpaper)
	{
		Uri imageUri = null;
		File image = null;
		// An empty path means the position is out of range or its array entry is blank; in that
		// case nothing is written and null is returned.
		final String assetPath = this.getPhotoPath(position);
		if (assetPath != "")
		{
			final Uri photoUri = Uri.parse(assetPath);
			if (photoUri != null)
			{
				String lastPathSegment = photoUri.getLastPathSegment();
				String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				String filePart;
				// Wallpaper exports use the fixed base name "wallpaper" with the source extension,
				// so repeated exports become wallpaper.jpg, wallpaper1.jpg, and so on.
				if (isWallpaper)
				{
					if (lastPathSegment != null && !"".equals(lastPathSegment))
					{
						extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
					}
					else
					{
						extension = ".jpg";
					}
					filePart = "wallpaper";
				}
				else
				{
					if (lastPathSegment != null && !"".equals(lastPathSegment))
					{
						filePart = lastPathSegment;
					}
					else
					{
						filePart = "image";
						extension = ".jpg";
					}
				}
				File path;
				// FroYo and later use the public Pictures directory; older builds assemble the
				// same Pictures subfolder under the storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					// Call the newer FroYo public directory method.
					File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					path = new File(file, File.separator + "Bathroom Decor Ideas");
				}
				else
				{
					File file = Environment.getExternalStorageDirectory();
					path = new File(file + File.separator + "Pictures" + File.separator + "Bathroom Decor Ideas");
				}
				if (!path.exists())
				{
					path.mkdirs();
				}
				String imagePath = path.getAbsolutePath();
				if (imagePath != null)
				{
					// Generate a unique filename for the photo.
					imagePath = Gallery84039_Content.uniqueFileUri(imagePath, filePart, extension);
				}
				// Generate the final filepath.
				if (imagePath != null)
				{
					imageUri = Uri.parse(imagePath);
					if (imageUri != null)
					{
						image = new File(imageUri.getPath());
					}
				}
				if (image != null)
				{
					try
					{
						// openFd only works for assets stored uncompressed in the package;
						// otherwise it throws IOException and the catch below runs.
						AssetFileDescriptor imageDescriptor = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(imageDescriptor, image);

						// Make the image visible from the external storage.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					}
					catch (IOException ioex)
					{
						ioex.printStackTrace();
						// Removes any partly written file, but the URI computed above is still
						// returned to the caller.
						image.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return imageUri;
	}

	/**
	 * Returns a unique filepath with the given directory path, filename and extension.
	 */
	private static String uniqueFileUri(final String dirPath, final String baseName, final String ext)
	{
		String filePath = null;
		int copy = 0;
		String fileName = baseName + ext;
		File newFile = new File(dirPath, fileName);
		while (newFile.exists())
		{
			copy++;
			fileName = baseName + copy + ext;
			newFile = new File(dirPath, fileName);
		}
		filePath = "file://" + dirPath + File.separator + fileName;

		return filePath;
	}

	/**
	 * Check for permissions and apply wallpaper.
	 */
	private void checkPermissionAndApply()
	{
		permissionRequestCode = 2;

		// When the permission is already held, the current page is applied at once; otherwise the
		// result arrives later in onRequestPermissionsResult, which then calls setAsWallpaper.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, final int which)
					{
						// Only the positive button requests the permission; cancelling closes the
						// dialog without setting a wallpaper.
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							// Request the permission.
							ActivityCompat.requestPermissions(
									Gallery84039_Content.this, 
									new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
									permissionRequestCode);
							break;

						default:
							break;
						}
					}
				};
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder
				.setMessage(this.getString(R.string.file_save_permission_request))
				.setPositiveButton(android.R.string.ok, dialogListener)
				.setNegativeButton(android.R.string.cancel, dialogListener);
				dialogBuilder.create().show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(
						this, 
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
						2);
			}
		}
		else
		{
			// Permission has already been granted.
			this.setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Updates the fragment state based on the given caption visibility setting.
	 */
	private void updateFragmentState(final int position, final boolean visible, final boolean animate)
	{
		// The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
		if (position >= 0 && position < pagerAdapter.getCount())
		{
			// instantiateItem returns the fragment the adapter already holds for this position, or
			// creates one through getItem, so this call can also create the fragment.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fragment != null)
			{
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	/**
	 * Copies the asset into the file in 8192-byte chunks until read returns -1; both streams are
	 * closed in finally, and IOExceptions are printed and rethrown to exportPhoto.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor asset, final File file) throws IOException 
	{
		InputStream in = null;
		OutputStream out = null;
		try 
		{
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			int len;
			while ((len = in.read(buf)) != -1)
			{ 
				out.write(buf, 0, len); 
			} 
		} 
		catch (final IOException e)
		{
			e.printStackTrace();
			throw e;
		} 
		finally
		{ 
			try
			{ 
				if (in != null) { in.close(); } 
				if (out != null) { out.close(); } 
			} 
			catch (final IOException e)
			{ 
				e.printStackTrace();
				throw e;
			} 
		} 
	}

	/**
	 * Returns a chooser that wraps an ACTION_SEND intent, or null when sharing is off or the
	 * position has no photo.
	 */
	private Intent createShareIntent(final int position)
	{
		Intent intent = null;
		if (shareEnabled)
		{
			if (this.shareEnabled)
			{
				intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is always image/jpeg, whatever extension the asset has.
				intent.setType("image/jpeg");
				final String photoPath = this.getPhotoPath(position);
				// The stream URI points the content provider at the asset-relative path, so the
				// receiving app reads the asset without any file being exported.
				if (photoPath != "")
				{
					// Use the FileAssetProvider.
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bathroom.decor.ideas.provider.FileAssetProvider/" + photoPath));
				}
				else
				{
					intent = null;
				}
			}
		}
		if (intent != null)
		{
			intent = Intent.createChooser(intent, this.getString(R.string.share_using));
		}
		return intent;
	}

	/**
	 * Returns the path to photo given by the position.
	 */
	private String getPhotoPath(final int position)
	{
		// Prefixes the array entry with the gallery's asset folder; for example, entry "a.jpg" at
		// position 0 gives "Gallery84039/gallery_581177_182190_84039/a.jpg", while an out-of-range
		// position or blank entry gives "".
		String path = "";
		
		final Resources resources = getResources();
		final String[] photos = resources.getStringArray(R.array.Gallery84039_photo_files);
		if (position >= 0 && position < photos.length)
		{
			if (!"".equals(photos[position]))
			{
				path = "Gallery84039/gallery_581177_182190_84039/" + photos[position];
			}
		}
		
		return path;
	}

	/**
	 * Sets the given image (by its position within the content) as an Android
	 * system wallpaper.
	 */
	private void setAsWallpaper(final int position)
	{
		// Do nothing if this operation is disabled.
		if (wallpaperEnabled)
		{
			// Devices older than Gingerbread without attach-data support get the asset streamed
			// straight into WallpaperManager.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData())
			{
				// Set the wallpaper directly from the asset.
				final String photoPath = this.getPhotoPath(position);
				if (photoPath != "")
				{
					try
					{
						// Set before setStream so that the wallpaper-changed broadcast this write
						// triggers finds it true and shows the success toast.
						wallpaperPending = true;
						InputStream image = getResources().getAssets().open(photoPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(image);
						}
						finally
						{
							image.close();
						}
						this.getActivityTitleForAnalytics();
					}
					catch (IOException exception)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (wallpaperEnabled)
				{
					// Other devices hand the image to another app; since wallpaperEnabled is true
					// here, exportPhoto names the file "wallpaper".
					final String photoPath = this.getPhotoPath(position);
					if (photoPath != "")
					{
						// Export the photo so that it can be passed to other apps.
						Uri exportPath = this.exportPhoto(position, this.wallpaperEnabled);
						File file = new File(exportPath.getPath());
						final String filePath = file.getAbsolutePath();

						// Look the image up in the media store.
						Uri imageUri = null;
						// Looks up an existing media-store row by file path, so repeated exports
						// of the same path reuse its content URI instead of inserting again.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
								MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] {
										filePath }, null);
						if (c != null && c.moveToFirst())
						{
							int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));           
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (file.exists())
						{
							// Add the image to the media store.
							ContentValues values = new ContentValues();
							// An exported file with no media-store row is inserted by its path,
							// which gives a content URI other apps can be granted access to.
							values.put(MediaStore.Images.Media.DATA, filePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null)
						{
							c.close();
						}
						if (imageUri != null)
						{
							final Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setAsIntent.setDataAndType(imageUri, "image/*");
							setAsIntent.putExtra("mimeType", "image/*");
							// The grant flags let whichever app is picked read the content URI.
							setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.getActivityTitleForAnalytics();
							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException anfex)
							{
								if (WallpaperHelper.hasWallpaperPicker())
								{
									WallpaperHelper.openWallpaperPicker(this);
								}
								else
								{
									try
									{
										if (photoPath != "")
										{
											try
											{
												wallpaperPending = true;
												InputStream image = getResources().getAssets().open(photoPath);
												try
												{
													WallpaperManager.getInstance(this).setStream(image);
												}
												finally
												{
													image.close();
												}
												this.getActivityTitleForAnalytics();
											}
											catch (IOException exception)
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException npe)
									{
										// Ignore this case.
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// Ignored.
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
	{
		// During a drag both the current page and the next one are on screen, so both get the
		// current caption state, without animation.
		this.updateFragmentState(position, captionsVisible, false);
		this.updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(final int position)
	{
		// Set the new position state to the fragment.
		pager.activeView = null;
		this.updateFragmentState(position, captionsVisible, false);
	}

	/**
	 * Creates the fragments on demand and tracks them by position, so caption changes can reach
	 * fragments the adapter already holds.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * The references are weak so this map does not keep destroyed fragments alive; destroyItem
		 * clears a reference but leaves its key in place.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// The page count is read from the resource array on every call, so it always matches
			// the array used by getItem and getPhotoPath.
			Resources resources = getResources();
			final String[] files = resources.getStringArray(R.array.Gallery84039_photo_files);
			return files.length;
		}

		@Override
		public final Fragment getItem(final int position)
		{
		    // Default empty result value.
			PhotoViewerFragment fragment = null;

		    final Resources resources = getResources();
			if (resources != null)
			{
				// The title and caption arrays are indexed with the same position as the file
				// array, so they must be at least as long as it.
				final String[] files = resources.getStringArray(R.array.Gallery84039_photo_files);
				final String[] titles = resources.getStringArray(R.array.Gallery84039_photo_titles);
				final String[] captions = resources.getStringArray(R.array.Gallery84039_photo_captions);
				
				if ((files != null) && (titles != null) && (captions != null))
				{
					// captionsVisible is read when the fragment is created, so pages built after a
					// toggle start in the current state.
					fragment = PhotoViewerFragment.newInstance("Gallery84039/gallery_581177_182190_84039/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
				}
			}
			return fragment;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null)
			{
				// Remove the old reference.
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null)
				{
					fragmentRef.clear();
				}
				// Replaces any earlier reference for this position so the caption toggle always
				// reaches the fragment now attached.
				fragmentRefs.put(position, new WeakReference<Fragment>((PhotoViewerFragment) fragment));
			}
			return fragment;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString(R.string.Gallery84039_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Swaps the unpinned detail styles for their pinned counterparts; any other style is
		// returned unchanged.
		int theme = super.getDetailOverridesResId();
		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (theme == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return theme;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentHelper.isReachable(this, "material");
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

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Determine which photo the context menu refers to.
		final int position = pager.getCurrentItem();
		if (position != -1)
		{
			// These group IDs match those added in onCreateContextMenu: 1 sets the wallpaper, 3
			// shares; group 2 only closes the menu.
			switch (item.getGroupId())
			{
			case 3:
				if (shareEnabled)
				{
					Intent shareIntent = this.createShareIntent(position);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				return true;

			case 1:
				if (wallpaperEnabled)
				{
					// Check for permissions and perform the wallpaper switch.
					this.checkPermissionAndApply();
				}
				return true;
			case 2:
				// Do nothing (close the menu).
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		this.setToolbarTitle(R.string.Gallery84039_activity_title);

		// Restore the state if available, otherwise follow the defaults.
		captionsVisible = savedState != null ?
				// Restore state.
				savedState.getBoolean("CaptionState", true)
				// Default.
				: captionsDefault;

		imageCache = ImageCache.getInstance(this);

		// Add an intent receiver identifying wallpaper parameter change completion.
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the receiver only acts while
		// wallpaperPending is set.
		this.registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Initialize the adapter.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Bind the ViewPager user interface object.
		pager = (PhotoViewPager) this.findViewById(R.id.pager);

		// Add the spacing in between.
		final int dp = 16;
		// Converts 16dp to pixels for the current screen; for example, at density 2.0 the page
		// margin is 32px.
		final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				dp, 
				getResources().getDisplayMetrics());
		pager.setPageMargin(px);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (restorePosition)
		{
			final Bundle extras = this.getIntent().getExtras();
			int position = -1;
			if (extras != null)
			{
				// -1 means no start position was passed; setCurrentItem(position, false) jumps
				// there without animating.
				position = extras.getInt("index_position", -1);
			}
			if (position != -1)
			{
				pager.setCurrentItem(position, false);
			}
		}

		// Load the content ad.
		final LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		MenuItem item;
		if (menu != null)
		{
			// The inflated menu contains the captions and wallpaper items; they are removed here
			// when their feature is off.
			if (!captionsDefault)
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
			// The share item is added in code with R.id.share, so onOptionsItemSelected handles it
			// the same way as the inflated items.
			item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Add an icon.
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

		// Loads the ad into the same content layout that onCreate used.
		final LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Remove the registered intent receiver.
		this.unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.share:
			Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
			startActivity(shareIntent);
			return true;

		case R.id.set_as_wallpaper:
			// Check for permissions and perform the wallpaper switch.
			this.checkPermissionAndApply();
			return true;

		case R.id.captions:
			// Notify the fragments about a change of caption visibility state. 
			captionsVisible = !captionsVisible;
			final int position = pager.getCurrentItem();
			updateFragmentState(position, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i ++)
			{
				Fragment cached = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null)
				{
					cached = ref.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i != position && fragment != null)
				{
					// Do not animate other fragment changes.
					fragment.setCaptionVisible(captionsVisible, false);
				}
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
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
		// The result arrays are empty when the request was cancelled; if the permission was
		// granted, the wallpaper is applied to the page that is current when the result arrives.
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Permission was granted, set the wallpaper.
				this.setAsWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Restore the captions state.
		if (savedInstanceState != null)
		{
			// Runs after onCreate and sets the same value again from the saved bundle, defaulting
			// to visible when the key is missing.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true); 
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Store the captions state.
			savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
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
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * Shows a success toast for each wallpaper change while a direct write is pending, then clears
	 * the flag so later changes made elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, final Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

}
