package glide.gif;

import android.graphics.Bitmap;

import decoder.GifFrameDecoder;
import pool.ArrayPool;
import image.pool.BitmapPool;

/**
 * An implementation of {@link GifFrameDecoder.BufferProvider} that delegates to a
 * {@link BitmapPool}.
 */
public final class BitmapPoolAdapter implements GifFrameDecoder.BufferProvider {
  /**
   * arrayPool may be null; bitmaps always go through bitmapPool.
   */
  private final ArrayPool arrayPool;
  private final BitmapPool bitmapPool;

  public BitmapPoolAdapter(BitmapPool bitmapPool, ArrayPool arrayPool) {
    this.bitmapPool = bitmapPool;
    this.arrayPool = arrayPool;
  }

  @Override
  public Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
    return bitmapPool.acquire(width, height, config);
  }

  @Override
  public void releaseBitmap(Bitmap bitmap) {
    bitmapPool.release(bitmap);
  }

  @Override
  public byte[] obtainByteArray(int size) {
    // Without an array pool, each request allocates a fresh array and release does nothing. The
    // arrays are then left to garbage collection.
    return arrayPool == null ? new byte[size] : arrayPool.acquire(size, byte[].class);
  }

  @Override
  public void releaseByteArray(byte[] bytes) {
    if(arrayPool == null){
      return;
    }
    arrayPool.release(bytes);
  }

  @Override
  public int[] obtainIntArray(int size) {
    return arrayPool == null ? new int[size] : arrayPool.acquire(size, int[].class);
  }

  @Override
  public void releaseIntArray(int[] array) {
    if(arrayPool == null){
      return;
    }
    arrayPool.release(array);
  }
}
