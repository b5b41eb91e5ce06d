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
        DotsIndicator.setSelectedPosition(indicator, position);
        DotsIndicator.setPositionOffset(indicator, positionOffset);
        indicator.postInvalidate();
    }

    @Override
    public void b(int position) {
        //no op
    }

    @Override
    public void c(int state) {
        //no op
    }
}
