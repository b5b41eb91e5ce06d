package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** A star of the rating dialog: filled when checked, plain when not. */
public class StarCheckView extends AppCompatImageView {

    public StarCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setImageResource(checked ? R.drawable.lib_rate_star_on : R.drawable.lib_rate_star_off);
    }
}
