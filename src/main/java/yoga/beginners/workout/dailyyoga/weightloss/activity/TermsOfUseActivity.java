/*
 * Shows a single web page in a WebView with a progress bar, under an action bar that has an up
 * arrow and a solid background. onCreate configures the action bar, sets the layout, decodes the
 * address with StringDecoder and passes it to initView, which wires the progress callbacks and
 * starts loading. Pause and resume are forwarded to the WebView, and onDestroy clears and destroys
 * it, then nulls the field so later calls skip it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class TermsOfUseActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Cached action bar, fetched once in onCreate.
     */
    private ActionBar supportActionBar = null;

    /**
     * Requires setContentView to have run, since it looks up the progress bar and WebView from the
     * layout. Both the page-start/finish callbacks and the progress callback show and hide the
     * same bar.
     */
    private void initView(String privacyUrl) {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.ad_consent_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of leaving the screen.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate values show the bar with that progress, for example 45 shows it at
                // 45. Reaching 100 hides it, even before onPageFinished arrives.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.loadUrl(privacyUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If getSupportActionBar returns null, the calls below throw and are caught, so the
            // page still loads without an action bar.
            if (supportActionBar == null) {
                supportActionBar = getSupportActionBar();
            }
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(-1));
            supportActionBar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout is set after the action bar setup and before initView, whose view lookups
        // depend on it.
        setContentView(R.layout.ad_policy_activity);
        String privacyUrl = StringDecoder.decode("", "");
        try {
            // Title failures are only printed so that loading the page still goes ahead.
            setTitle(getString(R.string.terms_of_service));
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        initView(privacyUrl);
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // Views, tag, cache and history are cleared before destroy. The field is set to
                // null afterwards so onPause and onResume do nothing once the view is gone.
                webView.removeAllViews();
                webView.setTag(null);
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item goes to the default handling. The matched item finishes the screen
        // and reports the event as handled.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null check because onDestroy may already have released the view.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
