package landator.bathroom.decor.ideas;

import com.bumptech.glide.d.a;
import com.bumptech.glide.GlideBuilder;

/**
 * Glide module that adjusts the builder before Glide is used.
 */
@SuppressWarnings("unused")
public class GlideConfiguration implements a {
    public GlideConfiguration() {
    }

    @Override
    public final void a(GlideBuilder builder) {
        // Decodes images with 32-bit ARGB colour rather than a lower-quality default.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
