/*
 * Loads the address passed in the intent extra named by EXTRA_URL into a WebView, and finishes
 * immediately when that extra is absent. onCreate does all the setup, since initViews, initData
 * and initListeners are empty. An accent-tinted progress bar follows load progress and is hidden
 * when the page finishes. A load error hides the WebView, loads a decoded address in its place and
 * reveals the network-error stub through showStubView.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.base2.BaseActivity;
import app.common.StringDecoder;
import app.settings.UiResources;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class WebActivity extends BaseActivity {
    /**
     * All three constants are decoded once, when the class loads. pageTitle becomes the page name
     * returned by getPageName.
     */
    public static final String contentUrl = StringDecoder.decode("", "");
    public static final String EXTRA_URL = StringDecoder.decode("", "");
    private static final String pageTitle = StringDecoder.decode("", "");
    WebView webView;
    ProgressBar progressBar;

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public String getPageName() {
        return pageTitle;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to show, so the activity closes right away.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_URL)) {
            webView = findViewById(R.id.web_view);
            progressBar = findViewById(R.id.web_progress);
            // The maximum is 60, while onProgressChanged passes WebView's progress as is.
            // ProgressBar clamps to its maximum, so progress 30 fills half the bar and anything
            // from 60 up fills it. onPageFinished sets exactly 60.
            progressBar.setMax(60);
            int primaryColor = UiResources.INSTANCE.getAccentColor();
            // Tints the progress drawable with the accent color, drawn over the existing pixels.
            progressBar.getProgressDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            String contentUrl = getIntent().getStringExtra(EXTRA_URL);
            webView.loadUrl(contentUrl);
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            // File access and cross-origin access from file URLs are turned off, while JavaScript
            // stays enabled.
            webSetting.setAllowFileAccess(false);
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setBuiltInZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Null guard so a late callback does nothing if the bar is missing.
                    if (progressBar == null) return;
                    progressBar.setProgress(60);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any error reported through this callback switches the screen to the error
                    // state.
                    showLoadError();
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (progressBar == null) return;
                    progressBar.setProgress(newProgress);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示指定的stub view.
     *
     * @param stubResId   stub resource id
     * @param viewResId   stub对应的view id
     */
    private void showStubView(int stubResId, int viewResId) {
        ViewStub viewStub = (ViewStub) findViewById(stubResId);
        if (viewStub == null || !viewStub.isShown()) {
            View realView = findViewById(viewResId);
            if (null == realView || !realView.isShown()) {
                if (viewStub != null) {
                    viewStub.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showLoadError() {
        // Does nothing if the WebView is gone. Otherwise it hides the page and the progress bar,
        // and replaces the failed page with a decoded address before showing the error view.
        if (webView == null) return;
        webView.setVisibility(View.GONE);
        webView.loadUrl(StringDecoder.decode("", ""));
        progressBar.setVisibility(View.GONE);
        showStubView(R.id.network_error, R.id.network_error_stub);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
