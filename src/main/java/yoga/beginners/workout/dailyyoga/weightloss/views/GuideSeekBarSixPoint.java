/*
 * Implements a six-stop horizontal slider. Every touch is intercepted, and a drag moves the thumb
 * directly through setMoveProgress. A release or cancel snaps the thumb to one stop, chosen either
 * by fling direction or by the band where the finger lifted. setState turns a stop value from 1 to
 * 6 into a thumb x: the four inner stops centre the thumb on a point view, and the outer stops pin
 * it to an edge. drawProgress redraws the progress-bar bounds from the shared direction, pivot and
 * anchor fields only while animationEnabled is set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import utils.DensityUtils;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class GuideSeekBarSixPoint extends ConstraintLayout {

    private GuideProgressView progressView;
    private static final DecelerateInterpolator interpolator;
    /**
     * Stop values 1 to 6 are set in the static block; they are public and non-final, and setState
     * matches its argument against their current values.
     */
    public static int firstState;
    public static int secondState;
    public static int sixthState;
    public static int thirdState;
    public static int fifthState;
    public static int fourthState;
    private int currentState;
    public View firstPointView;
    public View secondPointView;
    public View thirdPointView;
    public View fourthPointView;
    private View thumbView;
    private int initialTarget;
    /**
     * Down and up x positions of the current gesture; for a release to count as a fling, their
     * distance must exceed one twentieth of getRealWidth().
     */
    private float touchDownX;
    private float touchUpX;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private boolean movingLeft;
    /**
     * Direction and anchors for drawProgress: pivotX splits left from right while dragging, and a
     * zero anchor means that side's bar is not drawn.
     */
    private float pivotX;
    private float leftProgressX;
    private float rightProgressX;
    private boolean animationEnabled;
    private int lastState;

    public interface OnSixPointSelectedListener {
    }

    static {
        firstState = 1;
        secondState = 2;
        thirdState = 3;
        fourthState = 4;
        fifthState = 5;
        sixthState = 6;
        interpolator = new DecelerateInterpolator();
    }

    protected GuideSeekBarSixPoint() {
        super(null);
    }

    private void updateProgress(float f, int i) {
        if (this.animationEnabled) {
            drawProgress(f, i);
        }
    }

    // i is the target point index, or -1 while dragging to compare against pivotX
    private void drawProgress(float f, int i) {
        // A target larger than lastState means moving right and a smaller one moving left; the
        // same index collapses the bar and ends the method.
        if (i != -1) {
            int i2 = this.lastState;
            if (i2 == i) {
                this.progressView.setBounds(getThumbView().getX() + (getThumbView().getWidth() / 2), this.progressView.getY(), getThumbView().getX() + (getThumbView().getWidth() / 2), this.progressView.getY() + this.progressView.getHeight());
                this.progressView.postInvalidate();
                return;
            } else if (i > i2) {
                this.movingLeft = false;
            } else {
                this.movingLeft = true;
            }
        } else if (f < this.pivotX) {
            this.movingLeft = true;
        } else if (f > this.pivotX) {
            this.movingLeft = false;
        } else {
            this.progressView.setBounds(getThumbView().getX() + (getThumbView().getWidth() / 2), this.progressView.getY(), getThumbView().getX() + (getThumbView().getWidth() / 2), this.progressView.getY() + this.progressView.getHeight());
            this.progressView.postInvalidate();
            return;
        }
        if (this.movingLeft) {
            // The leftward bar runs from the thumb's left edge to leftProgressX; with that anchor
            // at 0, nothing is redrawn and the old bounds remain.
            if (this.leftProgressX != 0.0f) {
                this.progressView.setBounds(getThumbView().getX(), this.progressView.getY(), this.leftProgressX, this.progressView.getY() + this.progressView.getHeight());
                this.progressView.postInvalidate();
                return;
            }
            return;
        }
        // The rightward bar runs from rightProgressX to the thumb's right edge and is skipped the
        // same way when that anchor is 0.
        float f2 = this.rightProgressX;
        if (f2 != 0.0f) {
            this.progressView.setBounds(f2, this.progressView.getY(), getThumbView().getX() + getThumbView().getWidth(), this.progressView.getY() + this.progressView.getHeight());
            this.progressView.postInvalidate();
        }
    }

    /**
     * Returns the x that centres the thumb on the given view, because the thumb's own x cancels
     * out. Example: a view at x 100 with width 20 has its centre at 110, so a 30 px thumb gets 110
     * - 15 = 95.
     */
    private float calcCenterOffset(View view) {
        return getThumbView().getX() + ((view.getX() + (view.getWidth() / 2.0f)) - (getThumbView().getX() + (getThumbView().getWidth() / 2.0f)));
    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    private void moveThumb(int i, int i2) {
        getThumbView().setX(i2);
    }

    private float getRealWidth() {
        // Control width less the dp_12 dimension converted to pixels through DensityUtils; the
        // stop spacing and band edges are fractions of this value.
        return getWidth() - DensityUtils.dpToPx(getContext(), DensityUtils.getDimensionDp(getContext(), R.dimen.dp_12));
    }

    public void setState(int i, boolean z) {
        // i2 is the progress target and i3 the thumb x; the first stop, and any value matching no
        // stop, keep i3 at 0, which is the left edge.
        int i2 = this.initialTarget;
        int i3 = 0;
        if (i != firstState) {
            if (i == secondState) {
                i2 = (int) (getRealWidth() / 5.0f);
                // Stops two to five centre the thumb on point views one to four, so the laid-out
                // positions of those views decide where the thumb lands.
                i3 = (int) (calcCenterOffset(this.firstPointView));
            } else if (i == thirdState) {
                i2 = (int) ((getRealWidth() * 2.0f) / 5.0f);
                i3 = (int) (calcCenterOffset(this.secondPointView));
            } else if (i == fourthState) {
                i2 = (int) ((getRealWidth() * 3.0f) / 5.0f);
                i3 = (int) (calcCenterOffset(this.thirdPointView));
            } else if (i == fifthState) {
                i2 = (int) ((getRealWidth() * 4.0f) / 5.0f);
                i3 = (int) (calcCenterOffset(this.fourthPointView));
            } else if (i == sixthState) {
                i2 = (int) getRealWidth() - getThumbView().getWidth();
                // The last stop pins the thumb flush with the right edge, at width minus thumb
                // width, instead of centring it on a view.
                i3 = getWidth() - getThumbView().getWidth();
            }
        }
        moveThumb(i2, i3);
        this.currentState = i;
    }

    public View getThumbView() {
        if (this.thumbView == null) {
            this.thumbView = findViewById(R.id.view_thumb_id);
        }
        return this.thumbView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x10 = motionEvent.getX();
        // Snap-band edges are one tenth of the real width plus the dp_6 size (call it b), then 3,
        // 5 and 7 tenths plus b, and finally the width minus (one tenth plus b). Example with
        // getRealWidth() 576, getWidth() 600 and b 12: the edges fall at 69, 184, 299, 414 and
        // 531.
        int realWidth = ((int) (getRealWidth() / 10.0f)) + getContext().getResources().getDimensionPixelSize(R.dimen.dp_6);
        int realWidth2 = ((int) ((getRealWidth() * 2.0f) / 10.0f)) + realWidth;
        int realWidth3 = ((int) ((getRealWidth() * 4.0f) / 10.0f)) + realWidth;
        int realWidth4 = ((int) ((getRealWidth() * 6.0f) / 10.0f)) + realWidth;
        int width = getWidth() - realWidth;
        // The tracker is obtained on the first event of a gesture and is fed every event until a
        // release or cancel recycles it.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(motionEvent);
        // getAction() is compared unmasked: 0 is down, 1 up, 2 move and 3 cancel. Any other value,
        // such as a secondary-pointer event carrying an index, falls to default and does nothing.
        int action = motionEvent.getAction();
        if (action != 0) {
            switch (action) {
                case 1:
                case 3:
                    VelocityTracker velocityTracker = this.velocityTracker;
                    int pointerId = motionEvent.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    float xVelocity = velocityTracker.getXVelocity(pointerId);
                    this.touchUpX = motionEvent.getX();
                    // A fling moves one point in its direction; otherwise snap to the nearest point
                    if (Math.abs(xVelocity) > this.minFlingVelocity && Math.abs(this.touchUpX - this.touchDownX) > getRealWidth() / 20.0f) {
                        // Fling bands use the right edges of the four point views and the lift x.
                        // A positive velocity goes to the next stop; any other velocity goes to
                        // the stop at the band's left. Example: lifting between the first and
                        // second point views while moving right selects the third stop.
                        if (x10 < this.firstPointView.getX() + this.firstPointView.getWidth()) {
                            if (xVelocity > 0.0f) {
                                setState(secondState, true);
                                updateProgress(x10, 1);
                            } else {
                                setState(firstState, true);
                                updateProgress(x10, 0);
                            }
                        } else if (x10 >= this.firstPointView.getX() + this.firstPointView.getWidth() && x10 < this.secondPointView.getX() + this.secondPointView.getWidth()) {
                            if (xVelocity > 0.0f) {
                                setState(thirdState, true);
                                updateProgress(x10, 2);
                            } else {
                                setState(secondState, true);
                                updateProgress(x10, 1);
                            }
                        } else if (x10 >= this.secondPointView.getX() + this.secondPointView.getWidth() && x10 < this.thirdPointView.getX() + this.thirdPointView.getWidth()) {
                            if (xVelocity > 0.0f) {
                                setState(fourthState, true);
                                updateProgress(x10, 3);
                            } else {
                                setState(thirdState, true);
                                updateProgress(x10, 2);
                            }
                        } else if (x10 >= this.thirdPointView.getX() + this.thirdPointView.getWidth() && x10 < this.fourthPointView.getX() + this.fourthPointView.getWidth()) {
                            if (xVelocity > 0.0f) {
                                setState(fifthState, true);
                                updateProgress(x10, 4);
                            } else {
                                setState(fourthState, true);
                                updateProgress(x10, 3);
                            }
                        } else if (xVelocity > 0.0f) {
                            setState(sixthState, true);
                            updateProgress(x10, 5);
                        } else {
                            setState(fifthState, true);
                            updateProgress(x10, 4);
                        }
                    } else {
                        // Without a fling, the lift x is matched against the band edges from the
                        // lowest up, and anything at or beyond the last edge picks the sixth stop.
                        float f = realWidth;
                        if (x10 < f) {
                            // updateProgress receives a zero-based index, one less than the stop
                            // value given to setState.
                            setState(firstState, true);
                            updateProgress(x10, 0);
                        } else if (x10 >= f && x10 < realWidth2) {
                            setState(secondState, true);
                            updateProgress(x10, 1);
                        } else if (x10 >= realWidth2 && x10 < realWidth3) {
                            setState(thirdState, true);
                            updateProgress(x10, 2);
                        } else if (x10 >= realWidth3 && x10 < realWidth4) {
                            setState(fourthState, true);
                            updateProgress(x10, 3);
                        } else if (x10 >= realWidth4 && x10 < width) {
                            setState(fifthState, true);
                            updateProgress(x10, 4);
                        } else {
                            setState(sixthState, true);
                            updateProgress(x10, 5);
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

    public void setOnSelectedListener(OnSixPointSelectedListener onSixPointSelectedListener) {
    }

    public void setMoveProgress(float f) {
        // An x outside the range 0 to width minus thumb width is dropped rather than clamped, so
        // the thumb stays at its last in-range position.
        if (f < 0.0f || f > getWidth() - getThumbView().getWidth()) {
            return;
        }
        getThumbView().setX(f);
        if (this.animationEnabled) {
            // A drag passes no target index, so the bar direction depends only on the drag x.
            drawProgress(f, -1);
        }
    }
}
