/*
 * Gives Glide's GIF decoder its bitmaps and work arrays from Glide's recycling pools. Bitmaps
 * always come from and return to the BitmapPool. Byte and int arrays use the ArrayPool when one is
 * given; otherwise they are freshly allocated and release does nothing.
 */
package glide.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * An implementation of {@link GifFrameDecoder.BufferProvider} that delegates to a
 * {@link BitmapPool}.
 */
public final class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
  private final ArrayPool arrayPool;
  private final BitmapPool bitmapPool;

  public BitmapPoolAdapter(BitmapPool bitmapPool, ArrayPool arrayPool) {
    this.bitmapPool = bitmapPool;
    this.arrayPool = arrayPool;
  }

  @Override
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    // getDirty may return a pooled bitmap whose pixels still hold earlier content.
    return bitmapPool.getDirty(width, height, config);
  }

  @Override
  public void release(Bitmap bitmap) {
    bitmapPool.put(bitmap);
  }

  @Override
  public byte[] obtainByteArray(int size) {
    // With no ArrayPool, every request allocates a new array of exactly size elements.
    return arrayPool == null ? new byte[size] : arrayPool.get(size, byte[].class);
  }

  @Override
  public void release(byte[] bytes) {
    // With no pool there is nowhere to return the array, so it is simply dropped.
    if(arrayPool == null){
      return;
    }
    arrayPool.put(bytes);
  }

  @Override
  public int[] obtainIntArray(int size) {
    return arrayPool == null ? new int[size] : arrayPool.get(size, int[].class);
  }

  @Override
  public void release(int[] array) {
    if(arrayPool == null){
      return;
    }
    arrayPool.put(array);
  }
}
