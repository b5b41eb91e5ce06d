package explore;

import android.graphics.drawable.GradientDrawable;

/** Builds the coloured backdrop that cover images sit on. */
public class GradientUtils {

    /**
     * A top-to-bottom gradient through the given colours; one colour gives a plain fill.
     * Returns null when there is no colour.
     */
    public static GradientDrawable createGradientDrawable(int[] colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            drawable.setColors(colors);
        }
        return drawable;
    }
}
