package app.chart.renderer;

import F2.h_2;
import F2.j_2;

import N2.g_2;

import O2.f_2;
import O2.i_2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Custom line renderer class for rendering curved lines in charts.
 */
public class CurvedLineRenderer extends g_2 {

    /**
     * Constructor for the CurvedLineRenderer class.
     *
     * @param chart       The chart data provider.
     * @param animator    The chart animator.
     * @param viewPortHandler The viewport handler.
     */
    public CurvedLineRenderer(I2.d_2 chart, C2.a_2 animator, i_2 viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void d(Canvas c, H2.c_2[] indices) {
        h_2 lineData = i.getLineData();
        for (H2.c_2 high : indices) {
            J2.e_2 set = (J2.e_2) lineData.e(high.c());
            if (set == null || !set.e0())
                continue;

            j_2 e = set.j(high.g(), high.i());
            if (!h(e, set))
                continue;

            O2.c_2 pix = i.d(set.Z()).b(e.h(), e.d() * b.b());
            high.k((float) pix.c, (float) pix.d);

            j(c, (float) pix.c, (float) pix.d, set);
        }

    }

    /**Draws an enlarged circle in place of the highlighted data point
     * @param c The canvas to draw on.
     * @param cx The x-coordinate of the center of the circle.
     * @param cy The y-coordinate of the center of the circle.
     * @param set The data set of the entry.
     */
    @Override
    protected void j(Canvas c, float cx, float cy, J2.g_2 set) {
        d.setStyle(Paint.Style.FILL);
        d.setColor(Color.WHITE);
        c.drawCircle(cx, cy, O2.h_2.e(5.5f), d);
        d.setColor(set.X());
        c.drawCircle(cx, cy, O2.h_2.e(1.6f), d);
        d.setStyle(Paint.Style.STROKE);
        d.setStrokeWidth(set.r());
        c.drawCircle(cx, cy, O2.h_2.e(5.5f), d);
    }

    /**
     * Draws a curved line using the provided data set.
     *
     * @param dataSet The data set containing the line data.
     */
    @Override
    protected void o(J2.e_2 dataSet) {
        b.b();
        f_2 trans = i.d(dataSet.Z());
        g.a(i, dataSet);
        dataSet.t();
        if (g.c >= 1) {
            int start = g.a;
            int end = g.a + g.c;
            float cx1 = Float.NaN;
            float cy1 = Float.NaN;
            float cx0 = Float.NaN;
            float cy0 = Float.NaN;
            float cx_1 = Float.NaN;
            float cy_1 = Float.NaN;
            // 用三次贝塞尔曲线依次连接 start 到 end 之间的点
            for (int i = start; i <= end; i++) {
                if (Float.isNaN(cx0)) {
                    j_2 cur = dataSet.A(i);
                    cx0 = cur.h();
                    cy0 = cur.d();
                }
                if (Float.isNaN(cx1)) {
                    if (i > 0) {
                        j_2 last = dataSet.A(i - 1);
                        cx1 = last.h();
                        cy1 = last.d();
                    } else {
                        cx1 = cx0;
                        cy1 = cy0;
                    }
                }
                if (Float.isNaN(cx_1)) {
                    if (i > 1) {
                        j_2 cross = dataSet.A(i - 2);
                        cx_1 = cross.h();
                        cy_1 = cross.d();
                    } else {
                        cx_1 = cx1;
                        cy_1 = cy1;
                    }
                }
                float cx2;
                float cy2;
                if (i < dataSet.a0() - 1) {
                    j_2 next = dataSet.A(i + 1);
                    cx2 = next.h();
                    cy2 = next.d();
                } else {
                    cx2 = cx0;
                    cy2 = cy0;
                }
                if (i == start) {
                    n.moveTo(cx0, cy0);
                } else {
                    // 曲线弯曲程度
                    float f = 0.16f;
                    float x1 = cx1 + f * (cx0 - cx_1);
                    float y1 = cy1 + f * (cy0 - cy_1);
                    float x2 = cx0 - f * (cx2 - cx1);
                    float y2 = cy0 - f * (cy2 - cy1);
                    if (x1 > cx0)
                        x1 = cx0;
                    if (x2 > cx0)
                        x2 = cx0;
                    if (x1 < cx1)
                        x1 = cx1;
                    if (x2 < cx1)
                        x2 = cx1;
                    n.cubicTo(x1, y1, x2, y2, cx0, cy0);
                }
                cx_1 = cx1;
                cy_1 = cy1;
                cx1 = cx0;
                cy1 = cy0;
                cx0 = cx2;
                cy0 = cy2;
            }
        }
        // 填充线条
        if (dataSet.C()) {
            o.reset();
            o.addPath(n);
            p(l, dataSet, o, trans, g);
        }
        // 绘制线条
        c.setColor(dataSet.c0());
        c.setStyle(Paint.Style.STROKE);
        trans.f(n);
        l.drawPath(n, c);
        c.setPathEffect(null);
        n.reset();
    }
}
