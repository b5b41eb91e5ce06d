/*
 * Draws a CardView whose content is clipped to a rounded rectangle, with each of the four corner
 * radii read from layout attributes. The constructor turns off CardView's single uniform radius
 * and replaces its background, so the only rounding left is the clip path that onDraw builds from
 * the drawing rectangle.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.common.StyleableIds;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class RadiusCardView extends CardView {
    /** 左上角圆角半径 */
    private float topLeftRadius;
    /** 右上角圆角半径 */
    private float topRightRadius;
    /** 右下角圆角半径 */
    private float bottomRightRadius;
    /** 左下角圆角半径 */
    private float bottomLeftRadius;

    public RadiusCardView(Context context, AttributeSet attrs) {
this(context, attrs, R.attr.materialCardViewStyle);
}

    public RadiusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
super(context, attrs, defStyleAttr);

// Zeroes the built-in uniform radius so it does not round over the per-corner values.
setRadius(0);

        // 获取自定义属性
TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.RADIUS_CARD_VIEW);
// Styleable indices are 2 top-left, 3 top-right, 1 bottom-right and 0 bottom-left; an absent
// attribute gives 0, a square corner.
topLeftRadius = typedArray.getDimension(2, 0);
topRightRadius = typedArray.getDimension(3, 0);
bottomRightRadius = typedArray.getDimension(1, 0);
bottomLeftRadius = typedArray.getDimension(0, 0);
typedArray.recycle();

setBackground(new ColorDrawable());
}

private RectF getRectF() {
    Rect rect = new Rect();
getDrawingRect(rect);
        return new RectF(rect);
        }

@Override
protected void onDraw(Canvas canvas) {
        // 裁切成圆角矩形
        Path path = new Path();
        RectF rectF = getRectF();
        // Two values per corner, x radius then y radius, clockwise from top-left, which is the
        // layout addRoundRect expects.
        float[] radii = {
        topLeftRadius, topLeftRadius,
        topRightRadius, topRightRadius,
        bottomRightRadius, bottomRightRadius,
        bottomLeftRadius, bottomLeftRadius
        };
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        // The clip is applied before super.onDraw, so whatever the card draws afterwards stays
        // inside the rounded shape.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
        }
}
