/*
 * Full-screen activity that shows the page named by the action_url extra in a WebView with
 * JavaScript and DOM storage enabled; without that extra it finishes at once. MyWebViewClient
 * shows the progress bar when a page starts and hides it once the page becomes visible or
 * finishes. The close button finishes the activity.
 */
package com.velsalin.fireworklibrary.views

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import kf.BindingIds
import kf.ViewIds

class FireworkWebClientActivity : AppCompatActivity() {

    private var progressBar: ProgressBar? = null
    private fun finishActivity(activity: FireworkWebClientActivity, view: View) {
        activity.finish()
    }

    /**
     * Takes a View, so it is a separate overload and not the activity's own back-press callback;
     * it only finishes.
     */
    fun onBackPressed(v: View) {
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("action_url")) {

            // The window feature has to be requested before setContentView further down.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            val url = intent.getStringExtra("action_url") ?: ""

            setContentView(BindingIds.webClientActivity)

            progressBar = findViewById(ViewIds.progressBar)
            val webView: WebView = findViewById(ViewIds.webView)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = MyWebViewClient(progressBar)

            // A missing or null extra becomes an empty string, which skips loading and leaves the
            // page blank.
            if (!url.isEmpty()) {
                webView.loadUrl(url)
            }
        } else {
            finish()
        }
        // Runs in both branches; the safe call covers the case where no layout was set and the
        // button is not found.
        findViewById<View>(ViewIds.closeButton)?.setOnClickListener { v -> finishActivity(this, v) }
    }

    class MyWebViewClient(var progressBar: ProgressBar?) : WebViewClient() {
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        /**
         * This and onPageFinished both hide the bar, so whichever comes first removes it.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

    }

}
