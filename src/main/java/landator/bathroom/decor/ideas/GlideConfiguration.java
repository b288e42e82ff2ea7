/*
 * Configures Glide to decode images as 32-bit ARGB_8888 and adds no extra components; only the
 * decode format differs from Glide's defaults.
 */
package landator.bathroom.decor.ideas;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

@SuppressWarnings("unused")
public class GlideConfiguration implements GlideModule {
    public GlideConfiguration() {
    }

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 keeps alpha and full colour at 4 bytes a pixel, twice the memory of RGB_565.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
