/*
 * Glide decoder that accepts any Drawable and wraps it unchanged, ignoring width, height and
 * options.
 */
package app.drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import android.graphics.drawable.Drawable;

public class DrawableResourceDecoder implements ResourceDecoder<Drawable, Drawable> {
  @Override
  public boolean handles(Drawable source, Options options) {
    // Claims every source, with no checks on type or options.
    return true;
  }

  @Override
  public Resource<Drawable> decode(Drawable source, int width, int height, Options options) {
    // A null source yields a null resource.
    return GenericDrawableResource.create(source);
  }
}
