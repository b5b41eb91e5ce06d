package app.drawable;

import X0.h_2;
import X0.j_2;

import Z0.v_2;

import android.graphics.drawable.Drawable;

public class DrawableResourceDecoder implements j_2<Drawable, Drawable> {
  @Override
  public boolean b(Drawable source, h_2 options) {
    return true;
  }

  @Override
  public v_2<Drawable> a(Drawable source, int width, int height, h_2 options) {
    return GenericDrawableResource.create(source);
  }
}
