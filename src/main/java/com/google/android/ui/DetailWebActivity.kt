package com.google.android.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * A web page of details (a workout collection's detail link): shows the address that the starting
 * intent carries, with a progress bar while the page loads.
 */
open class DetailWebActivity : AppCompatActivity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ad_policy_activity)
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        val web = findViewById<WebView>(R.id.ad_consent_webview)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView = web
        web.loadUrl(intent.getStringExtra(StringDecoder.decode("", "")) ?: "")
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
