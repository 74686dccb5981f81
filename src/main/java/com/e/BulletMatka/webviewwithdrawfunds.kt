/*
 * Opens the URL passed in the "charturl" intent extra inside a WebView, with the back image acting
 * like the back button. MyWebViewClient keeps every link inside the same WebView by loading the
 * URL itself and returning true, and shows a toast when a load fails.
 */
package com.e.BulletMatka

import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class webviewwithdrawfunds : AppCompatActivity() {
    lateinit var imgback: ImageView
    var charturl: String = ""
    lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webviewwithdrawfunds)

        // If the extra is absent, getStringExtra gives null and toString turns it into the text
        // "null", which is then passed to loadUrl.
        charturl = intent.getStringExtra("charturl").toString()

        imgback = findViewById(R.id.imgback)

        imgback.setOnClickListener {
            onBackPressed()
        }
        webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = MyWebViewClient(this)
        webView.loadUrl(charturl)
    }

    class MyWebViewClient(private val activity: Activity) : WebViewClient() {
        /**
         * Newer platform versions call this overload; returning true after loading the URL keeps
         * navigation inside this view.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url: String = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        /**
         * Older platform versions call this string overload instead, so both overloads follow the
         * same rule.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // The toast shows the error object's string form and stays in the activity passed to
            // MyWebViewClient.
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }
}
