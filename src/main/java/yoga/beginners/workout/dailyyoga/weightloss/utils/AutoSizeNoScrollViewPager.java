/*
 * Adds a swipe switch to the tallest-page pager. While the flag is off, the pager neither
 * intercepts nor handles touches, so drags reach its pages and swipes don't change the page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import yoga.beginners.workout.dailyyoga.weightloss.fragment.workout.customview.WrapContentHeightViewPager;

/** A pager as high as its tallest page whose swiping can be turned off ({@link #setScrollable}). */
public class AutoSizeNoScrollViewPager extends WrapContentHeightViewPager {

    /**
     * Swiping stays on until setScrollable(false) is called.
     */
    private boolean scrollable = true;

    public AutoSizeNoScrollViewPager(Context context) {
        super(context);
    }

    public AutoSizeNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, this returns false before asking ViewPager, so no drag is taken from the
        // pages.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
