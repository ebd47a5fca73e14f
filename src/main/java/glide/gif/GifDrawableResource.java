package glide.gif;

import drawable.BaseDrawableResource;

/**
 * A resource wrapping a {@link GifDrawable}.
 */
public class GifDrawableResource extends BaseDrawableResource<GifDrawable> {

  public GifDrawableResource(GifDrawable drawable) {
    super(drawable);
  }

  /**
   * The size reported to the cache is the drawable's own byte count.
   */
  @Override
  public int getSize() {
    return drawable.getByteSize();
  }

  @Override
  public Class<GifDrawable> getResourceClass() {
    return GifDrawable.class;
  }


  /**
   * Stops playback before recycling the drawable.
   */
  @Override
  public void reset() {
    drawable.stop();
    drawable.recycle();
  }

  /**
   * Only the first frame's bitmap is prepared ahead of drawing.
   */
  @Override
  public void prepare() {
    drawable.getFirstFrame().prepareToDraw();
  }
}
