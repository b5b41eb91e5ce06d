/*
 * Renderer built on k_2 that draws axis labels and the axis line, plus label text for a list of
 * LimitLine values. Its label pass i picks an anchor and a y position from h.W(); any position
 * other than TOP, TOP_INSIDE, BOTTOM and BOTTOM_INSIDE also draws the LimitLine labels first. The
 * line pass j draws a horizontal line at a_5.j() for the top positions and at a_5.f() for the
 * bottom ones and BOTH_SIDED. Callers fill limitLines through getLimitLines.
 */
package app.chart.renderer;

import N2.k_2;

import O2.f_2;
import O2.h_2;
import O2.i_2;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 限制线渲染器
 * 绘制坐标轴标签和限制线上方的文字
 */
public class LimitLineRenderer extends k_2 {

    private List<LimitLine> limitLines = new ArrayList<>();
    private Paint limitPaint;

    public LimitLineRenderer(i_2 viewPortHandler,
                              E2.i_2 yAxis, f_2 trans) {
        super(viewPortHandler, yAxis, trans);

        // A separate Paint, so restyling it for each LimitLine leaves the inherited paints e and f
        // unchanged.
        limitPaint = new Paint();
        limitPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 按坐标轴位置绘制标签，其他位置时同时绘制限制线的文字。
     */
    @Override
    public void i(Canvas c) {
        // Nothing is drawn unless both h.f() and h.D() are true.
        if (!h.f()
                || !h.D()) return;
        float offset = h.e();

        e.setTypeface(h.c());
        e.setTextSize(h.b());
        e.setColor(h.a());

        O2.d_2 pointF = O2.d_2.c(0f,0f);
        // In the INSIDE variants the sign of offset flips and h.M is added on that side. Example:
        // offset 5, h.M 12 and a_5.j() 40 put TOP labels at 35 and TOP_INSIDE labels at 57.
        if (h.W() == E2.i_2.a_2.TOP) {
            pointF.c = 0.5f;
            pointF.d = 1.0f;
            g(c,  a_5.j() - offset, pointF);

        } else if (h.W() == E2.i_2.a_2.TOP_INSIDE) {
            pointF.c = 0.5f;
            pointF.d = 1.0f;
            g(c,  a_5.j() + offset + h.M, pointF);
        }
        else if (h.W() == E2.i_2.a_2.BOTTOM){
            pointF.c = 0.5f;
            pointF.d = 0.0f;
            g(c,  a_5.f() + offset, pointF);

        } else if (h.W() == E2.i_2.a_2.BOTTOM_INSIDE){
            pointF.c = 0.5f;
            pointF.d = 0.0f;
            g(c,  a_5.f() - offset - h.M, pointF);

        } else {
            pointF.c = 0.5f;
            pointF.d = 1.0f;
            drawLimitLines(c);
            pointF.c = 0.5f;
            pointF.d = 0.0f;
            // Here labels sit 5 below the y the BOTTOM branch would use, at a_5.f() + offset - 5.
            g(c,  a_5.f() + offset-5f, pointF);
        }
        O2.d_2.f(pointF);
    }

    @Override
    public void j(Canvas c) {

        if (!h.A() || !h.f())
            return;
        f.setColor(h.n());
        f.setStrokeWidth(h.p());
        f.setPathEffect(h.o());

        // These are two separate ifs, but no position is in both sets, so at most one line is
        // drawn, and other positions draw none.
        if (h.W() == E2.i_2.a_2.TOP ||
                h.W() == E2.i_2.a_2.TOP_INSIDE) {
            c.drawLine(a_5.h(), a_5.j(), a_5.i(), a_5.j(),
                    f);
        }
        if (h.W() == E2.i_2.a_2.BOTTOM ||
                h.W() == E2.i_2.a_2.BOTTOM_INSIDE || h.W() == E2.i_2.a_2.BOTH_SIDED) {
            c.drawLine(a_5.h(), a_5.f(), a_5.i(), a_5.f(), f);
        }
    }

    /**
     * Returns the field itself, so items the caller adds are drawn on the next call to i.
     */
    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /**
     * 绘制限制线上方的文字
     */
    public void drawLimitLines(Canvas c) {
        List<LimitLine> limitLines = getLimitLines();
        if (limitLines == null || limitLines.size() <= 0) return;
        float[] pts = new float[4];

        float barWidth = b.I;
        float barWidthEveryMove = barWidth / a_5.r();
        // Example: a barWidthEveryMove of 250 gives (int)3.5 = 3, so only every third LimitLine is
        // labelled; 100 or less labels each one.
        int skipValue=barWidthEveryMove>100 ? (int)(barWidthEveryMove/100+1):1;
        for (int i = 0; i < limitLines.size(); i+=skipValue) {
            LimitLine l = limitLines.get(i);
            pts[0] = l.getValue();
            pts[2] = l.getValue();
            // this.c.h runs before pts[1] and pts[3] are filled, so only the x slots hold
            // LimitLine values at that point; pts[0] is then read back as the text x.
            this.c.h(pts);
            pts[1] = a_5.j();
            pts[3] = a_5.f();
            limitPaint.setStyle(Paint.Style.STROKE);
            limitPaint.setColor(l.getLineColor());
            limitPaint.setStrokeWidth(0.5f);
            String label = l.getLabel();
            // 网格线上面的文字
            if (label != null && !label.equals("")) {
                limitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                limitPaint.setPathEffect(null);
                limitPaint.setColor(l.getTextColor());
                limitPaint.setTextSize(h_2.e(12f));
                limitPaint.setAntiAlias(true);
                float offset = h_2.e(5f);
                float pointX = pts[0];
                float pointY = a_5.j() - offset;
                // The range is half-open, so a label whose x equals a_5.i() is skipped.
                if (pointX >= a_5.h()&&pointX<a_5.i()) {
                    c.drawText(label, pointX, pointY, limitPaint);
                }
            }
        }
    }
}
