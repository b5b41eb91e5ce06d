/*
 * A ViewPager whose swiping can be switched off. While swipeEnabled is false, both touch hooks
 * return false, so the pager neither intercepts nor consumes touches. Exceptions from the
 * superclass handlers are reported to ErrorReporter and treated as unhandled.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.common.StringDecoder;
import app.music2.ErrorReporter;

public class NoScrollViewPager extends ViewPager {

    private boolean swipeEnabled;

    public NoScrollViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Swiping is on by default; only setScrollable changes it.
        this.swipeEnabled = true;
    }

    // 事件拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            return this.swipeEnabled ? super.onInterceptTouchEvent(motionEvent) : false;
        } catch (Exception exc) {
            ErrorReporter.logger.log(exc, StringDecoder.decode("", ""));
            return false;
        }
    }

    // 事件过滤
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            return this.swipeEnabled ? super.onTouchEvent(motionEvent) : false;
        } catch (Exception exc) {
            ErrorReporter.logger.log(exc, StringDecoder.decode("", ""));
            return false;
        }
    }
    /**
     * Affects only touch handling, not page changes made from code.
     */
    public void setScrollable(boolean z) {
        this.swipeEnabled = z;
    }
}
