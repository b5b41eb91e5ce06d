// Stand-in for the chart library's (MPAndroidChart, not served here) view-port handler: where the chart's content
// lies in the view, and how far it is zoomed.
package O2;

import android.graphics.RectF;

public class i_2 {

    private final RectF content = new RectF();
    private final float scaleX = 1f;

    /** The top of the content, in pixels. */
    public float j() {
        return content.top;
    }

    /** The bottom of the content, in pixels. */
    public float f() {
        return content.bottom;
    }

    /** The left edge of the content, in pixels. */
    public float h() {
        return content.left;
    }

    /** The right edge of the content, in pixels. */
    public float i() {
        return content.right;
    }

    /** The zoom on the x axis. */
    public float r() {
        return scaleX;
    }
}
