package landator.bathroom.decor.ideas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the photos in the assets and keeps the decoded images, one cache for the application.
 */
public class ImageCache {
    /**
     * Replaced by getInstance when asked with a different application context.
     */
    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Counted in kilobytes to match the limit; the +1 keeps a bitmap under 1 KB from
                // counting as zero. A 160x160 ARGB_8888 bitmap has 640-byte rows, so 640 * 160 /
                // 1024 + 1 = 101.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Compared by identity: a new application gets a new, empty cache, while any context of
        // the same application shares this one.
        if (instance == null || instance.context != application) {
            instance = new ImageCache(application);
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset at once, or returns null and decodes the asset off
     * the main thread, then caches it and hands it to the callback on the main thread.
     */
    public BitmapDrawable load(String assetPath, ImageLoadCallback callback) {
        // A hit also marks the entry as the most recently used.
        BitmapDrawable cached = drawables.get(assetPath);
        if (cached == null) {
            // Each miss starts its own task, so a path missed twice before its first decode ends
            // is decoded twice. The later put replaces the earlier entry.
            new DecodeTask(assetPath, callback).execute();
        }
        return cached;
    }

    private final class DecodeTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final String assetPath;
        private final ImageLoadCallback callback;

        DecodeTask(String assetPath, ImageLoadCallback callback) {
            this.assetPath = assetPath;
            this.callback = callback;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            try {
                InputStream stream = context.getAssets().open(assetPath);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // decodeStream gives null when the data is not an image it can decode.
                    return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
                } finally {
                    // Runs whether or not decoding throws.
                    stream.close();
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            // Runs on the main thread. A failed decode neither caches nor calls back, so the view
            // keeps its tag and no image.
            if (drawable != null) {
                drawables.put(assetPath, drawable);
                callback.onImageLoaded(drawable);
            }
        }
    }
}
