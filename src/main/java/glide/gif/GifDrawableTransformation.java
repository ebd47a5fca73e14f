/*
 * Lets any Bitmap transformation work on a GIF. It wraps the first frame in a pool-backed
 * BitmapResource, runs the transformation on it, and passes both the transformation and its result
 * to the drawable through setFrameTransformation. The drawable is changed in place, so the input
 * resource is returned. equals, hashCode and the disk cache key all delegate to the wrapped
 * transformation, so two instances wrapping equal transformations share cache entries.
 */
package glide.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/** Applies a Transformation to the first frame of a Gif. */
public class GifDrawableTransformation implements Transformation<GifDrawable> {
  private final Transformation<Bitmap> bitmapTransformation;

  public GifDrawableTransformation(Transformation<Bitmap> transformation) {
    // A null transformation is rejected here, so the other methods can call bitmapTransformation
    // without null checks.
    bitmapTransformation = Preconditions.checkNotNull(transformation);
  }

  @Override
  public Resource<GifDrawable> transform(
      Context context, Resource<GifDrawable> resource, int outWidth, int outHeight) {
    GifDrawable gifDrawable = resource.get();
    BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
    Bitmap firstFrame = gifDrawable.getFirstFrame();
    Resource<Bitmap> firstFrameResource =
        new BitmapResource(firstFrame, bitmapPool);
    Resource<Bitmap> transformedResource =
        bitmapTransformation.transform(context, firstFrameResource, outWidth, outHeight);
    // If the transformation returned the very resource it was given, that resource is the result
    // and must not be recycled. Otherwise the wrapper around the untransformed first frame is
    // recycled, which hands its bitmap to the pool.
    if (!firstFrameResource.equals(transformedResource)) {
      firstFrameResource.recycle();
    }
    // Set the frame transformation on the drawable
    Bitmap transform = transformedResource.get();
    gifDrawable.setFrameTransformation(bitmapTransformation, transform);
    // The same resource comes back because its drawable was modified rather than replaced.
    return resource;
  }

  @Override
  public boolean equals(Object o) {
    // Any object that is not a GifDrawableTransformation, including null, is unequal.
    if (o instanceof GifDrawableTransformation) {
      GifDrawableTransformation other = (GifDrawableTransformation) o;
      return bitmapTransformation.equals(other.bitmapTransformation);
    }
    return false;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    bitmapTransformation.updateDiskCacheKey(messageDigest);
  }

  @Override
  public int hashCode() {
    return bitmapTransformation.hashCode();
  }
}
