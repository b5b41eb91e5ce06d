/*
 * Draws a rounded bar filled with a diagonal gradient and overlaid with nine thin rounded ticks at
 * each tenth of the width. The gradient shader and all paths are rebuilt in onLayout; onDraw only
 * replays the cached paths. Size or color changes therefore appear after the next layout pass,
 * which setGradientColors requests.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.common.StringDecoder;

import java.util.ArrayList;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class ProgressView extends View {

    private LinearGradient gradient ;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path outlinePath = new Path();

    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG );
    private ArrayList<Path> tickPaths = new ArrayList<>();

    private float cornerRadius = 25f;
    private float tickRadius = 6f;
    private float tickWidth = 6f;
    private float tickInset = 6f;

    private int[] gradientColors = new int[]{
            Color.parseColor(StringDecoder.decode("", "")),
            Color.parseColor(StringDecoder.decode("", "")),Color.parseColor(StringDecoder.decode("", ""))
    };

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Traces the rectangle clockwise, replacing each corner with a quadratic curve whose control
     * point is the sharp corner. With rad 11 the top edge runs from left+11 to right−11. It fills
     * and returns the given path, so callers can reuse it or collect it.
     */
    private Path buildRoundedPath(RectF bounds, float radious, Path path ) {
        path.reset();
        float l = bounds.left;
        float t = bounds.top;
        float r = bounds.right;
        float b = bounds.bottom;
        float rad = radious;
        path.moveTo(l, t + rad);
        path.quadTo(l, t, l + rad, t);
        path.lineTo(r - rad, t);
        path.quadTo(r, t, r, t + rad);
        path.lineTo(r, b - rad);
        path.quadTo(r, b, r - rad, b);
        path.lineTo(l + rad, b);
        path.quadTo(l, b, l, b - rad);
        path.lineTo(l, t);
        path.close();
        return path;
    }

    private void initPaints() {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));
        // These dimension lookups return pixels and replace the field defaults above.
        tickRadius = getContext().getResources().getDimension(R.dimen.dp_2);
        tickWidth = getContext().getResources().getDimension(R.dimen.dp_2);
        cornerRadius = getContext().getResources().getDimension(R.dimen.dp_11);
        tickInset = getContext().getResources().getDimension(R.dimen.dp_4);
    }

    public void setGradientColors(int[] colors) {
        gradientColors = colors;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout gives the view a size there are no valid paths, so nothing is drawn.
        if (getWidth() == 0 || getHeight() == 0)
            return;

        canvas.drawPath(outlinePath, fillPaint);

        for (int i = 0; i < tickPaths.size(); i++) {
            canvas.drawPath(tickPaths.get(i), tickPaint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient runs from the top-left corner to the bottom-right corner. The colors are
        // spaced evenly because no positions array is passed, and CLAMP holds the end colors
        // beyond the line.
        gradient = new LinearGradient(0.0f, 0.0f, (float) getWidth(), (float)getHeight(), gradientColors, (float[]) null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
        buildRoundedPath(new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight()),
                cornerRadius, outlinePath);

        ArrayList<Path> path = new ArrayList<>();
        for (int i = 0; i < 9; i++ ) {
            float x = i + 1;
            // getWidth()/10 is integer division, so tick spacing is floored: a width of 305 gives
            // spacing 30, and the ninth tick is centred at 270 rather than 274.5. Each tick is
            // tickWidth wide around that x and spans the height minus tickInset at top and bottom.
            RectF rect = new RectF(  x * (getWidth() / 10) - tickWidth / 2.0f,tickInset, x * (getWidth() / 10) + tickWidth / 2.0f, getHeight() - tickInset);
            Path tickPath = new Path();
            path.add(buildRoundedPath( rect, tickRadius, tickPath ));
        }

        // The ticks are built into a local list and then swapped in, so tickPaths holds only the
        // nine ticks from the latest layout.
        tickPaths.clear();
        tickPaths.addAll(path);
    }
}
