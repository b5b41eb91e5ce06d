package base;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The base of the main screen's tab fragments and of some pages: inflates {@link #getLayoutId()}, then, once the
 * view exists and the subclass has bound it, runs the set-up hooks in order (views, toolbar, data, listeners, scroll listener, content). A
 * fragment's first showing runs {@link #onLazyLoad()}; the host asks the shown fragments {@link #onBackPressed()}.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    private final SparseArray<View> viewCache = new SparseArray<>();
    private boolean lazyLoaded = false;

    public int getLayoutId() {
        return 0;
    }

    public void bindViews() {
    }

    public void initViews() {
    }

    /** The views' first state, once they are bound. */
    public void hideAllViews() {
    }

    public void onBindListeners() {
    }

    public void initToolbar() {
    }

    public void initState() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    public void initListener() {
    }

    public void setupScrollListener() {
    }

    public void onLoadData() {
    }

    public void refreshContent() {
    }

    public void onViewsReady() {
    }

    /** Runs once, the first time the fragment is shown. */
    public void onLazyLoad() {
    }

    /** Whether the fragment handled the back key. */
    public boolean onBackPressed() {
        return false;
    }

    public FragmentActivity getHostActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** After the subclass's onViewCreated has bound its views. */
    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCache.clear();
        bindViews();
        initViews();
        initToolbar();
        initState();
        hideAllViews();
        initData();
        initListeners();
        initListener();
        onBindListeners();
        setupScrollListener();
        onLoadData();
        refreshContent();
        onViewsReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (!lazyLoaded && getView() != null) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        viewCache.clear();
        lazyLoaded = false;
        super.onDestroyView();
    }

    /** The view of this id in the fragment's view, or null. */
    public View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /** As {@link #findView(int)}, looked up once per view. */
    public View findCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findView(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
