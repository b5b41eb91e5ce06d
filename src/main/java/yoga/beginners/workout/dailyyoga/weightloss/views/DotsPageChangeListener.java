/*
 * Forwards ViewPager scrolling to a DotsIndicator. Each scroll frame passes the current page index
 * and the 0..1 fraction toward the next page, then requests a redraw from any thread. Selection
 * and scroll-state callbacks are ignored.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import androidx.viewpager.widget.ViewPager;

public final class DotsPageChangeListener implements ViewPager.OnPageChangeListener {

    final DotsIndicator indicator;

    DotsPageChangeListener(DotsIndicator indicator) {
        super();
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.setSelectedPosition(position);
        indicator.setPositionOffset(positionOffset);
        indicator.postInvalidate();
    }

    @Override
    public void onPageSelected(int position) {
        //no op
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //no op
    }
}
