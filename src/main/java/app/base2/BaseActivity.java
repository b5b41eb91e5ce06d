/*
 * Serves as the common base for app screens. onCreate applies the theme and edge-to-edge mode
 * before super.onCreate, inflates getLayoutId, sets up the toolbar, then calls initViews, initData
 * and initListeners in that order and registers with EventBus; onDestroy unregisters.
 * postFinishEvent and postExitEvent broadcast a NavigationEvent that reaches every registered
 * BaseActivity at once. isStopped follows the lifecycle so that onKeyDown consumes key presses
 * while the activity is stopped or its state is saved. onResume looks up the ad container only for
 * users the billing, remote config and AdManager checks all allow.
 */
package app.base2;

import host.HostActivity;

import app.billing.BillingPriceHelper;

import ads.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.ForwardingAppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.ThreadMode;

import analytics.EventLogger;

import app.common.StringDecoder;
import app.music2.ErrorReporter;

import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker;

import event.NavigationEvent;

import config.RemoteConfig;

import locale.LocaleHelper;

import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity;
import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.CrashCatchActivity;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppThemeHolder;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EdgeToEdgeKt;

/**
 * Common Activity class
 *
 */
public abstract class BaseActivity extends HostActivity {

    /**
     * Read once at the start of onCreate into pageName, with null replaced by an empty string;
     * also passed to ErrorReporter when creation fails.
     */
    public abstract String getPageName();

    protected String pageName = "";
    protected Toolbar toolbar;
    public boolean isWideScreen = true;
    public boolean isResumed = false;
    public StringBuffer messageBuffer = new StringBuffer();

    /**
     * Static, so it is shared by all subclasses: each successful onCreate sets it true and any
     * onDestroy sets it false, so it reflects only the latest of those calls.
     */
    public static boolean isActivityCreated = false;
    private AppCompatDelegate delegate = null;

    public long startTime = 0L;
    public boolean shouldFinish = false;

    /**
     * Set true by onSaveInstanceState and onStop, and false by onCreate, onStart and onResume.
     */
    private boolean isStopped;

    public ViewGroup adContainer;

    /**
     * Called from onDestroy; when initAdContainer never found the layout, the field is null and
     * nothing happens.
     */
    public void clearAdContainer() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    public abstract int getLayoutId();

    /**
     * Every registered BaseActivity finishes on FINISH, including this one.
     */
    public void postFinishEvent() {
        EventBus.getDefault().post(new NavigationEvent(NavigationEvent.NavigationAction.FINISH));
    }

    /**
     * Every registered BaseActivity except LWIndexActivity finishes on BACK.
     */
    public void postExitEvent() {
        EventBus.getDefault().post(new NavigationEvent(NavigationEvent.NavigationAction.BACK));
    }

    protected int getThemeStyle() {
        return EdgeToEdgeKt.getDEFAULT_TYPE();
    }


    public boolean isImmersive() {
        return true;
    }


    public int getThemeId() {
        return AppThemeHolder.Companion.getOrCreate(this).getThemeResId();
    }

    /**
     * Runs on each onResume, and all three checks must pass. A failed check does not reset the
     * field, so a container found on an earlier resume stays set.
     */
    public void initAdContainer() {
        if (!BillingPriceHelper.isPremiumUser(this) && RemoteConfig.getInstance(getApplicationContext()).adEnabled && AdManager.getInstance().canShowAd(this)) {
            adContainer = findViewById(R.id.ad_layout);
        }
    }

    protected void applyStatusBar() {
        EdgeToEdgeKt.applyPaddingToContent(this, getThemeStyle(), true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes all resources of this activity resolve through
        // LocaleHelper's context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public AppCompatDelegate getDelegate() {
        if (delegate != null) {
            return this.delegate;
        }
        return new ForwardingAppCompatDelegate(super.getDelegate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = getPageName();
        if (pageName == null) {
            pageName = "";
        }
        // Apply theme
        setTheme(getThemeId());

        // Enable edge-to-edge
        EdgeToEdgeKt.enableEdgeToEdge(this);
        // The theme and edge-to-edge mode are applied above, before super.onCreate and
        // setContentView, so the views inflated here already use them.
        try {
            super.onCreate(savedInstanceState);
            startTime = System.currentTimeMillis();
            try {
                ActivityTracker.getInstance().currentActivity = getClass().getSimpleName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A subclass returning 0 skips inflation and must set its own content.
            if (this.getLayoutId() != 0) {
                setContentView(this.getLayoutId());
            }

        } catch (Throwable throwable) {
            // On any throwable from creation or inflation, the error is logged and the crash
            // screen is opened. The return also skips the toolbar setup, the three init calls and
            // EventBus registration.
            ErrorReporter.INSTANCE.log(throwable, getPageName());
            CrashCatchActivity.Companion.start(BaseActivity.this);
            finish();
            return;
        }

        // Adjust system bar icons based on theme
        EdgeToEdgeKt.setLightNavigationBars(this, isImmersive());
        applyStatusBar();

        // Setup Toolbar if available
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only when the layout has R.id.toolbar and
        // hasToolbar() agrees.
        if (toolbar != null && hasToolbar()) {
            setSupportActionBar(toolbar);
        }

        // The width is in pixels: 320 gives false, while 321 leaves the default true.
        if (getWindowManager().getDefaultDisplay().getWidth() <= 320) {
            this.isWideScreen = false;
        }

        this.initViews();
        this.initData();
        this.initListeners();
        isStopped = false;
        // Registration comes after all init calls, so navigation events cannot reach a half-built
        // screen.
        EventBus.getDefault().register(this);
        isActivityCreated = true;
    }

    /**
     * On data load
     */
    public abstract void initData();



    /**
     * Initial global view data
     */
    public abstract void initViews();

    /**
     * Initial global view listeners
     */
    public abstract void initListeners();


    @Override
    protected void onDestroy() {
        clearAdContainer();
        EventBus.getDefault().unregister(this);
        isActivityCreated = false;
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so finish() here runs on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationEvent event) {
        switch (event.action) {
            case FINISH:
                finish();
                break;
            case BACK:
                // The LWIndexActivity screen stays open on BACK, while every other registered
                // screen closes.
                if (!(this instanceof LWIndexActivity)) {
                    // Only close current page
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow key events once the state is saved or the activity is stopped
        if (!isStopped) {
             return super.onKeyDown(keyCode, event);
        }
        
        // Returning true reports the key as handled, so super.onKeyDown is not reached.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the ad checks are repeated each time the screen returns.
        initAdContainer();
        super.onResume();
        isResumed = true;
        isStopped = false;
        // Clears the creation time once the screen has been up for more than 3000 ms. For example,
        // a resume 5000 ms after onCreate sets startTime to 0, and later resumes leave it at 0.
        if (startTime > 0 && System.currentTimeMillis() - startTime > 3000) {
            startTime = 0L;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are swallowed from the moment state is saved, which can be before onStop.
        isStopped = true;
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        try {
            // Both Exception and Error are caught, so a failing analytics call cannot break
            // onStart.
            EventLogger.logEvent(this, StringDecoder.decode("", ""), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-apply on window focus changed (helper for Edge-to-Edge consistency)
        EdgeToEdgeKt.setLightNavigationBars(this, isImmersive());
    }
}
