// Stand-in for the host: android.app.wallpaper.WallpaperDescription is an SDK 36 class that
// Robolectric 4.18.1's wallpaper shadow names but the SDK 35 jar lacks. Without it even
// WallpaperManager.getInstance() fails under Robolectric; an empty class is enough.
package android.app.wallpaper;

public final class WallpaperDescription {
}
