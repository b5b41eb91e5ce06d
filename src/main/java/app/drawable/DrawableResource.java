/*
 * Wraps a non-null Drawable as a Glide Resource. get hands out a fresh copy from the drawable's
 * ConstantState when it has one, so that callers do not share mutable drawable state; otherwise it
 * returns the wrapped instance itself. initialize prepares the bitmap, or the first GIF frame, for
 * drawing ahead of time.
 */
package app.drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.util.Preconditions;

/**
 * A base {@link Resource} implementation for wrapping {@link Drawable}s.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
  protected final T drawable;

  public DrawableResource(T drawable) {
     // A null drawable is rejected here with an exception.
     this.drawable = Preconditions.checkNotNull(drawable);
  }

  @Override
  public final T get() {
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      return drawable;
    } else {
      // newDrawable builds a separate instance that shares the constant state but has its own
      // bounds and alpha.
      return (T) constantState.newDrawable();
    }
  }

  @Override
  public void initialize() {
    // Any other drawable type gets no preparation.
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
    } else if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
      ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).getFirstFrame().prepareToDraw();
    }
  }
}
