/*
 * A four-stop slider built on ConstraintLayout: it inflates a bar background, a progress view and
 * four circle markers, then adds a thumb view at runtime with addThumb. addThumb has to run before
 * anything else that touches the thumb, because getThumbView finds it by id. Touches are
 * intercepted at this level; dragging moves the thumb, and lifting the finger snaps it to one of
 * four stops, chosen either by fling direction or by which horizontal zone was touched.
 * moveToPosition places the thumb and tells the listener when the stop changes. updateProgressBar
 * stretches the progress view between the stop the thumb started at and the thumb's current spot.
 * Progress only shows when seekEnabled is set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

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

import app.common.StyleableIds;
import utils.DensityUtils;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class GuideSeekBarFourPoint extends ConstraintLayout {
    /**
     * Public stops are numbered 1 to 4, while internal indices run 0 to 3; setSelectedPosition and
     * setPositionFromIndex convert between the two.
     */
    public static int POSITION_START = 1;
    public static int POSITION_FIRST;
    public static int POSITION_SECOND;
    public static int POSITION_END;

    static {
        POSITION_FIRST = 2;
        POSITION_SECOND = 3;
        POSITION_END = 4;
    }

    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    public View circleOne;
    public View circleTwo;
    public View circleThree;
    public View circleFour;
    private View thumbView;
    private ConstraintLayout seekBarLayout;
    private View backgroundView;
    /**
     * Last stop applied by moveToPosition; the listener fires only when a new position differs
     * from it.
     */
    private int lastPosition = POSITION_START;
    private GuideProgressView progressView;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Inset taken from a dimension resource in initViews; the touch code does not use it to place
     * the thumb.
     */
    private int edgeOffset = 0;
    private int thumbBackgroundRes = R.drawable.guide_seekbar_thumb_bg;
    private int barBackgroundRes = R.drawable.guide_seekbar_bg;
    private float touchDownX = 0;
    private float touchUpX = 0;
    /**
     * When false, the thumb still moves but updateProgressBar is never reached from drags,
     * releases or setSelectedPosition.
     */
    private boolean seekEnabled = false;
    /**
     * Sentinel for "no stop". Because it is a final field set to a constant, Java allows it as a
     * case label in selectByIndex.
     */
    private final int defaultIndex = -1;
    private boolean movingLeft = false;
    private OnSelectedListener selectedListener;
    /**
     * Thumb X recorded just after it is first laid out; during a drag, x below this means leftward
     * and above it means rightward.
     */
    private float leftBound = 0;
    /**
     * Progress edges beside the anchor stop, filled by the setBoundsPoint methods after layout. A
     * value of 0 means unset or not applicable, and updateProgressBar then draws nothing on that
     * side.
     */
    private float progressStartX = 0;
    private float progressEndX = 0;
    private float circleSpacing;
    private float smallSpacing;
    /**
     * Index of the stop the thumb was created at. It changes only in createThumbLayoutParams, so
     * progress is always measured from that anchor.
     */
    private int currentIndex;

    /**
     * Spacings are read first, and attributes before initViews, so the custom bar background is
     * already known when the layout is inflated.
     */
    public GuideSeekBarFourPoint(Context context, AttributeSet attrs) {
        super(context, attrs);

        circleSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.dp_5);
        smallSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.dp_2);
        currentIndex = -1;
        readAttributes(attrs);
        initViews();
    }

    private View createThumbView() {
        View view = new View(getContext());
        view.setId(R.id.view_thumb_id);
        view.setBackgroundResource(thumbBackgroundRes);
        return view;
    }

    /**
     * Releases use this path, so no progress is drawn while seekEnabled is false.
     */
    private void notifyMove(float x, int index) {
        if (seekEnabled) {
            updateProgressBar(x, index);
        }
    }

    /**
     * With an explicit stop index, direction comes from comparing it to the anchor index. With
     * defaultIndex (a drag), it comes from comparing x to leftBound. Ending on the anchor
     * collapses progress to zero width at the thumb centre.
     */
    private void updateProgressBar(float xPosition, int moveIndex) {
        if (moveIndex != defaultIndex) {
            if (currentIndex == moveIndex) {
                progressView.setBounds(getThumbView().getX() + getThumbView().getWidth() / 2, progressView.getY(),
                        getThumbView().getX() + getThumbView().getWidth() / 2, progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
                return;
            } else if (moveIndex > currentIndex) {
                movingLeft = false;
            } else {
                movingLeft = true;
            }
        } else {
            if (xPosition < leftBound) {
                movingLeft = true;
            } else if (xPosition > leftBound) {
                movingLeft = false;
            } else {
                progressView.setBounds(getThumbView().getX() + getThumbView().getWidth() / 2, progressView.getY(),
                        getThumbView().getX() + getThumbView().getWidth() / 2, progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
                return;
            }
        }

        // Leftward progress runs from the thumb's left edge to the anchor's right side. Rightward
        // progress runs from the anchor's left side to the thumb's right edge. For anchor 0
        // progressEndX is 0, so nothing is drawn leftward.
        if (movingLeft) {
            if (progressEndX != 0) {
                progressView.setBounds(getThumbView().getX(), progressView.getY(), progressEndX, progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
            }
        } else {
            if (progressStartX != 0) {
                progressView.setBounds(progressStartX, progressView.getY(), getThumbView().getX() + getThumbView().getWidth(), progressView.getY() + progressView.getHeight());
                progressView.postInvalidate();
            }
        }
    }

    /**
     * The thumb is 29dp square. Each index constrains it to the bar edge or between neighbouring
     * circles, then posts the matching progress bounds so they are measured after layout. The
     * default index reuses index 1's constraints, but currentIndex is set to 2.
     */
    private ConstraintLayout.LayoutParams createThumbLayoutParams(int index) {
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.dp_29),
                        getContext().getResources().getDimensionPixelSize(R.dimen.dp_29));

        if (index == defaultIndex) {
            currentIndex = 2;
        } else {
            currentIndex = index;
        }

        if (index == 0) {
            params.leftToLeft =
                    R.id.guide_seek_bar_cons;
            params.topToTop =
                    R.id.guide_seek_bar_cons;
            params.bottomToBottom =
                    R.id.guide_seek_bar_cons;

            // Posted rather than called directly because view X values are only valid after
            // layout.
            backgroundView.post(this::setBoundsPointOne);
        }
        if (index == 1 || index == defaultIndex) {
            params.leftToLeft =
                    R.id.view_circle_one;
            params.rightToRight =
                    R.id.view_circle_three;
            params.topToTop =
                    R.id.guide_seek_bar_cons;
            params.bottomToBottom =
                    R.id.guide_seek_bar_cons;

            circleTwo.post(this::setBoundsPointTwo);
        }
        if (index == 2) {
            params.leftToRight =
                    R.id.view_circle_two;
            params.rightToRight =
                    R.id.view_circle_four;
            params.topToTop =
                    R.id.guide_seek_bar_cons;
            params.bottomToBottom =
                    R.id.guide_seek_bar_cons;

            circleThree.post(this::setBoundsPointThree);
        }
        if (index == 3) {
            params.rightToRight =
                    R.id.guide_seek_bar_cons;
            params.topToTop =
                    R.id.guide_seek_bar_cons;
            params.bottomToBottom =
                    R.id.guide_seek_bar_cons;

            backgroundView.post(this::setBoundsPointFour);
        }

        return params;
    }

    /**
     * Equals view.x + view.width/2 − thumb.width/2, the thumb X that centres it on the view.
     * Example: a circle at x=100 with width 20 has its centre at 110; a thumb 58 wide then gets X
     * = 81.
     */
    private float centerOffset(View view) {
        float viewHalfWidth = view.getWidth() / 2.0f;
        float thumbHalfWidth = getThumbView().getWidth() / 2.0f;
        float constraintCenterX = view.getX() + viewHalfWidth;
        float thumbCenterX = getThumbView().getX() + thumbHalfWidth;
        float offset = constraintCenterX - thumbCenterX;
        return getThumbView().getX() + offset;
    }

    /**
     * Styleable index 1 holds the thumb background and index 0 the bar background. Each falls back
     * to the default drawable when the attribute is absent.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.guideSeekBarFourPoint);
            thumbBackgroundRes = ta.getResourceId(1, R.drawable.guide_seekbar_thumb_bg);
            barBackgroundRes = ta.getResourceId(0, R.drawable.guide_seekbar_bg);
            ta.recycle();
        }
    }

    private void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_guide_seekbar_four_point, this, true);
        seekBarLayout = findViewById(R.id.guide_seek_bar_cons);
        backgroundView = findViewById(R.id.view_bar_background);
        progressView = findViewById(R.id.view_bar_progress);

        circleOne = findViewById(R.id.view_circle_one);
        circleTwo = findViewById(R.id.view_circle_two);
        circleThree = findViewById(R.id.view_circle_three);
        circleFour = findViewById(R.id.view_circle_four);

        // Minimum and maximum fling velocities from the system's scaled values; onTouchEvent uses
        // them to tell flings from slow releases.
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        edgeOffset = (int) getResources().getDimension(R.dimen.cm_dp_6);

        backgroundView.setBackgroundResource(barBackgroundRes);
    }

    /**
     * Called from a post in addThumb, so it records the thumb's laid-out X, not 0.
     */
    private void captureLeftBound(View view) {
        leftBound = view.getX();
    }

    /**
     * The first stop has nothing to its left, so progressEndX is cleared. setBoundsPointFour
     * mirrors this by clearing progressStartX for the last stop.
     */
    private void setBoundsPointOne() {
        progressStartX = circleOne.getX() - smallSpacing;
        progressEndX = 0;
    }

    private void setBoundsPointTwo() {
        progressStartX = circleTwo.getX() - circleSpacing;
        progressEndX = circleTwo.getX() + circleTwo.getWidth() + circleSpacing;
    }

    private void setBoundsPointThree() {
        progressStartX = circleThree.getX() - circleSpacing;
        progressEndX = circleThree.getX() + circleThree.getWidth() + circleSpacing;
    }

    private void setBoundsPointFour() {
        progressStartX = 0;
        progressEndX = circleFour.getX() + circleFour.getWidth() + smallSpacing;
    }

    /**
     * Called once per gesture after release; onTouchEvent obtains a fresh tracker on the next
     * event.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setThumbPosition(int value, int thumbPosition) {
        getThumbView().setX(thumbPosition);
    }

    /**
     * View width minus 12dp. Zone sizes and fling distances are fractions of this width.
     */
    private float getRealWidth() {
        return (float) (getWidth() - DensityUtils.dpToPx(getContext(), DensityUtils.getDimensionDp(getContext(), R.dimen.dp_12)));
    }

    /**
     * Add and lay out the thumb view that will be dragged along the seekbar
     */
    public void addThumb(int index) {
        // The thumb gets R.id.view_thumb_id so getThumbView can find it. leftBound is captured
        // after it has been laid out.
        View view = createThumbView();
        view.setLayoutParams(createThumbLayoutParams(index));
        view.post(() -> captureLeftBound(view));
        seekBarLayout.addView(view);
    }

    /**
     * Each branch passes an explicit stop index, so updateProgressBar decides direction from the
     * index, not from the x argument.
     */
    public void snapToIndex(int index) {
        if (index == 0) {
            updateProgressBar(0, index);
        } else if (index == 1) {
            updateProgressBar(circleTwo.getX() + circleTwo.getWidth() / 2 - (getThumbView().getWidth() / 2), index);
        } else if (index == 2) {
            updateProgressBar(circleThree.getX() + circleThree.getWidth() / 2 - (getThumbView().getWidth() / 2), index);
        } else if (index == 3) {
            updateProgressBar(getWidth() - getThumbView().getWidth(), index);
        }
    }

    /**
     * Sets lastPosition before the posted selection, so the snap runs only after layout and fires
     * no listener; with seekEnabled off, no progress is drawn.
     */
    public void resetThumb(int index) {
        seekEnabled = false;
        addThumb(index);
        setPositionFromIndex(index);
        // Posting waits for the thumb's width and the circles' positions, which the centring math
        // in moveToPosition needs.
        getThumbView().post(new Runnable() {
            @Override
            public void run() {
                selectByIndex(index, index, -800);
            }
        });
    }

    /**
     * Creates the thumb at index, then after layout moves it to target and draws progress from the
     * index stop to target.
     */
    public void resetThumbWithMove(int index, int target) {
        seekEnabled = true;
        addThumb(index);
        setPositionFromIndex(index);
        getThumbView().post(new Runnable() {
            @Override
            public void run() {
                selectByIndex(target, index, target);
                snapToIndex(target);
            }
        });
    }

    /**
     * Moves the thumb to the given position and updates the progress bar
     */
    public void setSelectedPosition(int index, boolean performClick) {
        // The thumb is placed before snapToIndex runs, because progress bounds are read from the
        // thumb's new X.
        moveToPosition(index, performClick);

        int indexInt = 0;

        if (index == POSITION_START) {
            indexInt = 0;
        } else if (index == POSITION_FIRST) {
            indexInt = 1;
        } else if (index == POSITION_SECOND) {
            indexInt = 2;
        } else if (index == POSITION_END) {
            indexInt = 3;
        }

        // Example: POSITION_SECOND maps to index 2; with seeking on, progress is drawn from the
        // anchor to the third circle.
        if (seekEnabled) {
            snapToIndex(indexInt);
        }
    }

    /**
     * The selected stop comes from the first argument; defaultIndex falls through to the same
     * branch as index 2.
     */
    public void selectByIndex(int currentIndex, int index, int lastIndex) {
        switch (currentIndex) {
            case 0:
                setSelectedPosition(POSITION_START, false);
                break;
            case 1:
                setSelectedPosition(POSITION_FIRST, false);
                break;
            case defaultIndex:
            case 2:
                setSelectedPosition(POSITION_SECOND, false);
                break;
            case 3:
                setSelectedPosition(POSITION_END, false);
                break;
            default:
                break;
        }
    }

    /**
     * Select a specific position on the seekbar
     */
    public void moveToPosition(int position, boolean performClick) {
        // Start stays at X 0. The two middle stops centre the thumb on the second or third circle,
        // and the end stop puts its right edge at the view's right edge. The listener fires only
        // on a change and only when performClick is true.
        int xOffset = edgeOffset;
        int painterPos = 0;
        // Set X offsets based on position
        if (position == POSITION_START) {
            if (lastPosition != position) {
                xOffset = edgeOffset;
                if (selectedListener != null && performClick) {
                    selectedListener.onSelected(POSITION_START);
                }
            }
        } else if (position == POSITION_FIRST) {
            xOffset = (int) (getRealWidth() / 3f);
            painterPos = (int) centerOffset(circleTwo);
            if (lastPosition != position) {
                if (selectedListener != null && performClick) {
                    selectedListener.onSelected(POSITION_FIRST);
                }
            }
        } else if (position == POSITION_SECOND) {
            xOffset = (int) (getRealWidth() * 2 / 3f);
            painterPos = (int) centerOffset(circleThree);
            if (lastPosition != position) {
                if (selectedListener != null && performClick) {
                    selectedListener.onSelected(POSITION_SECOND);
                }
            }
        } else if (position == POSITION_END) {
            xOffset = (int) (getRealWidth() - getThumbView().getWidth());
            painterPos = getWidth() - getThumbView().getWidth();
            if (lastPosition != position) {
                if (selectedListener != null && performClick) {
                    selectedListener.onSelected(POSITION_END);
                }
            }
        }

        // Move the thumb
        setThumbPosition(xOffset, painterPos);
        // Recorded even without a listener, so a later click on the same stop stays silent.
        lastPosition = position;
    }

    /**
     * Updates only lastPosition. Unknown indices leave it unchanged, and defaultIndex maps to
     * POSITION_SECOND.
     */
    public void setPositionFromIndex(int index) {
        if (index == 0) {
            lastPosition = POSITION_START;
        } else if (index == 1) {
            lastPosition = POSITION_FIRST;
        } else if (index == 2 || index == defaultIndex) {
            lastPosition = POSITION_SECOND;
        } else if (index == 3) {
            lastPosition = POSITION_END;
        }
    }

    /**
     * Gets the thumb view, looking it up on first use
     */
    public View getThumbView() {
        // Returns null until addThumb has added the thumb; callers that read its X or width need
        // the thumb to exist.
        if (thumbView == null) {
            thumbView = findViewById(R.id.view_thumb_id);
        }
        return thumbView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xCoordinate = event.getX();
        // Release zones: offset = realWidth/6 + 6dp. Example: width 336 with 12dp = 36 gives
        // realWidth 300; at 6dp = 18, the start boundary is 68, the first is 168 and the second is
        // 336−68 = 268. Releases below 68 go to the start stop, 68–167 to the first, 168–267 to
        // the second, and 268 or more to the end.
        int offset = (int) (getRealWidth() / 6f);
        offset += getContext().getResources().getDimensionPixelSize(R.dimen.dp_6);
        int startPosition = offset;
        int firstPosition = startPosition + (int) (getRealWidth() / 3f);
        int secondPosition = getWidth() - startPosition;

        // Every event of the gesture is fed in so velocity can be computed on release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                setMoveProgress(xCoordinate);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VelocityTracker tracker = velocityTracker;
                int pointId = event.getPointerId(0);
                // Units of 1000 give velocity in pixels per second, capped at the system maximum.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = tracker.getXVelocity(pointId);
                touchUpX = event.getX();
                float moveX = Math.abs(touchUpX - touchDownX);
                // A fling must beat the minimum speed and also travel more than realWidth/8
                // (37.5px when realWidth is 300); otherwise the zone rules decide.
                if (Math.abs(velocityX) > minFlingVelocity && moveX > getRealWidth() / 8) {
                    // For flings, the circle edges set the region and the velocity sign picks the
                    // neighbouring stop: positive velocity moves right, otherwise left.
                    if (xCoordinate <= circleTwo.getX() + circleTwo.getWidth()) {
                        if (velocityX > 0) {
                            moveToPosition(POSITION_FIRST, true);
                            notifyMove(xCoordinate, 1);
                        } else {
                            moveToPosition(POSITION_START, true);
                            notifyMove(xCoordinate, 0);
                        }
                    } else if (xCoordinate >= circleTwo.getX() + circleTwo.getWidth() &&
                            xCoordinate < circleThree.getX() + circleThree.getWidth()) {
                        if (velocityX > 0) {
                            moveToPosition(POSITION_SECOND, true);
                            notifyMove(xCoordinate, 2);
                        } else {
                            moveToPosition(POSITION_FIRST, true);
                            notifyMove(xCoordinate, 1);
                        }
                    } else {
                        if (velocityX > 0) {
                            moveToPosition(POSITION_END, true);
                            notifyMove(xCoordinate, 3);
                        } else {
                            moveToPosition(POSITION_SECOND, true);
                            notifyMove(xCoordinate, 2);
                        }
                    }
                } else if (xCoordinate < startPosition) {
                    moveToPosition(POSITION_START, true);
                    notifyMove(xCoordinate, 0);
                } else if (xCoordinate >= startPosition && xCoordinate < firstPosition) {
                    moveToPosition(POSITION_FIRST, true);
                    notifyMove(xCoordinate, 1);
                } else if (xCoordinate >= firstPosition && xCoordinate < secondPosition) {
                    moveToPosition(POSITION_SECOND, true);
                    notifyMove(xCoordinate, 2);
                } else if (xCoordinate >= secondPosition) {
                    moveToPosition(POSITION_END, true);
                    notifyMove(xCoordinate, 3);
                }
                // Recycled on both ACTION_UP and ACTION_CANCEL, so no tracker is carried into the
                // next gesture.
                recycleVelocityTracker();
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void setMoveProgress(float xPosition) {
        // Moves outside 0 to width − thumb width are ignored, so the thumb's left edge follows the
        // finger only while the whole thumb stays inside the view.
        if (xPosition < 0 || xPosition > getWidth() - getThumbView().getWidth()) {
            return;
        }
        getThumbView().setX(xPosition);
        // Drag progress passes defaultIndex, so direction comes from comparing x with leftBound.
        if (seekEnabled) {
            updateProgressBar(xPosition, defaultIndex);
        }
    }

    /**
     * Receives POSITION_* values (1 to 4), not 0-based indices.
     */
    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Handle all touches here instead of passing them to child views
        return true;
    }

    /**
     * Called with the newly chosen POSITION_* value when a release or a click-enabled move lands
     * on a different stop.
     */
    public interface OnSelectedListener {
        void onSelected(int index);
    }
}
