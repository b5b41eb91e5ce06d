/*
 * Concrete wrapper for any Drawable, built only through create. It reports the drawable's runtime
 * class and a byte size estimated from its intrinsic size.
 */
package app.drawable;

import com.bumptech.glide.load.engine.Resource;

import android.graphics.drawable.Drawable;

final class GenericDrawableResource extends DrawableResource<Drawable> {
  private GenericDrawableResource(Drawable drawable) {
    super(drawable);
  }

  static Resource<Drawable> create(Drawable drawable) {
    // A null drawable gives null instead of throwing in the superclass constructor.
    if (drawable != null) {
      return new GenericDrawableResource(drawable);
    } else {
      return null;
    }
  }

  @Override
  public Class<Drawable> getResourceClass() {
    return (Class<Drawable>) drawable.getClass();
  }

  // Estimated size in bytes, assuming 4 bytes per pixel
  @Override
  public int getSize() {
    // For example, 100×50 gives 20000 bytes. A drawable with no intrinsic size reports -1: -1×50×4
    // = -200 becomes 1, and -1×-1×4 = 4.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  /**
   * Nothing is released here, so the wrapped drawable stays usable.
   */
  @Override
  public void recycle() {

  }
}
