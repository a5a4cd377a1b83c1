/*
 * Preloads a configured web page once in an off-screen CustomWebView and, when it finishes
 * loading, passes it a JSON array of request headers through the page's getheaders() function.
 * launchMPTIfRequired creates the view, its two clients and a header set, then loads the prepared
 * URL. The nested MyWebViewClient waits for that exact URL to finish, sets the "loadedmpitesan"
 * preference to "true" and sends the headers. The clients read the webView, splashUrl and
 * headersSent fields of the enclosing instance, so launchMPTIfRequired must run first. The
 * preference stops any later call from loading the page again.
 */
package com.pelnora.selfcare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.text.TextUtils;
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

import common.AppPreferences;
import common.HeaderProvider;
import common.RequestHeaders;
import common.UrlHelper;

import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPTWebCacheUtils {
    private String tag = "MpitesanWebCacheUtils";
    private final BaseActivity activity;
    /**
     * Set after the first send, so getheaders runs at most once per instance even if
     * onPageFinished fires again for the same URL.
     */
    private boolean headersSent = false;
    /**
     * Holds the URL after UrlHelper.prepareUrl. onPageFinished compares against this string
     * case-insensitively, so if the page finishes under a different URL the headers are never sent
     * and the preference is never set.
     */
    private String splashUrl = "";
    /**
     * Assigned only in launchMPTIfRequired and kept as a field so onPageFinished can run
     * JavaScript on it.
     */
    private transient CustomWebView webView;
    public MPTWebCacheUtils(BaseActivity activity) {
        this.activity = activity;
    }

    public void launchMPTIfRequired() {
        try {
            AppLogger.logInfo(tag, "launchMPTIfRequired: " + AppPreferences.getInstance(activity).getString("loadedmpitesan"));
            // Loads only when the preference is not "true" (in any case) and a URL is configured.
            // Otherwise the call does nothing.
            if (!"true".equalsIgnoreCase(AppPreferences.getInstance(activity).getString("loadedmpitesan"))
                    && !TextUtils.isEmpty(ConfigUtils.getMptUrl(activity))) {

                AppLogger.logInfo(tag, "launchMPTIfRequired inside load url: " + ConfigUtils.getMptUrl(activity));

                // Built on the application context obtained from FacebookSdk rather than on the
                // activity.
                webView = new CustomWebView(FacebookSdk.getApplicationContext());
                webView.configure(false, false);
                webView.setWebViewClient(new MyWebViewClient());
                webView.setWebChromeClient(new WebChromeClientImpl());
                // The edits below are made on the object returned by clone(): Content-Type is
                // removed, and X-MSISDN and X-IMI-CHNL are set before loading.
                RequestHeaders headers = ((RequestHeaders) HeaderProvider.getInstance().getHeaders(FacebookSdk.getApplicationContext()).clone());
                headers.remove("Content-Type");
                headers.setHeader("X-MSISDN", ConfigUtils.formatMsisdn(activity, AppPreferences.getInstance(activity).getString("mm"), false));
                headers.setHeader("X-IMI-CHNL", "ODP");
                splashUrl = ConfigUtils.getMptUrl(activity);

                splashUrl = UrlHelper.getInstance().prepareUrl(activity, splashUrl, false, false, false, true);
                webView.loadUrl(splashUrl, headers);
                AppLogger.logInfo(tag, "BrowserFragment splash loadUrl called: " + splashUrl);

            }
        } catch (Exception ex) {
            // Any exception is logged. In that case the preference stays unset, so a later call
            // tries again.
            AppLogger.logException(ex);
        }
    }

    private class WebChromeClientImpl extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                // When the platform supplies no default video poster, the square_shimmer_bg
                // drawable is decoded instead. The same drawable is returned if anything here
                // throws.
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(
                            activity.getResources(), R.drawable.square_shimmer_bg);
                } else {
                    return super.getDefaultVideoPoster();
                }
            }catch (Exception ex){
                AppLogger.logException(ex);
                return BitmapFactory.decodeResource(
                        activity.getResources(), R.drawable.square_shimmer_bg);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Set in onPageStarted and used only in the log line there.
         */
        long pageStartMillis = 0;

        /**
         * Builds an array of {"name","value"} objects: X-MSISDN, X-IMI-LANG, X-IMI-CHNL and
         * X-IMI-CHANNEL first, then every provider header, then registration status, domain and
         * forward IP. Names can repeat if the provider also holds one of the fixed headers. If a
         * step throws, the entries added so far are still returned.
         */
        private JSONArray getAllHeaders() {
            JSONArray jsAr = new JSONArray();
            try {
                JSONObject msisdnObj = new JSONObject();
                msisdnObj.put("name", "X-MSISDN");
                msisdnObj.put("value", activity.getMsisdn());
                jsAr.put(msisdnObj);

                JSONObject langObj = new JSONObject();
                langObj.put("name", "X-IMI-LANG");
                langObj.put("value", activity.getLanguage());
                jsAr.put(langObj);

                JSONObject channelObj = new JSONObject();
                channelObj.put("name", "X-IMI-CHNL");
                channelObj.put("value", "ODP");
                jsAr.put(channelObj);

                JSONObject channelObjNew = new JSONObject();
                channelObjNew.put("name", "X-IMI-CHANNEL");
                channelObjNew.put("value", "ODP");
                jsAr.put(channelObjNew);

                RequestHeaders headers = ((RequestHeaders) HeaderProvider.getInstance().getHeaders(activity).clone());
                Enumeration<String> headerEn = headers.keys();
                while (headerEn.hasMoreElements()) {
                    JSONObject jsonObj = new JSONObject();
                    String headerName = headerEn.nextElement();
                    String headerValue = headers.getHeader(headerName);
                    jsonObj.put("name", headerName);
                    jsonObj.put("value", headerValue);
                    jsAr.put(jsonObj);
                }

                JSONObject statusObj = new JSONObject();
                statusObj.put("name", "X-IMI-REG-STATUS");
                statusObj.put("value", activity.getRegistrationStatus());
                jsAr.put(statusObj);


                JSONObject domainObj = new JSONObject();
                domainObj.put("name", "X-IMI-DOMAIN");
                domainObj.put("value", "https://" + UrlHelper.getInstance().getHost(activity, false, false, true, false));
                jsAr.put(domainObj);

                JSONObject forwardIPObj = new JSONObject();
                forwardIPObj.put("name", "X-IMI-FORWARDIP");
                forwardIPObj.put("value", UrlHelper.getInstance().getForwardIp());
                jsAr.put(forwardIPObj);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            AppLogger.logInfo(tag, "All Headers splash onPageFinished: " + jsAr);

            return jsAr;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (splashUrl.equalsIgnoreCase(url) && !headersSent) {
                    // The preference is written before the script runs, so the page is marked as
                    // loaded even if sending the headers then fails.
                    AppPreferences.getInstance(activity).putString("loadedmpitesan", "true");
                    // Passes the request headers to the page's getheaders() function once.
                    webView.evaluateJavascript("javascript:getheaders(" + getAllHeaders() + ")", null);
                    headersSent = true;
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // super is not called here. The start time is recorded only for logging.
            pageStartMillis = System.currentTimeMillis();
            AppLogger.logInfo(tag, "BrowserFragment splash onPageStarted: " + url + ", millis: " + pageStartMillis);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            // Default WebViewClient handling cancels the load when an SSL error occurs.
            super.onReceivedSslError(view, sslHandler, error);

        }


    }
}
