package landator.bathroom.decor.ideas;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads values from a screen's theme.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * The colorPrimary of the context's theme.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        // true follows references, so a colour given as a resource reference yields the colour
        // itself.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
