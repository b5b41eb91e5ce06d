/*
 * Draws a horizontal BMI scale of six coloured segments with a marker at the current BMI. Segment
 * positions are computed once, on the first draw that has a measured size, and stored in
 * segmentBounds. drawSegments and drawIndicator then both read those bounds. setCurrentBmi and
 * setStyleRound change state and request a redraw. Round style draws rounded rects; otherwise
 * thick lines are drawn.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class BMIView extends View {

    /**
     * Seven bounds for six ranges: range i runs from bmiThresholds[i] to bmiThresholds[i + 1] and
     * maps onto segment i.
     */
    private final float[] bmiThresholds = {15, 16, 18.5f, 25, 30, 35, 40};
    /**
     * The fractions sum to 0.983, and five gaps of gapRatio add 0.017, so the segments and gaps
     * together span exactly the view width.
     */
    private float[] segmentWeights = {0.140f, 0.235f, 0.156f, 0.156f, 0.156f, 0.140f};
    private float gapRatio = 0.0034f;

    private float viewWidth = 0;
    private float viewHeight = 0;
    private float thicknessRatio = 0.80f;
    private float[] segmentWidths = new float[6];  // width of our segments
    /**
     * Holds pairs for each segment: [2i] is its left x and [2i + 1] is its right x.
     */
    private float[] segmentBounds = new float[12];
    private float barThickness;
    private float segmentGap;

    private float bmi = 18;
    private int indicatorColor = Color.parseColor(StringDecoder.decode("", ""));
    private float indicatorWidthRatio = 0.016f;


    private int[] segmentColors;
    private Paint paint;
    private RectF barRect;
    private RectF indicatorRect;
    private boolean roundStyle = false;


    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are computed only while a size is still zero, so a later resize keeps the first
        // bounds.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            computeSegments();
        }
        // Draw the segments of BMI
        drawSegments(canvas);

        // Draw the pointer
        drawIndicator(canvas);
    }

    private void drawSegments(Canvas canvas) {
        //------------------------------------------
        // Add segments to the rect.
        //------------------------------------------
        paint.setStrokeWidth(barThickness / 2);
        // This runs six times, once per bounds pair, and each pass uses the colour at the same
        // index.
        for (int i = 0; i < segmentBounds.length / 2; i++) {
            paint.setColor(segmentColors[i]);  // Set Paint attributes of this segment
            if (roundStyle) {
                barRect = new RectF(segmentBounds[2 * i],
                        (viewHeight - barThickness) / 2,
                        segmentBounds[2 * i + 1],
                        (viewHeight - barThickness) / 2 + barThickness);

                // A corner radius of half the thickness gives each segment semicircular ends.
                canvas.drawRoundRect(barRect, barThickness / 2, barThickness / 2, paint);
            } else {
                canvas.drawLine(segmentBounds[2 * i], viewHeight / 2, segmentBounds[2 * i + 1], viewHeight / 2, paint);
            }
        }
    }

    private void drawIndicator(Canvas canvas) {
        // This clamps the field itself to 15..40, so the stored value is changed, not only the
        // drawn one.
        if (bmi < bmiThresholds[0]) {
            bmi = bmiThresholds[0];
        } else if (bmi > bmiThresholds[6]) {
            bmi = bmiThresholds[6];
        }
        float indicatorCenter = segmentBounds[0];
        // Ranges are open on the left. A BMI of exactly 25 lands at the right end of the 18.5–25
        // segment. A BMI of 15 matches no range and keeps segmentBounds[0].
        for (int i = 0; i < bmiThresholds.length - 1; i++) {
            if (bmi > bmiThresholds[i] && bmi <= bmiThresholds[i + 1]) {
                // For a width of 1000 and a BMI of 21.75: segment 2 starts at 381.8 and is 156
                // wide. The fraction is (21.75 - 18.5) / 6.5 = 0.5, so the centre is at 459.8.
                indicatorCenter =
                        segmentBounds[2 * i] +  // Part 1: the left bound
                                segmentWidths[i] *  // Part 2: the bias
                                        ((bmi - bmiThresholds[i]) / (bmiThresholds[i + 1] - bmiThresholds[i]));
                break;
            }
        }

        // Adjust
        float widthIndicator = indicatorWidthRatio * viewWidth;
        // The marker spans centre to centre + width here. Both ends are shifted left by half the
        // width when drawn, which centres it on indicatorCenter.
        float indicatorLeft = indicatorCenter;
        float indicatorRight = indicatorCenter + widthIndicator;
        // Align right bound
        if (bmi == bmiThresholds[6]) {
            // At BMI 40 the centre is the bar's right end, 1000 for a width of 1000, with a marker
            // width of 16. The right edge becomes 1007.5, so the marker is drawn from 983.5 to
            // 999.5 and stays inside the bar.
            if (indicatorRight > (segmentBounds[11] + widthIndicator / 2) - 0.5f) {
                indicatorRight = segmentBounds[11] + widthIndicator / 2 - 0.5f;
                indicatorLeft = indicatorRight - widthIndicator;
            }
        }
        // Align left bound
        if (bmi == bmiThresholds[0]) {
            // At BMI 15 the centre is 0, so the left edge moves to 8.5 and the marker is drawn
            // from 0.5 to 16.5.
            if (indicatorLeft < (segmentBounds[0] + widthIndicator / 2) + 0.5f) {
                indicatorLeft = segmentBounds[0] + widthIndicator / 2 + 0.5f;
                indicatorRight = indicatorLeft + widthIndicator;
            }
        }

        paint.setColor(indicatorColor);
        paint.setStrokeWidth(viewHeight / 2);
        if (roundStyle) {
            indicatorRect = new RectF(indicatorLeft - widthIndicator / 2,
                    0,
                    indicatorRight - widthIndicator / 2, viewHeight);

            // A radius of half the marker width rounds its ends fully.
            canvas.drawRoundRect(indicatorRect,
                    (indicatorRight - indicatorLeft) / 2,
                    (indicatorRight - indicatorLeft) / 2,
                    paint);
        } else {
            canvas.drawLine(indicatorLeft - widthIndicator / 2,
                    viewHeight / 2,
                    indicatorRight - widthIndicator / 2,
                    viewHeight / 2,
                    paint);
        }
    }

    private void computeSegments() {
        // 计算每段矩形的宽度(width)
        for (int i = 0; i < segmentWeights.length; i++) {
            // For a width of 1000 the segment widths are 140, 235, 156, 156, 156 and 140.
            segmentWidths[i] = viewWidth * segmentWeights[i];
        }
        barThickness = viewHeight * thicknessRatio;

        // 每段矩形之间的空隙
        segmentGap = viewWidth * gapRatio;
        float offset_left = 0;   //这其实是更新偏移量
        for (int i = 0; i < segmentWidths.length; i++) {
            segmentBounds[2 * i] = offset_left;  //更新矩形左边所在的位置
            segmentBounds[2 * i + 1] = offset_left + segmentWidths[i];  //更新矩形右边所在的位置(bar的右边所在)
            // Advancing past each segment plus one gap places the last right bound exactly at
            // viewWidth.
            offset_left += segmentGap + segmentWidths[i];
        }
    }

    private void initPaints(Context context) {
        // The order matches the segments from left to right, and the count must be six.
        segmentColors = new int[]{
                ContextCompat.getColor(context, R.color.color_4bb8ef),
                ContextCompat.getColor(context, R.color.color_5add79),
                ContextCompat.getColor(context, R.color.color_ffce2f),
                ContextCompat.getColor(context, R.color.color_ffa125),
                ContextCompat.getColor(context, R.color.color_ff6699),
                ContextCompat.getColor(context, R.color.color_6166ff),
        };


        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        barRect = new RectF();
        indicatorRect = new RectF();
    }

    public void setCurrentBmi(float bmi) {
        // The value is not clamped here; drawIndicator clamps it at draw time.
        this.bmi = bmi;
        invalidate();
    }

    public void setStyleRound(boolean roundStyle) {
        this.roundStyle = roundStyle;
        invalidate();
    }
}
