// Stand-in for the chart library's (MPAndroidChart, not served here) value-to-pixel transformer: only the calls the app makes.
package O2;

import android.graphics.Matrix;
import android.graphics.Path;

public class f_2 {

    private final Matrix valueToPixel = new Matrix();

    /** The pixel position of the value point (x, y). */
    public c_2 b(float x, float y) {
        float[] point = {x, y};
        valueToPixel.mapPoints(point);
        return new c_2(point[0], point[1]);
    }

    /** Turns the value points (x, y pairs) in [pts] into pixel positions, in place. */
    public void h(float[] pts) {
        valueToPixel.mapPoints(pts);
    }

    /** Moves a path drawn in values to pixels. */
    public void f(Path path) {
        path.transform(valueToPixel);
    }
}
