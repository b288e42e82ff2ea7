package landator.bathroom.decor.ideas;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, its title and its caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * The arguments are the page's state. They survive recreation, unlike the imageCache field.
     */
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "caption_visible";

    private ImageCache imageCache;
    private View captionLayout;

    /**
     * cache goes only into a field, not the Bundle, so a recreated page lacks it and onCreateView
     * fetches the shared one.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captionLayout = view.findViewById(R.id.caption_layout);
        captionLayout.setVisibility(args.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // Lets a long press on the photo open the activity's context menu.
        registerForContextMenu(photo);
        // A page restored by the pager after recreation comes without the cache it was made with.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        // Set before load, so a miss's callback, which runs later on the main thread, finds the
        // path it asked for.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.load(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // A hit is shown at once. Clearing the tag matches what the callback does after a late
            // delivery.
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, setCaptionVisible only updates the arguments.
        captionLayout = null;
    }

    /**
     * Shows or hides the caption, fading it when animate is true. A page whose view is not made
     * yet keeps the flag for when it is.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Stored first, so a view made later, or a recreated page, shows the latest state.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionLayout == null) {
            return;
        }
        if (animate) {
            captionLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
