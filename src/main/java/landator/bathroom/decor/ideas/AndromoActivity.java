package landator.bathroom.decor.ideas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets up the layout, the toolbar and Up navigation from the hooks
 * that each screen overrides.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Each screen inflates its own layout here. onCreate calls this after super.onCreate and
     * before it looks up the toolbar.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail style must go onto the theme before super.onCreate, because views inflated
        // later read their attributes from the theme as it stands then. Passing true lets the
        // style's values override ones the theme already sets.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // The toolbar lookup needs the layout from setContentView. A layout without R.id.toolbar
        // keeps whatever action bar the theme gives, if any.
        if (isToolbarEnabled()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // Up is shown only when a parent class can be loaded, the same test onOptionsItemSelected
        // uses to navigate.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The style that a detail screen lays over the theme. The app has no header image.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Called by the ad network once it is ready to fill delayed ad slots.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = NavigationHelper.findParentClass(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                // CLEAR_TOP finishes the activities above an existing instance of the parent in
                // this task instead of stacking another copy on top. When no parent loads, Home
                // falls through to the superclass.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.navigate(this, intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen's parent can be reached for Up navigation.
     */
    public static class NavigationHelper {

        /**
         * True when a class named in the activity's parent class names can be loaded. The style
         * says how Up is shown; "material" (an Up arrow in the toolbar) is the only one.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            // The style argument is not read. Only whether a parent class loads counts.
            return findParentClass(activity) != null;
        }

        /**
         * Returns the first name that Class.forName resolves, so later names are fallbacks. A null
         * or empty array, or no loadable name, gives null. The names must be fully qualified.
         */
        static Class<?> findParentClass(AndromoActivity activity) {
            String[] classNames = activity.getParentClassNamesArray();
            if (classNames != null) {
                for (String className : classNames) {
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        // try the next one
                    }
                }
            }
            return null;
        }
    }
}
