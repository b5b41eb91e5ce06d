// Stand-in for the chart library's (MPAndroidChart, not served here) renderer of the x axis that has a position: only
// the calls the app makes. It draws the axis labels and line against the view port's content rectangle.
package N2;

import android.graphics.Canvas;
import android.graphics.Paint;

import O2.d_2;
import O2.f_2;
import O2.i_2;

public class k_2 {

    /** The view port: where the chart's content lies (named as the app's renderers name it). */
    protected i_2 a_5;
    /** The axis, as the base of the axes. */
    protected E2.i_2 b;
    /** Turns values into pixels. */
    protected f_2 c;
    /** The paint of the labels. */
    protected Paint e = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The paint of the axis line. */
    protected Paint f = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The axis drawn. */
    protected E2.i_2 h;

    public k_2(i_2 viewPortHandler, E2.i_2 xAxis, f_2 trans) {
        a_5 = viewPortHandler;
        b = xAxis;
        c = trans;
        h = xAxis;
    }

    /** Draws the labels below the content. */
    public void i(Canvas canvas) {
        if (!h.f() || !h.D()) return;
        g(canvas, a_5.f() + h.e(), new d_2(0.5f, 0f));
    }

    /** Draws the axis line along the bottom of the content. */
    public void j(Canvas canvas) {
        if (!h.A() || !h.f()) return;
        f.setColor(h.n());
        f.setStrokeWidth(h.p());
        canvas.drawLine(a_5.h(), a_5.f(), a_5.i(), a_5.f(), f);
    }

    /**
     * Draws each label at its x position, at the height [pos]; [anchor] says which point of the label's box stands
     * there (0.5, 0: the middle of its top edge; 0.5, 1: the middle of its bottom edge).
     */
    protected void g(Canvas canvas, float pos, d_2 anchor) {
        Paint.FontMetrics metrics = e.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        float[] point = new float[2];
        for (int index = 0; index < h.labelCount(); index++) {
            String label = h.label(index);
            point[0] = index;
            point[1] = 0f;
            c.h(point);
            float x = point[0] - e.measureText(label) * anchor.c;
            float y = pos - metrics.ascent - height * anchor.d;
            canvas.drawText(label, x, y, e);
        }
    }
}
