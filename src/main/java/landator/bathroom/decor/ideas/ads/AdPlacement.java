package landator.bathroom.decor.ideas.ads;

/**
 * Where on a screen an ad slot sits.
 */
public enum AdPlacement {
    /**
     * The only placement, so every slot sits in the content area.
     */
    CONTENT
}
