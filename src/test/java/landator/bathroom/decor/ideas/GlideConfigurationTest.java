/*
 * Checks that the Glide instance built for the application decodes with PREFER_ARGB_8888, the
 * format the app's Glide configuration is expected to set.
 */
package landator.bathroom.decor.ideas;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideFindsTheModuleInTheManifestAndDecodesInArgb8888() throws Exception {
        // Glide.get builds the singleton on its first call, applying any configured modules then.
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Glide 3.7.0 keeps the builder's decode format behind a package-private getter.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
