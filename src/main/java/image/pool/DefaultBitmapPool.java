/*
 * Implements Glide's BitmapPool without keeping anything: each get allocates a fresh bitmap, put
 * recycles the given bitmap at once, and trim and clear have nothing to release.
 */
package image.pool;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * BitmapPool implementation that does not store any {@link Bitmap}s.
 */
public class DefaultBitmapPool implements BitmapPool {

    public DefaultBitmapPool() {
    }

    @Override
    public void trimMemory(int level) {
    }

    @Override
    public void clearMemory() {
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void put(Bitmap bitmap) {
        bitmap.recycle();
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // A freshly created bitmap holds no old pixels, so the dirty variant can simply reuse get.
        return get(width, height, config);
    }
}
