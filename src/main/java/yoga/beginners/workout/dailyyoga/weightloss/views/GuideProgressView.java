/*
 * Fills one rounded rectangle that spans horizontally from the stored left edge to the stored
 * right edge and covers the view's full height. The fill color is parsed from a decoded string,
 * and the corner radius comes from the dp_9 dimension. setBounds only stores values, so the shape
 * changes on the next redraw of the view.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class GuideProgressView extends View {

    public GuideProgressView(Context context, AttributeSet attrs) {
super(context, attrs);

        // Makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);
}

    private float left = 0;

    private float top = 0;

    private float right = 0;

    private float bottom = 0;

    public void setBounds(float left, float top, float right, float bottom) {
this.left = left;
this.top = top;
this.right = right;
this.bottom = bottom;
}

@Override
protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = getContext().getResources().getDimensionPixelSize(R.dimen.dp_9);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(StringDecoder.decode("", "")));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        // For example, left 20 and right 200 on an 18 px tall view give a 180 x 18 box, which a 9
        // px radius makes fully round at the ends.
        RectF rectF = new RectF(left, 0, right, getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        }

@Override
protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        }

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        }
