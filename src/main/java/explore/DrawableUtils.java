/*
 * Loads a drawable resource and tints it through the AndroidX compat wrappers, returning null when
 * the resource or the passed drawable is null.
 */
package explore;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawable != null ? tintDrawable(drawable, color) : drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not spill onto other
            // drawables loaded from the same resource.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, color);
        }

        return drawable;
    }
}
