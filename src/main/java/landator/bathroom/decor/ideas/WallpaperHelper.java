package landator.bathroom.decor.ideas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds and opens the activities that can take a wallpaper.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Whether an activity takes ACTION_ATTACH_DATA for images, the "set as" route.
     */
    public static boolean supportsAttachData() {
        // Only answers whether something exists; it starts nothing.
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * Whether an activity takes ACTION_SET_WALLPAPER, the system's wallpaper picker.
     */
    public static boolean hasWallpaperPicker() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * startActivity throws ActivityNotFoundException when no activity takes the intent.
     * hasWallpaperPicker tells beforehand.
     */
    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        // Uses the application's package manager, so no activity is needed.
        PackageManager packageManager = AndromoApplication.getInstance().getPackageManager();
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
