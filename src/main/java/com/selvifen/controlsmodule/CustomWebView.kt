/*
 * Web view that configures itself on construction. It enables JavaScript, zoom, DOM storage,
 * geolocation and file and content access, prefers cached content, and installs a chrome client
 * and a view client defined as inner classes. The chrome client toggles an attached progress bar
 * from load progress and stores the origin and callback of geolocation prompts in the outer view's
 * fields. The view client loads the navigations it is asked about in this same view, and it sets a
 * flag once a finished page URL is contained in the expected URL. Headers from a shared provider
 * can also be exported as a JSON array of name/value objects.
 */
package com.selvifen.controlsmodule

import a5.HeaderProvider
import a5.PermissionLauncher
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import com.pelnora.selfcare.utils.AppLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomWebView : WebView {
    private var browserProgressBar: ProgressBar? = null
    private val appContext: Context
    /**
     * Goes true the first time a finished URL is found inside expectedUrl; no shown code resets
     * it.
     */
    private var pageMatched = false
    @Transient
    private var geoCallback: GeolocationPermissions.Callback? = null
    /**
     * Origin of the latest geolocation prompt; empty until one arrives.
     */
    private var geoOrigin = ""
    /**
     * While null, onPageFinished can never set pageMatched, because the safe call yields null
     * rather than true.
     */
    private var expectedUrl: String? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.appContext = context
        geoOrigin = ""
        setupSettings()
    }

    fun setActivityResultRHandler(aPermissionLauncher: PermissionLauncher<Array<String>, Map<String, Boolean>>) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupSettings() {
        // Everything runs in one try, so an exception partway leaves the later settings, including
        // both clients, unapplied; it is only logged.
        try {
            this.scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
            val webSettings = settings
            webSettings.setSupportZoom(true)
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = true
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            webSettings.allowContentAccess = true
            webSettings.allowFileAccess = true
            webSettings.loadsImagesAutomatically = true
            webSettings.domStorageEnabled = true
            webSettings.databaseEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.mediaPlaybackRequiresUserGesture = false

            this.isVerticalScrollBarEnabled = true
            // Cached responses are used even when expired, and the network is used only on a cache
            // miss.
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webSettings.setGeolocationEnabled(true)

            // A secure page will not load insecure subresources.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            try {
                // Looked up by name with a primitive boolean parameter; if the method is absent,
                // the exception is logged here and the rest of the setup still runs.
                settings.javaClass.getMethod("setAllowUniversalAccessFromFileURLs", Boolean::class.javaPrimitiveType)
                    .invoke(settings, false)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }

            // Assigned last, so the clients exist only if every earlier step succeeded.
            this.webChromeClient = ChromeClient()
            this.webViewClient = MyWebViewClient()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }


    }

    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun getAllHeaders(): JSONArray {
        val jsHeaders = JSONArray()
        val jHeaders = HeaderProvider.getInstance().getHeaders(context)
        for ((key, value) in jHeaders) {
            val lJSONObject = JSONObject()
            lJSONObject.put("name", key)
            lJSONObject.put("value", value)
            jsHeaders.put(lJSONObject)
        }
        return jsHeaders
    }

    private fun getLocationPermission() {


    }

    inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Reads the property below; with no bar attached, progress changes are ignored.
            if (mPBBrowser != null) {
                // Progress 95 keeps the bar visible and 96 hides it; each event re-evaluates, so a
                // new load below 96 shows it again.
                mPBBrowser?.visibility = if (newProgress > 95) View.GONE else View.VISIBLE
            }
        }

        override fun getDefaultVideoPoster(): Bitmap? {
            return super.getDefaultVideoPoster()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onPermissionRequest(request: PermissionRequest?) {
            super.onPermissionRequest(request)
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback?
        ) {
            // A null origin throws before anything is stored.
            geoOrigin = origin!!
            // ChromeClient is an inner class, so this writes the outer view's field.
            geoCallback = callback
            getLocationPermission()
        }
    }

    /**
     * This setter and setProgressBar both write the same backing field, so either one feeds the
     * progress callback.
     */
    var mPBBrowser: ProgressBar?
        get() = browserProgressBar
        set(aProgressBar) {
            this.browserProgressBar = aProgressBar
        }

    fun setProgressBar(aProgressBAr: ProgressBar) {
        this.browserProgressBar = aProgressBAr

    }

    inner class MyWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning true after loading the URL here keeps the navigation in this view instead
            // of letting the system hand it off.
            view?.loadUrl(request?.url.toString())
            return true
        }

        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)
            // An expected abc/done?id=1 matches a finished abc/done, but not the reverse. After
            // the first match, later pages leave the flag true.
            if (expectedUrl?.contains(url) == true && !pageMatched) {
                pageMatched = true
            }
        }


    }
}
