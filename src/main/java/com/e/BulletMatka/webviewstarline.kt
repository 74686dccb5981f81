/*
 * Shows the starline chart in a WebView behind a back button, loading the address passed in the
 * "starlinechart" extra. Its nested MyWebViewClient works like the one in webview: followed links
 * reload in the same view, and resource errors raise a toast showing the error object's text.
 */
package com.e.BulletMatka

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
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

class webviewstarline : AppCompatActivity() {
    lateinit var webView: WebView;
    var charturl:String = "";
    lateinit var imgback:ImageView;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webviewstarline)
        imgback = findViewById(R.id.imgback);

        imgback.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed();
            }
        })
        webView = findViewById(R.id.webView);
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("MyPrf", Context.MODE_PRIVATE)

        // A missing extra becomes the string "null" through toString, so callers must always put
        // "starlinechart" in the intent.
        charturl = intent.getStringExtra("starlinechart").toString();
        webView.webViewClient = MyWebViewClient(this);
        webView.loadUrl(charturl);
    }
    /**
     * The activity is held only to give the error toast a context.
     */
    class MyWebViewClient internal constructor(private val activity: Activity) : WebViewClient() {

        /**
         * Returning true after loading the URL here keeps every followed link inside this WebView.
         * This overload handles API 21 and up, and the String overload below handles older
         * versions.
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
         * This can be called for images or scripts that fail, not only the page itself, so several
         * toasts may appear for one load.
         */
        override fun onReceivedError(
            view: WebView, request: WebResourceRequest,
            error: WebResourceError
        ) {
            Toast.makeText(activity, "Got Error! $error", Toast.LENGTH_SHORT).show()
        }
    }
}
