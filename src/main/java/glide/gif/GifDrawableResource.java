/*
 * Wraps a GifDrawable so Glide can track its byte size, release it, and prepare its first frame
 * for drawing.
 */
package glide.gif;

import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * A resource wrapping a {@link GifDrawable}.
 */
public class GifDrawableResource extends DrawableResource<GifDrawable> {

  public GifDrawableResource(GifDrawable drawable) {
    super(drawable);
  }

  @Override
  public int getSize() {
    return drawable.getSize();
  }

  @Override
  public Class<GifDrawable> getResourceClass() {
    return GifDrawable.class;
  }


  @Override
  public void recycle() {
    // The animation is stopped before the drawable's frames are recycled.
    drawable.stop();
    drawable.recycle();
  }

  @Override
  public void initialize() {
    // Calls prepareToDraw on the first frame bitmap so it is ready before its first draw.
    drawable.getFirstFrame().prepareToDraw();
  }
}
