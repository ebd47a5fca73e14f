package glide.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

import app.holder.ValueHolder;
import image.pool.BitmapPool;
import transform.ResourceTransformation;
import util.Preconditions;

/** Applies a Transformation to the first frame of a Gif. */
public class GifDrawableTransformation implements ResourceTransformation<GifDrawable> {
  private final ResourceTransformation<Bitmap> bitmapTransformation;

  /**
   * A null transformation is rejected here, so the later calls need no null checks.
   */
  public GifDrawableTransformation(ResourceTransformation<Bitmap> transformation) {
    bitmapTransformation = Preconditions.checkNotNull(transformation);
  }

  @Override
  public ValueHolder<GifDrawable> transform(
      Context context, ValueHolder<GifDrawable> resource, int outWidth, int outHeight) {
    GifDrawable gifDrawable = resource.get();
    BitmapPool bitmapPool = Glide.get(context).f();
    Bitmap firstFrame = gifDrawable.getFirstFrame();
    // The first frame is wrapped in a BitmapResource so the bitmap transformation can run on it
    // like any single image.
    ValueHolder<Bitmap> firstFrameResource =
        new BitmapResource(firstFrame, bitmapPool);
    ValueHolder<Bitmap> transformedResource =
        bitmapTransformation.transform(context, firstFrameResource, outWidth, outHeight);
    // A transformation may return its input holder unchanged. Only when it returns a different one
    // is the untransformed frame's holder reset. The one that comes back is still in use.
    if (!firstFrameResource.equals(transformedResource)) {
      firstFrameResource.reset();
    }
    // Set the frame transformation on the drawable
    Bitmap transform = transformedResource.get();
    // Only the first frame is transformed here. The drawable receives both the transformation and
    // its result.
    gifDrawable.setFrameTransformation(bitmapTransformation, transform);
    return resource;
  }

  /**
   * Equality, hash code and disk cache key all come from the wrapped transformation. Two wrappers
   * around equal transformations therefore share cache entries.
   */
  @Override
  public boolean equals(Object o) {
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
