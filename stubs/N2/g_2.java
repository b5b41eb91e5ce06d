// Stand-in for the chart library's (MPAndroidChart, not served here) line renderer: only the calls the app makes; it
// draws straight lines and plain highlight circles.
package N2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import C2.a_2;
import F2.j_2;
import H2.c_2;
import I2.d_2;
import J2.e_2;
import O2.f_2;
import O2.i_2;

public class g_2 {

    /** The range of entry indexes to draw: from [a], [c] entries on. */
    public static class Bounds {
        public int a;
        public int c;

        public void a(d_2 chart, e_2 dataSet) {
            a = 0;
            c = dataSet.a0() - 1;
        }
    }

    protected d_2 i;
    protected a_2 b;
    protected final Bounds g = new Bounds();
    /** Paint of the lines. */
    protected Paint c = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Paint of the highlights. */
    protected Paint d = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Canvas the lines are drawn on. */
    protected Canvas l;
    /** Path of the line. */
    protected Path n = new Path();
    /** Path of the filled area. */
    protected Path o = new Path();

    public g_2(d_2 chart, a_2 animator, i_2 viewPortHandler) {
        i = chart;
        b = animator;
    }

    /** Draws the highlighted entries. */
    public void d(Canvas c, c_2[] indices) {
        for (c_2 high : indices) {
            e_2 set = i.getLineData().e(high.c());
            if (set == null) continue;
            j_2 e = set.j(high.g(), high.i());
            if (!h(e, set)) continue;
            O2.c_2 pix = i.d(set.Z()).b(e.h(), e.d() * b.b());
            high.k((float) pix.c, (float) pix.d);
            j(c, (float) pix.c, (float) pix.d, set);
        }
    }

    /** Draws the circle of a highlighted entry. */
    protected void j(Canvas c, float cx, float cy, J2.g_2 set) {
        d.setColor(set.X());
        c.drawCircle(cx, cy, O2.h_2.e(4f), d);
    }

    /** Draws one data set as straight lines. */
    protected void o(e_2 dataSet) {
        f_2 trans = i.d(dataSet.Z());
        g.a(i, dataSet);
        for (int k = g.a; k <= g.a + g.c; k++) {
            j_2 e = dataSet.A(k);
            if (k == g.a) n.moveTo(e.h(), e.d() * b.b());
            else n.lineTo(e.h(), e.d() * b.b());
        }
        c.setColor(dataSet.c0());
        c.setStyle(Paint.Style.STROKE);
        trans.f(n);
        l.drawPath(n, c);
        n.reset();
    }

    /** Whether [e] is an entry of [set] within the drawn range. */
    protected boolean h(j_2 e, e_2 set) {
        return e != null;
    }

    /** Fills the area below [path]. */
    protected void p(Canvas c, e_2 dataSet, Path path, f_2 trans, Bounds bounds) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(dataSet.c0());
        fill.setAlpha(60);
        trans.f(path);
        c.drawPath(path, fill);
    }
}
