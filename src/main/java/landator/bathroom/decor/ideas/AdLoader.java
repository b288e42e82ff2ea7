package landator.bathroom.decor.ideas;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import landator.bathroom.decor.ideas.ads.AdPlacement;

/**
 * Stand-in for the ad network, which is not part of this build: it loads no ad and leaves each
 * screen's ad slot empty and hidden.
 */
public final class AdLoader {
    private AdLoader() {
    }

    /**
     * Removes any views left in the slot and hides it with GONE, so the slot takes no layout
     * space. A null layout is ignored.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The placement is not read. Every placement gets the same empty, hidden slot.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        loadAd(activity, adLayout);
    }
}
