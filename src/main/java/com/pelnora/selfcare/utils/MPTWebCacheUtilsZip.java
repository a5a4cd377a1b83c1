/*
 * Preloads an offline web page into a hidden WebView until that page has finished loading once.
 * launchMPTIfRequired checks the stored "loadedmpitesan" flag, builds the WebView and asks
 * AppUtils for a download request for offline item "8", with this object as the callback. onResult
 * posts to the main thread and loads the resolved asset URL with the shared request headers. When
 * MyWebViewClient sees that URL finish, it stores the flag and passes a header list to the page's
 * getheaders script, once per onResult. The WebView is held in a static field, so all instances
 * share one and each launch call replaces it.
 */
package com.pelnora.selfcare.utils;

import app.core.AppDomains;
import app.core.DynamicAssetRequest;
import app.core.DynamicAssetsWatcher;
import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.SecurePrefs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomWebView;

import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPTWebCacheUtilsZip implements DynamicAssetsWatcher.AssetCallback {

    private final BaseActivity activity;
    /**
     * onResult posts through this handler so that the WebView calls run on the main looper's
     * thread, whichever thread delivers the callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DynamicAssetRequest requestHandle;
    /**
     * Static, so one WebView is shared by every instance. launchMPTIfRequired destroys the
     * previous one before creating another.
     */
    private static CustomWebView webView;
    private String logTag = "MPTWebCacheUtilsZip";
    /**
     * Offline item "8" from AppUtils. Its askUserToRefresh is set to false before the download
     * request is built from it.
     */
    private JSONObject zipJson;
    /**
     * Cleared in each onResult that loads a page and set after the headers are sent, so getheaders
     * runs at most once per load.
     */
    private boolean headersSent = false;
    /**
     * The URL loaded by the last onResult. onPageFinished compares each finished URL against it.
     */
    private String launchUrl = "";

    public MPTWebCacheUtilsZip(BaseActivity activity) {
        this.activity = activity;
    }

    public void launchMPTIfRequired() {
        try {
            AppLogger.logInfo(logTag, "MPTWebCacheUtilsZip launchMPTIfRequired: " +
                    SecurePrefs.getInstance(activity).getString("loadedmpitesan"));
            // The hidden WebView of an earlier call is released first.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Runs only until the page has finished loading once; after that the stored
            // "loadedmpitesan" flag skips the load.
            if (!"true".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("loadedmpitesan"))) {
                // The WebView is created with the SDK's application context rather than with the
                // activity.
                webView = new CustomWebView(FacebookSdk.getApplicationContext());
                webView.init(false, false);
                webView.setWebViewClient(new MyWebViewClient());
                webView.setWebChromeClient(new PosterWebChromeClient());

                try {
                    zipJson = AppUtils.getOfflineDownloadItem(activity, "8");
                    JSONObject offlineItem = AppUtils.buildDefaultPageOptions();
                    if (offlineItem != null && zipJson!=null){
                        // Because askUserToRefresh is set to false here, the optBoolean call below
                        // always passes false.
                        zipJson.put("askUserToRefresh", false);
                        offlineItem.put("isinapp", true);
                        offlineItem.put("zipfile", zipJson);
                    }
                    AppLogger.logInfo(logTag, "MPTWebCacheUtilsZip Mpitesan ZIP: " + zipJson + "\nBlankPage: " + offlineItem);
                    // Without the zip entry, no download request is made from here.
                    if (zipJson != null) {
                        requestHandle = AppUtils.createDownloadRequest(activity, MPTWebCacheUtilsZip.this, zipJson, zipJson.optBoolean("askUserToRefresh", false));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        } catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResult(final int status, final JSONObject requestJson) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.logInfo(logTag, "MPTWebCacheUtilsZip: onStatusRefresh: status: " + status + ", requestJson: " + requestJson);
                try {
                    // Only status 0 with a request loads the page; every other status is ignored
                    if (status == 0 && requestJson != null) {
                        // Cleared before loading so that the new page receives its headers once it
                        // finishes.
                        headersSent = false;
                        launchUrl = AppUtils.getHtmlAssetUrl(activity, requestJson);
                        AppLogger.logInfo(logTag, "MPTWebCacheUtilsZip: onStatusRefresh: " + launchUrl);
                        HeaderMap headerMap = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                        headerMap.remove("Content-Type");
                        // If launchMPTIfRequired skipped creating the WebView because the flag was
                        // already true, webView is null here and the exception is caught and
                        // logged below.
                        webView.loadUrl(launchUrl, headerMap);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Supplies a bundled icon as the video poster when the WebView has none, and also when reading
     * the default poster fails.
     */
    private class PosterWebChromeClient extends WebChromeClient {


        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_video);
                } else {
                    return super.getDefaultVideoPoster();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                return BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_video);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * The start time of the latest page load. It is used only in log lines.
         */
        long pageStartMillis = 0;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                AppLogger.logInfo(logTag, "MPTWebCacheUtilsZip splash onPageFinished: url:" + url + "\nmLink: " + launchUrl + ", millis: " + pageStartMillis);
                // For a launch URL L, the finished URLs L, L#/, L/# and L/ all count, compared
                // case-insensitively. Any other finished URL is ignored.
                if (launchUrl.equalsIgnoreCase(url) || (launchUrl + "#/").equalsIgnoreCase(url) || (launchUrl + "/#").equalsIgnoreCase(url) || (launchUrl + "/").equalsIgnoreCase(url)) {
                    if (!headersSent) {
                        // Once this flag is written, later launch calls skip creating the WebView.
                        SecurePrefs.getInstance(activity).putString("loadedmpitesan", "true");
                        // The JSONArray prints as a JSON array literal, so getheaders receives an
                        // array of {name, value} objects.
                        webView.evaluateJavascript("javascript:getheaders(" + getAllHeaders() + ")", null);
                        headersSent = true;
                    }
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Calling super keeps WebViewClient's default handling, which cancels the load on an
            // SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStartMillis = System.currentTimeMillis();
            AppLogger.logInfo(logTag, "MPTWebCacheUtilsZip splash onPageStarted: " + url + ", millis: " + pageStartMillis);
        }

        /**
         * Builds the list in this order: MSISDN, language, two channel entries, every shared
         * request header, registration status, domain and forwarded IP. If a step fails, the error
         * is logged and the entries added so far are still returned. Names are not de-duplicated,
         * so a shared header with one of these names appears twice.
         */
        private JSONArray getAllHeaders() {
            JSONArray headers1 = new JSONArray();
            try {
                JSONObject jO = new JSONObject();
                jO.put("name", "X-MSISDN");
                jO.put("value", activity.getMsisdn());
                headers1.put(jO);

                JSONObject jO5 = new JSONObject();
                jO5.put("name", "X-IMI-LANG");
                jO5.put("value", activity.getLanguage());
                headers1.put(jO5);


                JSONObject jO1 = new JSONObject();
                jO1.put("name", "X-IMI-CHNL");
                jO1.put("value", "ODP");
                headers1.put(jO1);

                JSONObject jO2 = new JSONObject();
                jO2.put("name", "X-IMI-CHANNEL");
                jO2.put("value", "ODP");
                headers1.put(jO2);


                // Each key of the shared header map becomes its own entry, in the order the map
                // enumerates its keys.
                HeaderMap headers = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();

                Enumeration<String> hPrefKeysEnum = headers.keys();
                while (hPrefKeysEnum.hasMoreElements()) {
                    JSONObject jO3 = new JSONObject();
                    String hPrefKey = hPrefKeysEnum.nextElement();
                    String hPrefValue = headers.getString(hPrefKey);
                    jO3.put("name", hPrefKey);
                    jO3.put("value", hPrefValue);
                    headers1.put(jO3);
                }

                JSONObject jO4 = new JSONObject();
                jO4.put("name", "X-IMI-REG-STATUS");
                jO4.put("value", activity.getLastRequestId());
                headers1.put(jO4);

                JSONObject jO6 = new JSONObject();
                jO6.put("name", "X-IMI-DOMAIN");
                jO6.put("value", "https://" + AppDomains.getInstance().resolveHost(activity, false, false, true, false));
                headers1.put(jO6);

                JSONObject jO7 = new JSONObject();
                jO7.put("name", "X-IMI-FORWARDIP");
                jO7.put("value", AppDomains.getInstance().getLocalIp());
                headers1.put(jO7);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            AppLogger.logInfo(logTag, "All Headers splash onPageFinished: " + headers1);
            return headers1;
        }

    }


}
