// Stand-in for the chart library's (MPAndroidChart, not served here) x-axis renderer: only the calls the app makes.
package N2;

import android.graphics.Canvas;
import android.graphics.Paint;

import E2.j_2;
import O2.f_2;
import O2.i_2;

public class m_2 {

    /** The axis drawn. */
    protected j_2 h;
    /** The paint of the labels. */
    protected Paint e = new Paint(Paint.ANTI_ALIAS_FLAG);

    public m_2(i_2 viewPortHandler, j_2 xAxis, f_2 trans) {
        h = xAxis;
    }

    /** Draws the labels at the x positions in [anchor] (x, y pairs), [offset] below [pos]. */
    protected void d(Canvas c, float pos, float[] anchor, float offset) {
        for (int i = 0; i < h.n; i++) {
            c.drawText(h.q(i), anchor[i * 2], pos + offset, e);
        }
    }
}
