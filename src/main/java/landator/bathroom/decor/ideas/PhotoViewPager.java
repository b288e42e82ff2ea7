package landator.bathroom.decor.ideas;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. activeView is the view that the current page works with; the viewers clear
 * it when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Package-private, so the viewers set and clear it directly, without accessors.
     */
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
