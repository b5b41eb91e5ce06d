package utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Conversions between dp and pixels, and the screen's width. */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** {@code dp} in pixels of this screen, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The dimension resource {@code dimenRes} in dp. */
    public static float getDimensionDp(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes) / context.getResources().getDisplayMetrics().density;
    }

    /** The dimension resource {@code dimenRes} in sp, as {@code TextView.setTextSize(float)} takes it. */
    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes) / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float getDimenSp(Context context, int dimenRes) {
        return getDimension(context, dimenRes);
    }

    public static float getDimensionSp(Context context, int dimenRes) {
        return getDimension(context, dimenRes);
    }

    public static float getDimen(Context context, int dimenRes) {
        return getDimension(context, dimenRes);
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
