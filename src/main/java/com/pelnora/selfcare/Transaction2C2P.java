/*
 * Hosts a payment page in a CustomWebView. onCreate reads title, url, JSON data and an optional
 * "from" value from the launching Intent, adds transaction headers from that JSON to the shared
 * request headers and loads the url. MyWebViewClient checks every page start, and when the url
 * contains the configured "callback2c2p" address it blanks the view, passes the url and the
 * request JSON to the static paymentCallback and closes. Load and SSL errors show a MessageDialog;
 * the SSL dialog's tag matches the action a local broadcast receiver listens for to go back or
 * finish.
 */
package com.pelnora.selfcare;

import ApiCallbacks.BackPressListener;

import app.core.HeaderMap;
import app.core.ApiUrls;
import app.core.RequestHeaders;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.pelnora.selfcare.controls.CustomWebView;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class Transaction2C2P extends BaseActivity {

    private CustomWebView webView;
    private Context appContext;
    private ProgressBar progressBar;
    /**
     * Static, so one listener serves every instance and outlives any single activity; set through
     * setPaymentCallback before a callback url is reached.
     */
    private static BackPressListener paymentCallback;
    /**
     * Parsed from the "data" extra; supplies the transid and span headers and is passed back whole
     * to paymentCallback.
     */
    private JSONObject requestData;

    public static void setPaymentCallback(BackPressListener listener) {
        paymentCallback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.toggleLanguage(this);
            setContentView(R.layout.activity_web_view);
            appContext = Transaction2C2P.this;
            String title = getIntent().getStringExtra("title");
            String url = getIntent().getStringExtra("url");
            String data = getIntent().getStringExtra("data");
            String fromValue = getIntent().getStringExtra("from");
            url = replacePlaceholders(url, "", true);
            requestData = new JSONObject(data);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setLogoDescription("transaction2c2p_menu");
            toolbar.setTitle(title);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(title);
            }

            // Registered here and unregistered in onDestroy; the action equals the tag given to
            // the SSL warning dialog.
            IntentFilter sslErrorFilter = new IntentFilter();
            sslErrorFilter.addAction("com.pelnora.ssl.error.ok");
            LocalBroadcastManager.getInstance(Transaction2C2P.this).registerReceiver(sslErrorReceiver, sslErrorFilter);
            progressBar = findViewById(R.id.wb_progressbar);
            webView = findViewById(R.id.wbLoad);
            webView.setActivity(this);
            webView.setProgressBar(progressBar);
            webView.configureSettings();
            webView.init(false, true);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());

            webView.loadUrl("about:blank");
            webView.clearData();
            // Works on the clone rather than on the map returned by RequestHeaders, then drops
            // Content-Type for the page request.
            HeaderMap hashMap = (HeaderMap) RequestHeaders.getInstance().getHeaders(Transaction2C2P.this).clone();
            hashMap.remove("Content-Type");
            // optString returns an empty string for a missing key, so both headers are always
            // sent, possibly empty.
            hashMap.putString("X-IMI-TRANSID", requestData.optString("transid"));
            hashMap.putString("X-IMI-SPAN", requestData.optString("span"));
            hashMap.putString("X-OS", "Android");
            if (!TextUtils.isEmpty(fromValue))
                hashMap.putString("X-IMI-FROM", fromValue);
            webView.loadUrl(url, hashMap);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Maps the WebViewClient ERROR_ constants to a fixed title and message; any other code
         * leaves both null and still shows the dialog with an empty tag.
         */
        private void showError(int errorCode) {
            try {
                String errorTitle = null;
                String errorMessage = null;
                if (errorCode == ERROR_AUTHENTICATION) {
                    errorMessage = "User authentication failed on server";
                    errorTitle = "Auth Error";
                } else if (errorCode == ERROR_TIMEOUT) {
                    errorMessage = "The server is taking too much time to communicate. Try again later.";
                    errorTitle = "Connection Timeout";
                } else if (errorCode == ERROR_TOO_MANY_REQUESTS) {
                    errorMessage = "Too many requests during this load";
                    errorTitle = "Too Many Requests";
                } else if (errorCode == ERROR_UNKNOWN) {
                    errorMessage = "Generic error";
                    errorTitle = "Unknown Error";
                } else if (errorCode == ERROR_BAD_URL) {
                    errorMessage = "Check entered URL..";
                    errorTitle = "Malformed URL";
                } else if (errorCode == ERROR_CONNECT) {
                    errorMessage = "Failed to connect to the server";
                    errorTitle = "Connection";
                } else if (errorCode == ERROR_FAILED_SSL_HANDSHAKE) {
                    errorMessage = "Failed to perform SSL handshake";
                    errorTitle = "SSL Handshake Failed";
                } else if (errorCode == ERROR_HOST_LOOKUP) {
                    errorMessage = "Server or proxy hostname lookup failed";
                    errorTitle = "Host Lookup Error";
                } else if (errorCode == ERROR_PROXY_AUTHENTICATION) {
                    errorMessage = "User authentication failed on proxy";
                    errorTitle = "Proxy Auth Error";
                } else if (errorCode == ERROR_REDIRECT_LOOP) {
                    errorMessage = "Too many redirects";
                    errorTitle = "Redirect Loop Error";
                } else if (errorCode == ERROR_UNSUPPORTED_AUTH_SCHEME) {
                    errorMessage = "Unsupported authentication scheme (not basic or digest)";
                    errorTitle = "Auth Scheme Error";
                } else if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
                    errorMessage = "Unsupported URI scheme";
                    errorTitle = "URI Scheme Error";
                } else if (errorCode == ERROR_FILE) {
                    errorMessage = "Generic file error";
                    errorTitle = "File";
                } else if (errorCode == ERROR_FILE_NOT_FOUND) {
                    errorMessage = "File not found";
                    errorTitle = "File";
                } else if (errorCode == ERROR_IO) {
                    errorMessage = "The server failed to communicate. Try again later.";
                    errorTitle = "IO Error";
                }
                showMessageDialog(errorTitle, errorMessage, "");
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        /**
         * Uses the broadcast action as the dialog tag, so acknowledging this warning is what
         * sslErrorReceiver reacts to.
         */
        private void showSSLDialog(SslError error) {
            String title = getString(R.string.warning_title);
            String message = webView.getSslErrorMessage(error);
            showMessageDialog(title, message, "com.pelnora.ssl.error.ok");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (url.contains(ApiUrls.getInstance().getUrl("callback2c2p"))) {
                        view.loadUrl("about:blank");
                        view.loadUrl("javascript:document.open();document.close();");
                        paymentCallback.onPaymentCallback(url, requestData.toString(), "", "");
                        webView.stopLoading();
                        finish();
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                progressBar.setVisibility(View.GONE);
                showError(errorCode);
                view.loadUrl("about:blank");
                view.loadUrl("javascript:document.open();document.close();");
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            showSSLDialog(error);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame())
                return;
            try {
                progressBar.setVisibility(View.GONE);
                showError(error.getErrorCode());
                view.loadUrl("about:blank");
                view.loadUrl("javascript:document.open();document.close();");
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(appContext.getResources(), R.drawable.banner_placeholder);
                } else {
                    return super.getDefaultVideoPoster();
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return BitmapFactory.decodeResource(appContext.getResources(), R.drawable.banner_placeholder);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 1)
                progressBar.setVisibility(View.VISIBLE);

            if (newProgress >= 95) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(Transaction2C2P.this).unregisterReceiver(sslErrorReceiver);
            if (webView != null) {
                webView.clearBrowserSafely();
                webView.stopLoading();
            }
            super.onDestroy();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every dialog uses the fragment tag "dialog"; the tag in the bundle is a separate value for
     * MessageDialog.
     */
    public void showMessageDialog(String title, String message, String tag) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("message", message);
        b.putString("tag", tag);
        MessageDialog.newInstance(b).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Reacts only to the SSL acknowledge action: steps back in the web history when it can,
     * otherwise closes the screen.
     */
    private final BroadcastReceiver sslErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context != null && intent != null && "com.pelnora.ssl.error.ok".equalsIgnoreCase(intent.getAction())) {
                    if (webView != null && webView.canGoBack())
                        webView.goBack();
                    else finish();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };
}
