// Stand-in for the chart library's (MPAndroidChart, not served here) sizing utilities: only the calls the app makes.
package O2;

import android.content.res.Resources;

public final class h_2 {

    private h_2() {
    }

    /** [dp] density-independent pixels in pixels. */
    public static float e(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
