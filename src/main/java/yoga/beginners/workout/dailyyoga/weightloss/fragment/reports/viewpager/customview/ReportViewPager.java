package yoga.beginners.workout.dailyyoga.weightloss.fragment.reports.viewpager.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the report screen's tabs. */
public class ReportViewPager extends ViewPager {

    public ReportViewPager(Context context) {
        super(context);
    }

    public ReportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hears the pages scroll and change. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
