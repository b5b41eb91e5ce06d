package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Small helpers around an ImageView. */
public final class ImageViewUtils {

    private ImageViewUtils() {
    }

    /** The back arrow of the app bar; it turns with the layout direction. */
    public static Drawable getBackDrawable(Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material);
        if (drawable != null) {
            drawable.setAutoMirrored(true);
        }
        return drawable;
    }

    public static void setDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}
