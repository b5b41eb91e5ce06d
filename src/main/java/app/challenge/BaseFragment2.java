package app.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose view shows its background picture ({@link #getBackgroundResId()}). Once the view is
 * made, {@link #setUp(Bundle)} runs with the saved state, for the subclass's own set-up.
 */
public abstract class BaseFragment2 extends Fragment {

    protected abstract int getBackgroundResId();

    public void setUp(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundResource(getBackgroundResId());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUp(savedInstanceState);
    }
}
