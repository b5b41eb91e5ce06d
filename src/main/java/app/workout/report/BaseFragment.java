package app.workout.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the report pages: inflates {@link #getLayoutId()}, then runs {@link #bindViews()},
 * {@link #setListeners()} and {@link #initView()}, and {@link #onLayoutReady()} once the page is laid out.
 * It tells the page when it is shown or hidden ({@link #onVisibilityChanged}).
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void bindViews();

    public abstract void setListeners();

    public abstract void initView();

    public abstract void onLayoutReady();

    /** The page became visible (true) or hidden (false). */
    public void onVisibilityChanged(boolean visible) {
    }

    /** Whether the page is the one the user sees now. */
    public boolean isTabSelected() {
        return isResumed() && !isHidden() && getUserVisibleHint();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setListeners();
        initView();
        view.post(() -> {
            if (isAdded()) {
                onLayoutReady();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(isTabSelected());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = getView();
        return view == null ? null : (T) view.findViewById(id);
    }
}
