/*
 * Serves as the base for fragments. onCreateView inflates getLayoutId without attaching it,
 * onViewCreated calls initViews and then initData, and each onResume calls onRefreshUi. Several
 * lifecycle callbacks write the class name to Logger. findViewSafe returns null whenever the
 * fragment has no view, so callers must handle that case.
 */
package app.base2;

import host.HostFragment;

import logging.Logger;

import app.common.StringDecoder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Common BaseFragment class
 *
 *
 */
public abstract class BaseFragment extends HostFragment {

    public abstract void initViews();

    public abstract void initData();

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.getLogger(StringDecoder.decode("", "")).info(this.getClass().getSimpleName() + StringDecoder.decode("", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.getLogger(StringDecoder.decode("", "")).info(this.getClass().getSimpleName() + StringDecoder.decode("", ""));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.getLogger(StringDecoder.decode("", "")).info(this.getClass().getSimpleName() + StringDecoder.decode("", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRefreshUi also runs on the first resume, after initData has already run from
        // onViewCreated.
        onRefreshUi();
        Logger.getLogger(StringDecoder.decode("", "")).info(this.getClass().getSimpleName() + StringDecoder.decode("", ""));
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up here: in onCreate the fragment has no view yet
        initViews();
        // initData runs after initViews, so the data step can fill views that have already been
        // looked up.
        initData();
    }

    /** Brings what the page shows up to date each time it comes back to the front. */
    public void onRefreshUi() {
    }

    // 这里都统一使用findViewSafe , 让用户每次都能返回NULL ， 然后强制用户去处理 ViewNull 的情况
    protected final View findViewSafe(int id) {
        // getView() is null before onCreateView returns and after the view is destroyed, and null
        // is returned in both cases.
        if (getView() != null) {
            return getView().findViewById(id);
        } else {
            return null;
        }
    }

}
