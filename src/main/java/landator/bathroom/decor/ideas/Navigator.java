package landator.bathroom.decor.ideas;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that the app's screens open.
 */
public final class Navigator {
    private Navigator() {
    }

    /**
     * Adds no flags: the intent starts exactly as the caller built it.
     */
    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
