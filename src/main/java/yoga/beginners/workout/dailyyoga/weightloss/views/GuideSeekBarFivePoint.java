/*
 * A five-stop horizontal selector: a thumb view added at runtime snaps to one of five marker views
 * from the inflated layout, and a progress view is stretched between the thumb's starting marker
 * and the thumb. Two numberings meet here: marker indexes 0–4 (with noPoint meaning the center)
 * drive layout constraints, bounds and progress direction, while the POINT_ constants 1–5 are
 * stored in currentPosition and passed to the listener. selectPointWithoutCallback or restorePoint
 * must run first, because they add the thumb and post the bounds and anchor capture that later
 * steps read. The layout takes every touch: moves drag the thumb, and a release or cancel snaps it
 * through applyPoint, which places it and notifies the listener, and onSeekProgress, which redraws
 * the bar in interactive mode only.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import utils.DensityUtils;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class GuideSeekBarFivePoint extends ConstraintLayout {
    /**
     * Public point values run 1 to 5, one above the matching marker index, and are what
     * OnPointSelectedListener receives.
     */
    public static int POINT_START = 1;
    public static int POINT_QUARTER = POINT_START + 1;
    public static int POINT_HALF = POINT_QUARTER + 1;
    public static int POINT_THREE_QUARTER = POINT_HALF + 1;
    public static int POINT_END = POINT_THREE_QUARTER + 1;
    public View leftCircle;
    public View centerCircle;
    public View rightCircle;
    public View quarterPoint;
    public View threeQuarterPoint;
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private ConstraintLayout seekBarLayout;
    private GuideProgressView progressView;
    private View thumbView;
    private View barBackground;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Holds a POINT_ value; applyPoint compares against it so the listener only fires when the
     * selection actually changes.
     */
    private int currentPosition = POINT_START;
    private int defaultOffset = 0;
    private float touchDownX = 0;
    private float lastTouchX = 0;
    /**
     * True only after restorePoint; when false, the thumb still moves but the progress view is
     * never resized.
     */
    private boolean isInteractive = false;
    private final int noPoint = -1;
    /**
     * Marker index (0–4) the thumb was added at, set in createThumbLayoutParams and never changed
     * afterwards; it stays noPoint until addThumb runs.
     */
    private int lastPoint;
    private boolean movingLeft = false;
    /**
     * Thumb X captured once after its first layout, so drag direction is judged relative to the
     * starting marker rather than the previous touch position.
     */
    private float anchorX = 0;
    /**
     * The fixed ends of the progress bar around the starting marker; a value of 0 means no bar is
     * drawn toward that side.
     */
    private float leftBound = 0, rightBound = 0;
    /**
     * Inner markers are padded by thumbMargin on both sides, the two end circles only by
     * edgeMargin on their outer side.
     */
    private float thumbMargin = 0, edgeMargin = 0;

    private OnPointSelectedListener listener;

    public GuideSeekBarFivePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_5);
        edgeMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_2);
        // Keeps updateProgressBar from matching any real marker index until a thumb is added.
        lastPoint = noPoint;
        initViews();
    }

    private View createThumbView() {
        View view = new View(getContext());
        view.setId(R.id.view_thumb_id);
        view.setBackgroundResource(R.drawable.guide_seekbar_thumb_bg);
        return view;
    }

    /**
     * The progress argument is an X coordinate; it is ignored by updateProgressBar whenever point
     * is a real marker index.
     */
    private void onSeekProgress(float progress, int point) {
        if (!isInteractive) {
            return;
        }
        updateProgressBar(progress, point);
    }

    /**
     * With a marker index, direction comes from comparing it to lastPoint; with noPoint, from
     * comparing newX to anchorX. The bar then runs from the thumb's left edge to rightBound when
     * moving left, or from leftBound to the thumb's right edge when moving right.
     */
    private void updateProgressBar(float newX, int point) {
        if (point != noPoint) {
            // Back at the starting marker the bar collapses to zero width at the thumb's center,
            // hiding it.
            if (lastPoint == point) {
                progressView.setBounds(
                        getThumbView().getX() + getThumbView().getWidth() / 2,
                        progressView.getY(),
                        getThumbView().getX() + getThumbView().getWidth() / 2,
                        progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
                return;
            } else {
                if (point > lastPoint) {
                    movingLeft = false;
                } else {
                    movingLeft = true;
                }
            }
        } else {
            // For drags, equal X means the thumb sits exactly on its anchor, so the same collapse
            // applies.
            if (newX < anchorX) {
                movingLeft = true;
            } else if (newX > anchorX) {
                movingLeft = false;
            } else {
                progressView.setBounds(
                        getThumbView().getX() + getThumbView().getWidth() / 2,
                        progressView.getY(),
                        getThumbView().getX() + getThumbView().getWidth() / 2,
                        progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
                return;
            }
        }
        if (movingLeft) {
            // A zero bound means the start lies at that end, so no bar is drawn; e.g. starting at
            // index 0 and moving left leaves the bar unchanged.
            if (rightBound != 0) {
                progressView.setBounds(getThumbView().getX(), progressView.getY(), rightBound, progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
            }
        } else {
            if (leftBound != 0) {
                progressView.setBounds(leftBound, progressView.getY(), getThumbView().getX() + getThumbView().getWidth(), progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
            }
        }
    }

    /**
     * Builds a square 29dp thumb anchored to the chosen marker and records that marker as
     * lastPoint; values outside -1 to 4 get only the size, no constraints and no bounds.
     */
    private ConstraintLayout.LayoutParams createThumbLayoutParams(int point) {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.dp_29), getContext().getResources().getDimensionPixelSize(R.dimen.dp_29));
        // No point given falls back to the center point
        if (point == noPoint) {
            lastPoint = 2;
        } else {
            lastPoint = point;
        }
        if (point == 0) {
            layoutParams.leftToLeft = R.id.guide_seek_bar_cons;
            layoutParams.topToTop = R.id.guide_seek_bar_cons;
            layoutParams.bottomToBottom = R.id.guide_seek_bar_cons;
            // Bounds read getX, which is only valid after layout, so each bounds setter is posted
            // rather than called directly.
            barBackground.post(this::setLeftBounds);
        }
        if (point == 1) {
            layoutParams.leftToRight = R.id.view_circle_left;
            layoutParams.rightToLeft = R.id.view_circle_center;
            layoutParams.topToTop = R.id.guide_seek_bar_cons;
            layoutParams.bottomToBottom = R.id.guide_seek_bar_cons;
            quarterPoint.post(this::setQuarterBounds);
        }
        if (point == 2 || point == noPoint) {
            layoutParams.leftToLeft = R.id.view_bar_background;
            layoutParams.rightToRight = R.id.view_bar_background;
            layoutParams.topToTop = R.id.guide_seek_bar_cons;
            layoutParams.bottomToBottom = R.id.guide_seek_bar_cons;
            centerCircle.post(this::setCenterBounds);
        }
        if (point == 3) {
            layoutParams.leftToRight = R.id.view_circle_center;
            layoutParams.rightToRight = R.id.view_circle_right;
            layoutParams.topToTop = R.id.guide_seek_bar_cons;
            layoutParams.bottomToBottom = R.id.guide_seek_bar_cons;
            threeQuarterPoint.post(this::setThreeQuarterBounds);
        }
        if (point == 4) {
            layoutParams.rightToRight = R.id.guide_seek_bar_cons;
            layoutParams.topToTop = R.id.guide_seek_bar_cons;
            layoutParams.bottomToBottom = R.id.guide_seek_bar_cons;
            barBackground.post(this::setRightBounds);
        }
        return layoutParams;
    }

    /**
     * Returns the thumb X that centers the thumb on the given view. Example: view at X 100 with
     * width 20 has center 110; a thumb 29 wide must sit at 110 − 14.5 = 95.5, whatever its current
     * X.
     */
    private float computeCenterOffset(View view) {
        float viewWidth = Float.valueOf(view.getWidth()) / 2;
        float thumbWidth = Float.valueOf(getThumbView().getWidth()) / 2;
        float viewX = view.getX() + viewWidth;
        float thumbX = getThumbView().getX() + thumbWidth;
        float diffX = viewX - thumbX;
        return getThumbView().getX() + diffX;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_seekbar_five_point, this, true);
        seekBarLayout = findViewById(R.id.guide_seek_bar_cons);
        barBackground = findViewById(R.id.view_bar_background);
        progressView = findViewById(R.id.view_bar_progress);
        leftCircle = findViewById(R.id.view_circle_left);
        centerCircle = findViewById(R.id.view_circle_center);
        rightCircle = findViewById(R.id.view_circle_right);
        quarterPoint = findViewById(R.id.view_one_fourth);
        threeQuarterPoint = findViewById(R.id.view_three_fourth);
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        defaultOffset = (int) getResources().getDimension(R.dimen.cm_dp_6);
    }

    /**
     * Posted from addThumb so the X is read after the thumb has been laid out.
     */
    private void captureAnchor(View thumbView) {
        anchorX = thumbView.getX();
    }

    private void setLeftBounds() {
        leftBound = leftCircle.getX() - edgeMargin;
        // Starting at the left end, only a rightward bar is possible, so the right bound is
        // cleared.
        rightBound = 0;
    }

    private void setQuarterBounds() {
        leftBound = quarterPoint.getX() - thumbMargin;
        rightBound = quarterPoint.getX() + quarterPoint.getWidth() + thumbMargin;
    }

    private void setCenterBounds() {
        leftBound = centerCircle.getX() - thumbMargin;
        rightBound = centerCircle.getX() + centerCircle.getWidth() + thumbMargin;
    }

    private void setThreeQuarterBounds() {
        leftBound = threeQuarterPoint.getX() - thumbMargin;
        rightBound = threeQuarterPoint.getX() + threeQuarterPoint.getWidth() + thumbMargin;
    }

    private void setRightBounds() {
        // Starting at the right end, only a leftward bar is possible, so the left bound is
        // cleared.
        leftBound = 0;
        rightBound = rightCircle.getX() + rightCircle.getWidth() + edgeMargin;
    }

    /**
     * Releases the tracker so the next ACTION_DOWN sequence obtains a fresh one.
     */
    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    /**
     * Placement depends on offset alone, as an absolute X for the thumb; side does not affect it.
     */
    private void setThumbPosition(int side, int offset) {
        getThumbView().setX(offset);
    }

    /**
     * Width less 12dp, the span the tap thresholds and side values are measured against.
     */
    private float getRealWidth() {
        return getWidth() - DensityUtils.dpToPx(getContext(), DensityUtils.getDimensionDp(getContext(), R.dimen.dp_12));
    }

    /**
     * Adds the thumb to the inner layout; until this runs getThumbView returns null and any method
     * reading the thumb fails.
     */
    public void addThumb(int startPoint) {
        View thumb = createThumbView();
        thumb.setLayoutParams(createThumbLayoutParams(startPoint));
        thumb.post(() -> captureAnchor(thumb));
        seekBarLayout.addView(thumb);
    }

    /**
     * Only redraws the progress bar; the thumb itself is not moved. The computed X values matter
     * only for noPoint, since indexes 0–4 are compared with lastPoint instead.
     */
    public void moveThumbToPoint(int point) {
        if (point == 0) {
            updateProgressBar(0, point);
        } else if (point == 1) {
            updateProgressBar(quarterPoint.getX() + quarterPoint.getWidth() / 2 - getThumbView().getWidth() / 2, point);
        } else if (point == 2 || point == noPoint) {
            updateProgressBar(centerCircle.getX() + centerCircle.getWidth() / 2 - getThumbView().getWidth() / 2, point);
        } else if (point == 3) {
            updateProgressBar(threeQuarterPoint.getX() + threeQuarterPoint.getWidth() / 2 - getThumbView().getWidth() / 2, point);
        } else if (point == 4) {
            updateProgressBar(getWidth() - getThumbView().getWidth(), point);
        }
    }

    /**
     * Non-interactive setup: the thumb is placed at the index and currentPosition is set first, so
     * the posted selection sees no change and fires no callback, and the early return in
     * selectPoint leaves the bar untouched.
     */
    public void selectPointWithoutCallback(final int pointIndex) {
        isInteractive = false;
        addThumb(pointIndex);
        setCurrentPoint(pointIndex);
        // Posting waits for layout so the marker positions used by applyPoint are measured.
        getThumbView().post(new Runnable() {
            @Override
            public void run() {
                GuideSeekBarFivePoint.this.onPointSelectedAt(pointIndex, pointIndex, -800);
            }
        });
    }

    /**
     * Interactive restore: the thumb is laid out at the starting index pointIndex, then moved to
     * point, and the bar is drawn between them. Example: pointIndex 1, point 3 sets movingLeft
     * false, so the bar runs from the quarter marker's left edge minus 5dp to the thumb's right
     * edge.
     */
    public void restorePoint(final int pointIndex, final int point) {
        isInteractive = true;
        addThumb(pointIndex);
        setCurrentPoint(pointIndex);
        getThumbView().post(new Runnable() {
            @Override
            public void run() {
                GuideSeekBarFivePoint.this.onPointSelectedAt(point, pointIndex, point);
                moveThumbToPoint(point);
            }
        });
    }

    /**
     * Places the thumb via applyPoint, then converts the POINT_ value back to a marker index to
     * redraw the bar; an unknown value maps to index 0.
     */
    public void selectPoint(int point, boolean trigger) {
        int count = 0;
        applyPoint(point, trigger);
        if (point == POINT_START) {
            count = 0;
        } else if (point == POINT_QUARTER) {
            count = 1;
        } else if (point == POINT_HALF) {
            count = 2;
        } else if (point == POINT_THREE_QUARTER) {
            count = 3;
        } else if (point == POINT_END) {
            count = 4;
        }
        if (!isInteractive) {
            return;
        }
        moveThumbToPoint(count);
    }

    /**
     * Translates a marker index (noPoint treated as center) into a POINT_ value and selects it
     * without notifying the listener; indexes outside -1 to 4 do nothing.
     */
    public void onPointSelectedAt(int point, int point1, int count) {
        if (point == noPoint) {
            selectPoint(POINT_HALF, false);
        } else if (point == 0) {
            selectPoint(POINT_START, false);
        } else if (point == 1) {
            selectPoint(POINT_QUARTER, false);
        } else if (point == 2) {
            selectPoint(POINT_HALF, false);
        } else if (point == 3) {
            selectPoint(POINT_THREE_QUARTER, false);
        } else if (point == 4) {
            selectPoint(POINT_END, false);
        }
    }

    /**
     * The thumb's X is the marker center for the three inner points, 0 for START and width minus
     * thumb width for END, so it stays inside the view at both ends.
     */
    public void applyPoint(int point, boolean trigger) {
        int offset = 0, side = defaultOffset;
        if (point == POINT_START) {
            side = defaultOffset;
            offset = 0;
            // The listener fires only when trigger is true, a listener is set and the point
            // differs from currentPosition.
            if (currentPosition != point && listener != null && trigger) {
                listener.onPositionSelected(point);
            }
        } else if (point == POINT_QUARTER) {
            side = (int) (getRealWidth() / 4);
            offset = (int) computeCenterOffset(quarterPoint);
            if (currentPosition != point && listener != null && trigger) {
                listener.onPositionSelected(POINT_QUARTER);
            }
        } else if (point == POINT_THREE_QUARTER) {
            side = (int) (getRealWidth() * 3 / 4);
            offset = (int) computeCenterOffset(threeQuarterPoint);
            if (currentPosition != point && listener != null && trigger) {
                listener.onPositionSelected(POINT_THREE_QUARTER);
            }
        } else if (point == POINT_HALF) {
            side = (int) (getRealWidth() / 2);
            offset = (int) computeCenterOffset(centerCircle);
            if (currentPosition != point && listener != null && trigger) {
                listener.onPositionSelected(POINT_HALF);
            }
        } else if (point == POINT_END) {
            side = (int) getRealWidth() - getThumbView().getWidth();
            offset = getWidth() - getThumbView().getWidth();
            if (currentPosition != point && listener != null && trigger) {
                listener.onPositionSelected(POINT_END);
            }
        }
        // An unrecognised point leaves offset at 0, sending the thumb to the left edge while
        // currentPosition still takes that value.
        setThumbPosition(side, offset);
        currentPosition = point;
    }

    /**
     * Maps a marker index to its POINT_ value; other values leave currentPosition unchanged.
     */
    public void setCurrentPoint(int point) {
        if (point == 0) {
            currentPosition = POINT_START;
        } else if (point == 1) {
            currentPosition = POINT_QUARTER;
        } else if (point == 2 || point == noPoint) {
            currentPosition = POINT_HALF;
        } else if (point == 3) {
            currentPosition = POINT_THREE_QUARTER;
        } else if (point == 4) {
            currentPosition = POINT_END;
        }
    }

    /**
     * Looks the thumb up by id once and caches it; a null result is not cached, so lookups retry
     * until addThumb has run.
     */
    public View getThumbView() {
        if (thumbView == null) {
            thumbView = findViewById(R.id.view_thumb_id);
        }
        return thumbView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every gesture to this view's onTouchEvent, so child views never
        // receive touches.
        return true;
    }

    /**
     * Receives POINT_ values 1–5, only for touch-driven changes.
     */
    public interface OnPointSelectedListener {
        void onPositionSelected(int point);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xPos = event.getX();
        // Tap boundaries between the five points
        int offsetSecond = ((int) (getRealWidth() / 8) + getContext().getResources().getDimensionPixelSize(R.dimen.dp_6));
        // Example: if getRealWidth is 800 and dp_6 is 18px with a view width of 836, the
        // thresholds are 118, 318, 518 and 718, so a release at X 400 selects HALF.
        int offsetThird = (int) (getRealWidth() / 4) + offsetSecond;
        int offsetFourth = (int) (getRealWidth() / 2) + offsetSecond;
        int offsetLast = (getWidth() - offsetSecond);
        // The tracker is obtained lazily and fed every event, including ACTION_DOWN, so velocity
        // covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            // A cancelled gesture is treated like a release and still snaps to a point.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VelocityTracker tracker = velocityTracker;
                final int pointerId = event.getPointerId(0);
                // Units of 1000 give pixels per second, capped at the system's maximum fling
                // speed.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final float velocityX = tracker.getXVelocity(pointerId);
                lastTouchX = event.getX();
                float diff = Math.abs(lastTouchX - touchDownX);
                // A fling moves one point in its direction, otherwise the nearest point is chosen
                if (Math.abs(velocityX) > minFlingVelocity && diff > getWidth() / 10) {
                    // Regions are split at the right edge of each inner marker; a fling picks the
                    // marker on the side of its velocity sign, e.g. a leftward fling past the
                    // three-quarter marker selects THREE_QUARTER.
                    if (xPos < quarterPoint.getX() + quarterPoint.getWidth()) {
                        if (velocityX > 0) {
                            applyPoint(POINT_QUARTER, true);
                            onSeekProgress(xPos, 1);
                        } else {
                            applyPoint(POINT_START, true);
                            onSeekProgress(xPos, 0);
                        }
                    } else if (xPos >= quarterPoint.getX() + quarterPoint.getWidth() && xPos < centerCircle.getX() + centerCircle.getWidth()) {
                        if (velocityX > 0) {
                            applyPoint(POINT_HALF, true);
                            onSeekProgress(xPos, 2);
                        } else {
                            applyPoint(POINT_QUARTER, true);
                            onSeekProgress(xPos, 1);
                        }
                    } else if (xPos >= centerCircle.getX() + centerCircle.getWidth() && xPos < threeQuarterPoint.getX() + threeQuarterPoint.getWidth()) {
                        if (velocityX > 0) {
                            applyPoint(POINT_THREE_QUARTER, true);
                            onSeekProgress(xPos, 3);
                        } else {
                            applyPoint(POINT_HALF, true);
                            onSeekProgress(xPos, 2);
                        }
                    } else if (xPos >= threeQuarterPoint.getX() + threeQuarterPoint.getWidth()) {
                        if (velocityX > 0) {
                            applyPoint(POINT_END, true);
                            onSeekProgress(xPos, 4);
                        } else {
                            applyPoint(POINT_THREE_QUARTER, true);
                            onSeekProgress(xPos, 3);
                        }
                    } else {
                        applyPoint(POINT_HALF, true);
                        onSeekProgress(xPos, 2);
                    }
                } else {
                    // Without a fling, the release X is bucketed by the thresholds computed above.
                    if (xPos < offsetSecond) {
                        applyPoint(POINT_START, true);
                        onSeekProgress(xPos, 0);
                    } else if (xPos >= offsetSecond && xPos < offsetThird) {
                        applyPoint(POINT_QUARTER, true);
                        onSeekProgress(xPos, 1);
                    } else if (xPos >= offsetThird && xPos < offsetFourth) {
                        applyPoint(POINT_HALF, true);
                        onSeekProgress(xPos, 2);
                    } else if (xPos >= offsetFourth && xPos < offsetLast) {
                        applyPoint(POINT_THREE_QUARTER, true);
                        onSeekProgress(xPos, 3);
                    } else {
                        applyPoint(POINT_END, true);
                        onSeekProgress(xPos, 4);
                    }
                }
                // Runs only on release or cancel, after the velocity has been read.
                recycleTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the thumb's left edge to the finger position, not its center.
                setMoveProgress(xPos);
                break;
        }
        return true;
    }

    /**
     * Positions outside 0 to width minus thumb width are ignored, so the thumb stays where it was
     * instead of being clamped.
     */
    public void setMoveProgress(float newX) {
        if (newX < 0) {
            return;
        }
        if (newX > (getWidth() - getThumbView().getWidth())) {
            return;
        }
        getThumbView().setX(newX);
        if (isInteractive) {
            // noPoint makes the bar's direction depend on the finger X relative to the anchor
            // captured at the start.
            updateProgressBar(newX, noPoint);
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications, as applyPoint checks for
     * null.
     */
    public void setOnSelectedListener(OnPointSelectedListener onSelectedListener) {
        this.listener = onSelectedListener;
    }
}
