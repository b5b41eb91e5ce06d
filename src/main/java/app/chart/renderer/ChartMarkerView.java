/*
 * A chart marker view that writes the highlighted entry's number into its tvContent TextView and
 * reports an offset from the point. On each call, b formats k() for g_2 entries and d() for all
 * others, then calls the superclass b.
 */
package app.chart.renderer;

import E2.h_2;

import F2.g_2;
import F2.j_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import app.common.StringDecoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import yoga.beginners.workout.dailyyoga.weightloss.R;

@SuppressLint("ViewConstructor")
public class ChartMarkerView extends h_2 {

    private final TextView contentText;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * 刷新标记中显示的数值。
     */
    @Override
    public void b(j_2 e, H2.c_2 highlight) {
        // Locale.ENGLISH keeps the separators fixed whatever the device locale; the cast relies on
        // getInstance returning a DecimalFormat, which it does for this locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        decimalFormat.applyPattern(StringDecoder.decode("",""));
        if (e instanceof g_2){
            g_2 data = (g_2) e;
            contentText.setText(decimalFormat.format(data.k()));
        } else  {
            contentText.setText(decimalFormat.format(e.d()));
        }
        super.b(e, highlight);
    }

    /**
     * 显示标记在图表上水平居中且位于数据点上方。
     */
    @Override
    public O2.d_2 getOffset() {
        // getWidth()/2 is integer division. Example: a 121 px wide, 60 px tall view with dpToPx
        // returning 20 gives the offset (-60, -80), so the view is moved left by half its width
        // and up by its height plus that gap.
        return new O2.d_2(-(getWidth() / 2), -getHeight() - uiutils.ScreenUtils.dpToPx(getContext(), 10.0F));
    }
}
