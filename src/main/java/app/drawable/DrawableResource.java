package app.drawable;

import Z0.r_2;
import Z0.v_2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import t1.j_2;

/**
 * A base {@link Z0.v_2} implementation for wrapping {@link Drawable}s.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements v_2<T>, r_2 {
  protected final T drawable;

  public DrawableResource(T drawable) {
     this.drawable = (T) j_2.d(drawable);
  }

  @Override
  public final T get() {
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      return drawable;
    } else {
      return (T) constantState.newDrawable();
    }
  }

  @Override
  public void a() {
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
    } else if (drawable instanceof k1.c_2) {
      ((k1.c_2) drawable).e().prepareToDraw();
    }
  }
}
