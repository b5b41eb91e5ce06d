/*
 * Draws a filled rounded rectangle plus up to three expanding, fading rounded outlines, driven by
 * a looping queue of animation steps. start() fills the queue with four steps, and
 * dispatchNextStep() polls them one at a time through runStep(). Each step's callback either
 * dispatches the next step or, once the queue is empty, calls start() again, so the sequence
 * repeats. The animators write progress fields that onDraw() converts into insets through
 * getRingRect(). Delays go through one main-looper Handler, so cancel() can drop all pending work
 * by clearing that Handler and setting the flag that start(), dispatchNextStep() and runStep()
 * check.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.common.StringDecoder;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class PrepiumRippleView extends View {

    /**
     * Runs a 300 ms pulse in which fillProgress goes 0→1→0, so the fill grows from 8 dp inside the
     * edges to the full view and shrinks back. On the last frame it waits delayMs and then calls
     * the callback, unless cancel() has run.
     */
    private void animateRing(RippleStepCallback callback, long delayMs) {
        ValueAnimator rippleValueAnim = ValueAnimator.ofFloat(0, 1.0f, 0);
        rippleValueAnim.setDuration(300);
        rippleValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alphaCircle = (float) animation.getAnimatedValue();
                fillProgress = alphaCircle;
                invalidate();
                // The animated fraction is exactly 1 only on the final frame, so the follow-up is
                // posted once per pulse.
                if (animation.getAnimatedFraction() == 1) {
                    if (cancelled) return;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) return;
                            callback.onStepDone();
                        }
                    }, delayMs);
                }
            }
        });
        rippleValueAnim.start();
    }

    public interface RippleStepCallback {
        void onStepDone();
    }

    /**
     * type selects the animation in runStep (0 is the fill pulse, 1–3 are outlines). durationMs is
     * the wait before the next step. loop decides whether that wait starts when the animation
     * starts (true) or when it ends (false).
     */
    private class RippleStep {
        int type; // 0, 1, 2, 3
        long durationMs;
        boolean loop;

        public RippleStep(int type, long durationMs, boolean loop) {
            this.type = type;
            this.durationMs = durationMs;
            this.loop = loop;
        }
    }

    private RectF viewBounds = new RectF();
    /**
     * Maximum per-side inset in pixels, 8 dp each, set in onLayout. A progress p shrinks a
     * rectangle by inset*(1-p) on every side.
     */
    private int insetX, insetY;

    private Path firstRipplePath = new Path();
    private Path secondRipplePath = new Path();
    private Path thirdRipplePath = new Path();
    private Path fourthRipplePath = new Path();
    private Path fillPath = new Path();
    private RectF defaultRingRect = new RectF();
    private RectF ringRect1 = new RectF();
    private RectF ringRect2 = new RectF();
    private RectF ringRect4 = new RectF();
    private RectF fillRect = new RectF();
    /**
     * Each value ranges over 0..1. At 0 a rectangle is fully inset, and outlines at 0 are skipped
     * in onDraw. At 1 a rectangle fills the view bounds.
     */
    private float progress1 = 0, progress2 = 0, progress3 = 0, progress4 = 0, fillProgress = 0;
    private float cornerRadiusX = 0;
    private float cornerRadiusY = 0;
    private boolean cancelled = false;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Holds the remaining steps of the current cycle; each dispatch removes one from the head.
     */
    private final ConcurrentLinkedQueue<RippleStep> pendingSteps = new ConcurrentLinkedQueue<>();

    /**
     * All step delays are posted to this main-looper handler, so removeCallbacksAndMessages(null)
     * in cancel() drops every pending step at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public PrepiumRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 8 dp at density 2.75 gives 22.0 + 0.5, truncated to 22.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Reuses one RectF per type so onDraw allocates nothing; type 3 falls to default and shares
     * defaultRingRect. Example: a 200x100 view at density 3 has a 24 px inset; progress 0.5 insets
     * 12 px per side, giving (12,12,188,88).
     */
    private RectF getRingRect(int type, float progress) {
        RectF rect;
        switch (type) {
            case 0:
                rect = defaultRingRect;
                rect.set(viewBounds);
                break;
            case 1:
                rect = ringRect1;
                rect.set(viewBounds);
                break;
            case 2:
                rect = ringRect2;
                rect.set(viewBounds);
                break;
            case 4:
                rect = ringRect4;
                rect.set(viewBounds);
                break;
            case 111:
                rect = fillRect;
                rect.set(viewBounds);
                break;
            default:
                rect = defaultRingRect;
                rect.set(viewBounds);
                break;
        }

        rect.inset(insetX * (1 - progress), insetY * (1 - progress));
        return rect;
    }

    private void init() {
        // 设置边框画笔
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));
        borderPaint.setStrokeWidth(dpToPx(getContext(), 2));

        // 设置背景填充画笔
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));

        cornerRadiusX = getResources().getDimensionPixelSize(R.dimen.dp_18);
        cornerRadiusY = getResources().getDimensionPixelSize(R.dimen.dp_18);
    }

    private void buildRoundRect(RectF bounds, Path path) {
        float cx = cornerRadiusX;
        float cy = cornerRadiusY;
        path.reset();
        path.addRoundRect(bounds, cx, cy, Path.Direction.CW);
    }

    private void runStep(RippleStepCallback callback) {
        if (cancelled) return;
        RippleStep step = pendingSteps.poll();

        // Outline step n animates field n−1 through animateProgress (progress1 to progress3), and
        // durationMs becomes that step's delay.
        switch (step.type) {
            case 0:
                // Fill pulse step
                animateRing(callback, step.durationMs);
                break;
            case 1:
                // Ripple 1 step
                animateProgress(0, callback, step.durationMs, step.loop);
                break;
            case 2:
                // Ripple 2 step
                animateProgress(1, callback, step.durationMs, step.loop);
                break;
            case 3:
                // Ripple 3 step
                animateProgress(2, callback, step.durationMs, step.loop);
                break;
        }
    }

    /**
     * Each callback chains into the next dispatch, so steps run strictly in order. When the last
     * step finishes, start() refills the queue and the cycle begins again.
     */
    private void dispatchNextStep() {
        if (cancelled) return;
        runStep(new RippleStepCallback() {
            @Override
            public void onStepDone() {
                if (pendingSteps.isEmpty()) {
                    start();
                } else {
                    dispatchNextStep();
                }
            }
        });
    }

    // animeAction: 0..3 selects progress1..progress4
    private void animateProgress(int animeAction, RippleStepCallback callback, long delayMs, boolean loop) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            float value = valueAnimator.getAnimatedFraction();
            switch (animeAction) {
                case 0:
                    progress1 = value;
                    break;
                case 1:
                    progress2 = value;
                    break;
                case 2:
                    progress3 = value;
                    break;
                case 3:
                    progress4 = value;
                    break;
            }
            if (value == 1) {
                switch (animeAction) {
                    case 0:
                        progress1 = 1;
                        break;
                    case 1:
                        progress2 = 0;
                        break;
                    case 2:
                        progress3 = 0;
                        break;
                    case 3:
                        progress4 = 0;
                        break;
                }

                if (!loop)
                    handler.postDelayed(() -> {
                        if (callback != null)
                            callback.onStepDone();
                    }, delayMs);
            }
            invalidate();
        });
        animator.start();

        if (loop) {
            handler.postDelayed(() -> {
                if (callback != null)
                    callback.onStepDone();
            }, delayMs);
        }

    }

    /**
     * Clears the queue, sets the flag, then removes posted delays. Once cancelled is set, start()
     * returns immediately, and any animator still running ends without dispatching a new step.
     */
    public void cancel() {
        pendingSteps.clear();
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha fades linearly as the ring grows: progress 0.25 gives (0.75*255) = 191.
        if (progress1 > 0) {
            RectF rect = getRingRect(1, progress1);
            int alpha = (int) ((1 - progress1) * 255);
            borderPaint.setAlpha(alpha);
            buildRoundRect(rect, firstRipplePath);
            if (firstRipplePath != null && borderPaint != null)
                canvas.drawPath(firstRipplePath, borderPaint);
        }

        if (progress2 > 0) {
            RectF rect = getRingRect(2, progress2);
            int alpha = (int) ((1 - progress2) * 255);
            borderPaint.setAlpha(alpha);
            buildRoundRect(rect, secondRipplePath);
            if (secondRipplePath != null && borderPaint != null)
                canvas.drawPath(secondRipplePath, borderPaint);
        }

        if (progress3 > 0) {
            RectF rect = getRingRect(3, progress3);
            int alpha = (int) ((1 - progress3) * 255);
            borderPaint.setAlpha(alpha);
            buildRoundRect(rect, thirdRipplePath);
            if (thirdRipplePath != null && borderPaint != null)
                canvas.drawPath(thirdRipplePath, borderPaint);
        }

        if (progress4 > 0) {
            RectF rect = getRingRect(4, progress4);
            buildRoundRect(rect, fourthRipplePath);
            if (fourthRipplePath != null && borderPaint != null)
                canvas.drawPath(fourthRipplePath, borderPaint);
        }

        // 绘制填充区域
        RectF rectFill = getRingRect(111, fillProgress);
        buildRoundRect(rectFill, fillPath);
        if (fillPath != null && fillPaint != null) {
            canvas.drawPath(fillPath, fillPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewBounds.set(0, 0, getWidth(), getHeight());

        insetX = dpToPx(getContext(), 8);
        insetY = dpToPx(getContext(), 8);
    }

    /**
     * Clearing first makes a repeated start() replace the queue instead of appending to it. The
     * four steps are the pulse, then three outline rings, the last of which has the longest
     * trailing wait.
     */
    public void start() {
        if (cancelled) return;

        pendingSteps.clear();
        pendingSteps.offer(new RippleStep(0, 300, false));
        pendingSteps.offer(new RippleStep(1, 300, true));
        pendingSteps.offer(new RippleStep(2, 300, true));
        pendingSteps.offer(new RippleStep(3, 800, false));

        dispatchNextStep();
    }
}
