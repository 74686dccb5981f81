/*
 * Shows a chart page in a full-screen WebView with a back button. onCreate reads the address from
 * the "charturl" extra and loads it. MyWebViewClient keeps every followed link inside the same
 * WebView and shows a toast for load errors.
 */
package com.e.BulletMatka

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

class webview : AppCompatActivity() {
    lateinit var webView: WebView;
    var charturl:String = "";
    lateinit var imgback:ImageView;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.webView);
        // getStringExtra returns null when the extra is missing, and toString then yields the text
        // "null", which is what gets loaded.
        charturl = intent.getStringExtra("charturl").toString();
        imgback = findViewById(R.id.imgback);

            imgback.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    onBackPressed();
                }
            })
        webView.webViewClient = MyWebViewClient(this);
        webView.loadUrl(charturl);
    }
    class MyWebViewClient internal constructor(private val activity: Activity) : WebViewClient() {

        /**
         * Both overloads load the link in this same view and return true, so navigation stays in
         * the app instead of opening an external browser. This one serves API 21 and up, and the
         * String one serves older versions.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val url: String = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }
        /**
         * This callback can fire for sub-resources as well as the main page, so one page may raise
         * several toasts.
         */
        override fun onReceivedError(
            view: WebView, request: WebResourceRequest,
            error: WebResourceError
        ) {
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }
}
