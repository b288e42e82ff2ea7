package landator.bathroom.decor.ideas;

/**
 * Told by a photo grid when the thumbnail at a position is tapped.
 */
public interface PhotoClickListener {
    /**
     * Zero-based grid position: a tap on the third cell gives 2.
     */
    void onPhotoClick(int position);
}
