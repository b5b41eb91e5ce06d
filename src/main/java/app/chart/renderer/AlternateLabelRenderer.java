/*
 * Overrides the inherited d label pass so that only every second label index is drawn, starting at
 * 0 or 1 as h.f0() decides.
 */
package app.chart.renderer;

import E2.j_2;

import N2.m_2;

import O2.f_2;
import O2.i_2;

import android.graphics.Canvas;

/**
 * 交替绘制坐标轴标签
 */
public class AlternateLabelRenderer extends m_2 {


    public AlternateLabelRenderer(i_2 viewPortHandler, j_2 xAxis, f_2 trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void d(Canvas c, float pos, float[] anchor, float offset) {
        // Example: with h.f0() false, h.g0() true and h.n equal to 6, from is 1 and to is 6, so
        // labels 1, 3 and 5 are drawn.
        int from = h.f0() ? 0 : 1;
        int to = h.g0() ? h.n : h.n - 1;

        // 每隔一个标签绘制一个
        for (int i = from; i < to; i += 2) {
            c.drawText(h.q(i),
                    pos,
                    anchor[(i) * 2 + 1] + offset,
                    e);
        }
    }
}
