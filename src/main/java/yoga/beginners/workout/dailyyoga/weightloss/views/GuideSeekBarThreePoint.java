/*
 * Implements a three-stop slider with left, centre and right stops. The constructor reads two
 * background drawables from attributes before it inflates the layout and caches the child views.
 * Dragging widens the progress bar and translates the thumb through setMoveProgress. On release or
 * cancel, the stop is chosen by fling direction or by quarter-width bands, and selectCircle then
 * sets the bar width, animates the thumb, updates the circle backgrounds and notifies the
 * OnSelectedListener. The end of the thumb animation is forwarded to an optional
 * AnimationCallback.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.StringDecoder;
import app.common.StyleableIds;
import utils.DensityUtils;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class GuideSeekBarThreePoint extends ConstraintLayout {

    private static final DecelerateInterpolator interpolator;
    /**
     * Stop values 1 to 3 are public and non-final; selectCircle and the listener use their current
     * values.
     */
    public static int leftState;
    public static int centerState;
    public static int rightState;
    private int currentSelectCircle;
    private View barBackground;
    private View barProgress;
    private View leftCircle;
    private View centerCircle;
    private View rightCircle;
    private View thumb;
    private ProgressWrapper progressWrapper;
    /**
     * Starts as the cm_dp_30 size and is replaced by the thumb's measured width after layout; both
     * setMoveProgress and the centre position depend on it.
     */
    private int thumbWidth;
    /**
     * Serves both as the smallest progress width and as the drag position at or below which the
     * thumb is pinned to 0.
     */
    private int leftBound;
    private float touchDownX;
    private float touchUpX;
    private int thumbBackgroundRes;
    private int backgroundRes;
    private OnSelectedListener selectedListener;
    private AnimationCallback animationCallback;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    static {
        leftState = 1;
        centerState = 2;
        rightState = 3;
        interpolator = new DecelerateInterpolator();
    }

    public GuideSeekBarThreePoint(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.currentSelectCircle = leftState;
        this.thumbWidth = 0;
        this.leftBound = 0;
        this.touchDownX = 0.0f;
        this.touchUpX = 0.0f;
        this.thumbBackgroundRes = R.drawable.guide_seekbar_thumb_bg;
        this.backgroundRes = R.drawable.guide_seekbar_bg;
        // Attributes must be read before initViews, which applies both backgrounds.
        readAttributes(attributeSet);
        initViews();
    }

    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, StyleableIds.guideSeekBarThreePoint);
            // Index 1 is the thumb background and index 0 the bar background; without attributes,
            // the defaults set by the constructor stay in place.
            this.thumbBackgroundRes = obtainStyledAttributes.getResourceId(1, R.drawable.guide_seekbar_thumb_bg);
            this.backgroundRes = obtainStyledAttributes.getResourceId(0, R.drawable.guide_seekbar_bg);
            obtainStyledAttributes.recycle();
        }
    }

    private void initViews() {
        // Inflating with attachToRoot set to true adds the layout's views under this layout, so
        // findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_seekbar_three_point, this, true);
        this.barBackground = findViewById(R.id.view_bar_background);
        this.barProgress = findViewById(R.id.view_bar_progress);
        this.progressWrapper = new ProgressWrapper(this.barProgress);
        this.leftCircle = findViewById(R.id.view_circle_left);
        this.centerCircle = findViewById(R.id.view_circle_center);
        this.rightCircle = findViewById(R.id.view_circle_right);
        this.thumb = findViewById(R.id.view_thumb);
        this.thumb.setBackgroundResource(this.thumbBackgroundRes);
        this.minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        this.thumbWidth = (int) getResources().getDimension(R.dimen.cm_dp_30);
        // Replace the default thumb width with the measured one once laid out
        this.thumb.post(() -> updateThumbWidth());
        this.leftBound = (int) getResources().getDimension(R.dimen.cm_dp_6);
        this.barBackground.setBackgroundResource(this.backgroundRes);
    }

    private void updateThumbWidth() {
        this.thumbWidth = this.thumb.getWidth();
    }

    // --- Velocity Tracker ---

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Holds the progress view and sets its width in pixels, truncating the float, then asks for a
     * new layout so the bar resizes.
     */
    private class ProgressWrapper {
        private View view;

        public ProgressWrapper(View view) {
            this.view = view;
        }

        public void setProgressWidth(float f) {
            this.view.getLayoutParams().width = (int) f;
            this.view.requestLayout();
        }
    }

    private void animateThumbTo(int i, int i1) {
        // The bar jumps to its new width at once; only the thumb is animated.
        this.progressWrapper.setProgressWidth(i);
        // The start value is the thumb's current translationX and the end value is i1.
        ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(this.thumb, StringDecoder.decode("", ""), new float[]{this.thumb.getTranslationX(), i1});
        objectAnimatorOfFloat.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Forwarded to the AnimationCallback. On Android, a cancelled animator also
                // receives onAnimationEnd, so the callback can fire for an interrupted move.
                dispatchAnimationEnd(GuideSeekBarThreePoint.this);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        // Auto-cancel makes a newer animator on the same target and property cancel the running
        // one, so rapid selections do not overlap.
        objectAnimatorOfFloat.setAutoCancel(true);
        objectAnimatorOfFloat.setDuration(80L);
        objectAnimatorOfFloat.setInterpolator(interpolator);
        objectAnimatorOfFloat.start();
    }

    private float getRealWidth() {
        return getWidth() - DensityUtils.dpToPx(getContext(), DensityUtils.getDimensionDp(getContext(), R.dimen.dp_12));
    }

    public void selectCircle(int i, boolean z) {
        // i2 is the bar width and i3 the thumb's translationX. leftState keeps leftBound and 0; a
        // value matching no stop does the same and is still stored in currentSelectCircle.
        int i2 = this.leftBound;
        int i3 = 0;
        if (i == leftState) {
            this.centerCircle.setBackgroundResource(R.drawable.bg_seekbar_unselected_status);
            this.rightCircle.setBackgroundResource(R.drawable.bg_seekbar_unselected_status);
            // The listener fires only when the stop changes, a listener is set and z is true, so a
            // call with z false moves the thumb without notifying.
            if (this.currentSelectCircle != i && this.selectedListener != null && z) {
                this.selectedListener.onSelected(leftState);
            }
        } else if (i == centerState) {
            i2 = (int) (getRealWidth() / 2.0f);
            // Centres the thumb on the centre circle. Example: a circle left of 280, width 40 and
            // thumbWidth 60 give 280 + 20 - 30 = 270.
            i3 = (int) ((this.centerCircle.getLeft() + (this.centerCircle.getWidth() / 2.0f)) - (this.thumbWidth / 2.0f));
            this.rightCircle.setBackgroundResource(R.drawable.bg_seekbar_unselected_status);
            if (this.currentSelectCircle != i && this.selectedListener != null && z) {
                this.selectedListener.onSelected(centerState);
            }
        } else if (i == rightState) {
            i2 = (int) getRealWidth();
            // The right stop uses the thumb's current width rather than thumbWidth and pins the
            // thumb to the right edge.
            i3 = getWidth() - this.thumb.getWidth();
            // Reaching the right stop marks the centre circle selected; the right circle's
            // background is not changed here.
            this.centerCircle.setBackgroundResource(R.drawable.bg_seekbar_selected_status);
            if (this.currentSelectCircle != i && this.selectedListener != null && z) {
                this.selectedListener.onSelected(rightState);
            }
        }
        animateThumbTo(i2, i3);
        this.currentSelectCircle = i;
    }

    public int getCurrentSelectCircle() {
        return this.currentSelectCircle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x10 = motionEvent.getX();
        // Snap bands split at a quarter and three quarters of the width. Example: a width of 800
        // gives left below 200, centre from 200 up to 600, and right from 600.
        int width = getWidth() / 4;
        int width2 = (getWidth() / 2) + width;
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(motionEvent);
        int action = motionEvent.getAction();
        // Actions are compared unmasked: 0 is down, 1 up, 2 move and 3 cancel; any other value is
        // ignored.
        if (action != 0) {
            switch (action) {
                case 1:
                case 3:
                    this.touchUpX = motionEvent.getX();
                    VelocityTracker velocityTracker = this.velocityTracker;
                    int pointerId = motionEvent.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    float xVelocity = velocityTracker.getXVelocity(pointerId);
                    // A fling moves one point in its direction; otherwise snap to the nearest point
                    if (Math.abs(xVelocity) > this.minFlingVelocity && Math.abs(this.touchUpX - this.touchDownX) > getWidth() / 8) {
                        // A fling is judged by comparing the lift x against half the width.
                        // Lifting exactly at half selects nothing, though the tracker is still
                        // recycled.
                        if (x10 < getWidth() / 2) {
                            if (xVelocity > 0.0f) {
                                selectCircle(centerState, true);
                            } else {
                                selectCircle(leftState, true);
                            }
                        } else if (x10 > getWidth() / 2) {
                            if (xVelocity > 0.0f) {
                                selectCircle(rightState, true);
                            } else {
                                selectCircle(centerState, true);
                            }
                        }
                    } else {
                        // Without a fling, the lift x picks the band, and every value falls in one
                        // of the three bands.
                        float f = width;
                        if (x10 < f) {
                            selectCircle(leftState, true);
                        } else if (x10 >= f && x10 < width2) {
                            selectCircle(centerState, true);
                        } else if (x10 >= width2) {
                            selectCircle(rightState, true);
                        }
                    }
                    recycleVelocityTracker();
                    return true;
                case 2:
                    setMoveProgress(x10);
                    return true;
                default:
                    return true;
            }
        } else {
            this.touchDownX = motionEvent.getX();
            return true;
        }
    }

    public void setMoveProgress(float progress) {
        float f;
        // At or below leftBound, the thumb is pinned at 0 with the bar at leftBound. From width
        // minus thumbWidth upward, the thumb is pinned there and the bar fills getRealWidth(). In
        // between, the bar width and thumb translation both equal the drag x.
        if (progress <= this.leftBound) {
            f = 0.0f;
            progress = this.leftBound;
        } else if (progress >= getWidth() - this.thumbWidth) {
            f = getWidth() - this.thumbWidth;
            progress = getRealWidth();
        } else {
            f = progress;
        }
        // The centre circle shows as selected while the bar reaches half the width, computed with
        // integer division of the width.
        if (progress >= getWidth() / 2) {
            this.centerCircle.setBackgroundResource(R.drawable.bg_seekbar_selected_status);
        } else {
            this.centerCircle.setBackgroundResource(R.drawable.bg_seekbar_unselected_status);
        }
        this.progressWrapper.setProgressWidth(progress);
        this.thumb.setTranslationX(f);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.selectedListener = onSelectedListener;
    }

    public void setAnimatorListener(AnimationCallback animationCallback) {
        this.animationCallback = animationCallback;
    }

    /**
     * Calls the callback if one is set and returns it, which may be null.
     */
    static AnimationCallback dispatchAnimationEnd(GuideSeekBarThreePoint seekBar) {
        AnimationCallback callback = seekBar.animationCallback;
        if (callback != null) {
            callback.onAnimationEnd();
        }
        return callback;
    }

    /** Hears when the thumb has moved to its point. */
    public interface AnimationCallback {
        void onAnimationEnd();
    }

    public interface OnSelectedListener {
        /**
         * Receives the stop value (leftState, centerState or rightState) of a newly selected stop.
         */
        void onSelected(int i);
    }
}
