/*
 * Draws one circle centred in the view and animates it as a pulse. setAnimator grows the radius
 * from zero to a quarter of maxRadius in 400 ms, redrawing each frame, then resets it to zero.
 * While the static running flag is false, animateBackgroundAlpha fades a grey background in as a
 * pulse starts and out as it ends. Animator callbacks reach the view through a WeakReference, and
 * onSizeChanged caches the size that onDraw centres on.
 */
package yoga.beginners.workout.dailyyoga.weightloss.workout.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import app.common.StringDecoder;

import java.lang.ref.WeakReference;

public class RippleView extends View {
    private Paint paint;
    private int height;
    private int width;
    private int maxRadius;
    private float radius;
    private int bgAlpha;
    private int pulseCount;
    /**
     * Static, so one value is shared by every RippleView; when it is false, both the start and the
     * end of a pulse trigger a background fade.
     */
    private static boolean running;
    private boolean attachedToWindow;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These accessors are kept through code shrinking because ObjectAnimator finds property
     * getters and setters by name at runtime.
     */
    @Keep
    public float getRadius() {
        return radius;
    }

    @Keep
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Keep
    public int getBgAlpha() {
        return bgAlpha;
    }

    @Keep
    public void setBgAlpha(int alpha) {
        bgAlpha = alpha;
    }

    /**
     * Runs a 200 ms linear int animation from start to end and paints each value as the background
     * alpha. Pulses use 0 to 64 to fade in and 64 to 0 to fade out.
     */
    public static void animateBackgroundAlpha(RippleView rippleView, int start, int end) {
        // The listener holds the view only weakly, so a running animation does not keep a released
        // view in memory.
        WeakReference weakReference = new WeakReference(rippleView);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(rippleView, StringDecoder.decode("",""), new int[] {start, end}).setDuration(200);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RippleView ripView = (RippleView) weakReference.get();
                if (ripView == null) {
                    return;
                }
                int decode=((Integer)valueAnimator.getAnimatedValue(StringDecoder.decode("",""))).intValue();
                // The alpha tops out at 64 of 255, about a quarter opacity, over the fixed grey of
                // 180, 180, 180.
                ripView.setBackgroundColor(Color.argb(decode, 180, 180, 180));
            }
        });
        objectAnimator.start();
    }

    // AT_MOST falls back to 50dp
    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY and UNSPECIFIED both return the spec size unchanged, which can be 0 under
        // UNSPECIFIED.
        if (mode == -2147483648)
            return (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            50.0f, getResources().getDisplayMetrics());
        return size;
    }

    // AT_MOST falls back to the screen width in pixels
    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == -2147483648)
            return (getResources().getDisplayMetrics()).widthPixels;
        return size;
    }

    /**
     * Each call counts one pulse and starts its own animator.
     */
    private static void setAnimator(RippleView rView) {
        WeakReference weakReference = new WeakReference(rView);
        rView.pulseCount += 1;
        // The target radius uses integer division before widening to float, so a maxRadius of 302
        // gives 75.0, not 75.5. A maxRadius of 0, as after detaching, animates from 0 to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rView, StringDecoder.decode("",""), new float[] {0.0F, (rView.maxRadius / 4)}).setDuration(400);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RippleView ripView = (RippleView) weakReference.get();
                if (ripView == null)
                    return;

                // postInvalidate can be called from any thread and schedules onDraw, which reads
                // the radius the animator has just set.
                ripView.postInvalidate();
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                RippleView ripView = (RippleView) weakReference.get();
                if (ripView == null)
                    return;
                if (!RippleView.isRunning())
                    RippleView.animateBackgroundAlpha(ripView, 64, 0);
                // The radius is reset to zero and the view redrawn, so the circle vanishes until
                // the next pulse.
                ripView.setRadius(0.0F);
                ripView.postInvalidate();
                ripView.postDelayed(null, 1000L);
                RippleView.getPulseCount(ripView);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                RippleView ripView = (RippleView) weakReference.get();
                if (ripView == null)
                    return;

                if (!isRunning())
                    animateBackgroundAlpha(ripView, 0, 64);
            }
        });
        objectAnimator.start();
    }

    static int getPulseCount(RippleView rippleView) {
        return rippleView.pulseCount;
    }

    static boolean isRunning() {
        return running;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // Detaching clears the pulse count and maxRadius, so later pulses on a reattached view
        // start from zero.
        pulseCount = 0;
        maxRadius = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre comes from the sizes cached in onSizeChanged using integer division: a width
        // of 1081 gives an x of 540.
        canvas.drawCircle((width / 2), (height / 2), radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = getHeight();
        width = getWidth();
    }
}
