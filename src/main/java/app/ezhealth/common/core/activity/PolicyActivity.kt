/*
 * Reads a title and an address from the launching intent and loads the address in the layout's
 * WebView. When no title is given, it falls back to the privacy-policy string resource.
 */
package app.ezhealth.common.core.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The privacy-policy viewer: shows the page whose address PolicyLauncher hands in, under the given title. */
class PolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        val title = intent.getStringExtra(StringDecoder.decode("", ""))
        findViewById<TextView>(R.id.policy_title).text = title ?: getString(R.string.privacy_policy)
        val webView = findViewById<WebView>(R.id.policy_web)
        // A WebViewClient keeps navigations inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra(StringDecoder.decode("", ""))
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }
}
