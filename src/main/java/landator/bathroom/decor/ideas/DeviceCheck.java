package landator.bathroom.decor.ideas;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device, or its user's policy, lets the app do.
 */
public final class DeviceCheck {
    private DeviceCheck() {
    }

    /**
     * True where apps may not set the wallpaper: the device has none, or the user's policy
     * forbids setting it.
     */
    public static boolean isRestricted() {
        // isSetWallpaperAllowed exists only from API 24 (N), so older devices always report no
        // restriction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        // Uses the Application instance, so this must not run before AndromoApplication.onCreate.
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
