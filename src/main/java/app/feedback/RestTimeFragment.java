/*
 * Fragment drawn over the rest_bg drawable. After the base setUp runs, it applies WindowHelper and
 * then ScreenHelper to the host activity. It skips both when the fragment has no activity.
 */
package app.feedback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.challenge.BaseFragment2;
import screen.ScreenHelper;
import window.WindowHelper;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class RestTimeFragment extends BaseFragment2 {

    @Override
    protected int getBackgroundResId() {
        return R.drawable.rest_bg;
    }

    @Override
    public void setUp(Bundle bundle) {
        super.setUp(bundle);
        if (getActivity() != null) {
            FragmentActivity host = getActivity();
            WindowHelper.apply(host);
            ScreenHelper.apply(host);
        }
    }

}
