package landator.bathroom.decor.ideas;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts an image that ImageCache decoded later on the view that asked for it, unless the view has
 * been rebound to another path since (its tag then names that path).
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // The tag holds the path of the view's latest request.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // A null tag marks the view as showing its image.
            view.setTag(null);
        }
    }
}
