package app.drawable;

import Z0.v_2;

import android.graphics.drawable.Drawable;

final class GenericDrawableResource extends DrawableResource<Drawable> {
  private GenericDrawableResource(Drawable drawable) {
    super(drawable);
  }

  static v_2<Drawable> create(Drawable drawable) {
    if (drawable != null) {
      return new GenericDrawableResource(drawable);
    } else {
      return null;
    }
  }

  @Override
  public Class<Drawable> d() {
    return (Class<Drawable>) drawable.getClass();
  }

  // Estimated size in bytes, assuming 4 bytes per pixel
  @Override
  public int c() {
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void b() {

  }
}
