/*
 * Wraps an Android WebView for the app's in-app browser. Setters supply the host activity,
 * fragment, progress bar, fragment manager and dialog callback, and then init installs the two
 * clients, applies settings, and can build request headers and wipe stored browsing data. Page
 * loads go through loadUrlWithHeaders, which attaches those headers when they exist. The chrome
 * client drives the progress bar, denies web permission requests and moves custom views into the
 * activity's main container, while the view client clears the page on errors and turns certificate
 * errors into a message dialog. Dialog button events come back through the ActionListener methods
 * and are forwarded to the dialog callback, so the setters should run before init and before any
 * page loads.
 */
package com.pelnora.selfcare.controls;

import ApiCallbacks.ActionListener;

import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.PermissionHelper;
import app.core.SecurePrefs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.lang.reflect.Method;

public class CustomWebView extends WebView implements ActionListener, PermissionHelper.PermissionCallback {
    /**
     * Host activity, set directly or taken from the fragment inside init when still null; dialogs,
     * strings and custom view placement all read it.
     */
    private Activity activity;
    private BaseActivity pelnoraActivity;
    /**
     * Headers attached by loadUrlWithHeaders; stays null until init runs with isNewHeader true and
     * header building succeeds.
     */
    private HeaderMap headers;
    private ValueCallback uploadMessage;
    private Fragment fragment;
    /**
     * Receives button events forwarded by onEvent and onStatusEvent, and is handed directly to
     * dialogs shown through the fragment manager.
     */
    private ActionListener dialogCallback;
    private ProgressBar progressBar;
    private FragmentManager fragmentManager;

    /**
     * Tracks at most one custom view at a time, together with the callback and system UI flags
     * needed to undo it.
     */
    private class CustomChromeClient extends WebChromeClient {

        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalUiVisibility;

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Every page request for camera, microphone or other protected resources is refused.
            request.deny();
        }

        CustomChromeClient() {
            super();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                AppLogger.logInfo("CustomWebview", "CustomWebview: onShowCustomView");
                // A second custom view while one is showing is rejected by telling WebView at once
                // that it is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                // Saved before the window changes so onHideCustomView can restore the same flags
                // on versions below R.
                originalUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                customViewCallback = callback;
                if (activity instanceof Pelnora) {
                    ((Pelnora)activity).onConnectionChecked(false);
                    ((Pelnora)activity).onLocaleChecked(false);
                }
                // The custom view fills the main container, which is made visible and raised above
                // its siblings; a Pelnora host first gets onConnectionChecked and onLocaleChecked
                // with false.
                activity.findViewById(R.id.pelnoraMainContainer).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.pelnoraMainContainer).bringToFront();
                ((ViewGroup) activity.findViewById(R.id.pelnoraMainContainer)).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                AppLogger.logInfo("CustomWebview", "CustomWebview: onHideCustomView");
                ((ViewGroup) activity.findViewById(R.id.pelnoraMainContainer)).removeView(this.customView);
                this.customView = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.getWindow().setDecorFitsSystemWindows(true);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
                }
                if (activity instanceof Pelnora) {
                    ((Pelnora)activity).onConnectionChecked(true);
                    ((Pelnora)activity).onLocaleChecked(true);
                }
                activity.findViewById(R.id.pelnoraMainContainer).setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
                // Clearing the callback together with customView lets the next onShowCustomView
                // start fresh.
                customViewCallback=null;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }



        @Override
        public void onProgressChanged(WebView view, int progress) {
            try {
                // Progress runs from 0 to 100: 0 leaves the bar unchanged, 1 to 94 shows it, and
                // 95 or more hides it; for example, 97 passes both checks, so the bar is shown and
                // then hidden in the same call.
                if (progressBar != null) {
                    if (progress >= 1) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (progress >= 95) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, progress);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 50 by 50 ARGB bitmap serves as the poster shown for a video before it plays.
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            return bitmap;
        }
    }

    /**
     * Routes load failures to the progress bar and blank-page helpers, and certificate errors to
     * handleSslError.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This resource-level error callback only hides the progress bar and leaves the page
            // content in place.
            hideProgressBar();
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older error callback replaces the failed page with an empty document.
            reloadBlankPage(view);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The dialog is shown first; the base WebViewClient then cancels the request by
            // default, so the page with the certificate problem does not load.
            handleSslError(handler, error);
            super.onReceivedSslError(view, handler, error);
        }


    }


    /**
     * Clear browser cookies and cache
     */
    private void clearBrowser() {
        // Failures while clearing are logged instead of reaching the caller.
        try {
            AppLogger.logInfo("BrowserFrag", "clearBrowser");
            clearData();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void clearData() {
        clearAllData();
    }

    private HeaderMap getHeaders() throws CloneNotSupportedException {
        // Edits the map returned by clone(), adding channel and language headers and dropping
        // Content-Type; a clone failure propagates to init, which logs it and leaves the headers
        // field unchanged.
        HeaderMap map = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
        map.put("X-IMI-CHANNEL", "ODP");
        map.put("X-IMI-LANG", AppUtils.getLanguageCode(activity));
        map.remove("Content-Type");

        return map;
    }

    private void clearCookies(Context context) {
        try {
            // The process-wide CookieManager is used, so cookies for every WebView in the app are
            // removed, and flush then persists the removal.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    @Override
    public void onEvent(int requestId, Object data) {
        // Events are dropped when no dialog callback is set.
        if (dialogCallback != null) {
            dialogCallback.onEvent(requestId, data);

        }
    }

    @Override
    public void onPermissionResult(int permissionCode) {

    }

    @Override
    public void onStatusEvent(int statusCode, Object data) {
        AppLogger.logInfo("CustomWebview::", "Customwebview class onCancel method::");
        try {
            // Status events are forwarded the same way, and an exception thrown by the callback is
            // logged.
            if (dialogCallback != null) {
                dialogCallback.onStatusEvent(statusCode, data);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Wipes form data, the cache including disk files, back history, all cookies, find-in-page
     * highlights and remembered SSL decisions, then stores "false" under the "loadedmpitesan" key
     * in SecurePrefs.
     */
    public void clearAllData() {
        AppLogger.logInfo("BrowserFragment", "clear is happening in cleanExplicitly");
        clearFormData();
        clearCache(true);
        clearHistory();
        clearCookies(activity);
        clearMatches();
        clearSslPreferences();
        SecurePrefs.getInstance(getContext()).putString("loadedmpitesan", "false");
    }

    public Fragment getmFragment() {
        return fragment;
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return uploadMessage;
    }

    public String getSslErrorMessage(SslError error) {
        String message;

        // Only the primary error is used; for example, SSL_EXPIRED gives "Certificate has
        // expired.", while a code with no case, such as SSL_INVALID, falls through to the generic
        // text.
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                message = "Certificate date is not valid.";
                break;
            case SslError.SSL_EXPIRED:
                message = "Certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "Certificate ID is mismatched.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "Certificate is untrusted.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "Certificate is not yet valid.";
                break;
            default:
                message = "Certificate error.";
                break;
        }
        return message;
    }

    public void init(boolean isNewHeader, boolean isClearData) {
        try {
            // A view hosted in a fragment may never have had setActivity called, so the fragment's
            // activity is used, and it can still be null if the fragment is detached.
            if (activity == null && fragment != null) {
                activity = fragment.getActivity();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            setWebViewClient(new MyWebViewClient());
            setWebChromeClient(new CustomChromeClient());


            WebSettings webSettings = getSettings();

            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // Header building and data clearing happen only on request; with isClearData true,
            // cookies, cache and history are wiped before any page loads.
            if (isNewHeader)
                headers = getHeaders();
            if (isClearData)
                clearData();
            // Cached resources are used even when stale, and the network is used only when nothing
            // is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            requestFocus(View.FOCUS_DOWN);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setGeolocationEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                // On API 28 and above, any process whose name differs from the app package gets a
                // time-based data directory suffix, which keeps its WebView data apart from the
                // main process.
                if (!"com.pelnora.selfcare".equalsIgnoreCase(Application.getProcessName())) {
                    WebView.setDataDirectorySuffix("dir" + System.currentTimeMillis());
                }

            }
            AppLogger.logInfo("Customwebview", "Customwebview: end of the init");

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Loads the url, passing the stored request headers when they are set.
     *
     * @param url url to open in the browser
     */
    public void loadUrlWithHeaders(String url) {
        AppLogger.logInfo("request API", url);
        // Headers exist only after init ran with isNewHeader true; otherwise the url loads with
        // WebView's default headers.
        if (headers != null) {
            AppLogger.logInfo("request Headers", headers.toString());
            loadUrl(url, headers);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Adds a second exception guard around clearBrowser, which already logs its own failures.
     */
    public void clearBrowserSafely() {
        try {
            clearBrowser();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    public void hideProgressBar() {
        try {
            if (progressBar != null)
                progressBar.setVisibility(GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void reloadBlankPage(WebView view) {
        try {

            if (progressBar != null)
                progressBar.setVisibility(GONE);
            // Opening and then closing the document leaves an empty page in place of whatever was
            // loaded.
            view.loadUrl("javascript:document.open();document.close();");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Extra settings kept apart from init; both enable DOM storage, and mixed content is blocked
     * here, so HTTPS pages do not load HTTP resources.
     */
    public void configureSettings() {
        try {
            WebSettings mWebSettings = getSettings();
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            mWebSettings.setSaveFormData(false);
            mWebSettings.setDatabaseEnabled(true);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
            mWebSettings.setAllowContentAccess(true);
            this.setVerticalScrollBarEnabled(true);
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            try {
                // Universal file URL access is set through reflection; a missing method or failed
                // call is only logged, and the settings above stay applied.
                Method m = this.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
                m.invoke(this.getSettings(), new Object[]{Boolean.TRUE});
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Uses one of two paths: if the BaseActivity is set and not finishing, it shows that
     * activity's dialog with request id 2 and this view as listener, so button presses return
     * through onEvent or onStatusEvent; otherwise, if a fragment manager is set, it shows a
     * MessageDialog with request id 1 wired straight to dialogCallback. With neither set, nothing
     * is shown, and both paths read strings from activity.
     */
    public void handleSslError(SslErrorHandler handler, SslError error) {
        try {

            String message = getSslErrorMessage(error);
          if (pelnoraActivity != null && !pelnoraActivity.isFinishing()) {
                pelnoraActivity.showMessageDialog(R.drawable.ico_info_circle, "", message, 2, activity.getString(R.string.close), "",
                        this, null);
            } else {
                if (fragmentManager != null) {
                    showMessageDialog(activity.getString(R.string.alert), message, 1, dialogCallback, false);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Depends on setSupportFragmentManager having supplied the manager; any failure while building
     * or showing the dialog is logged.
     */
    public void showMessageDialog(String title, String message, int requestId, ActionListener listener, boolean showCancel) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putInt("requestId", requestId);
            bundle.putBoolean("showcancel", showCancel);
            MessageDialog messageDialog = MessageDialog.newInstance(bundle);
            messageDialog.setListener(listener);
            messageDialog.show(fragmentManager, "dialog");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDialogCallback(ActionListener dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public void setPelnoraActivity(BaseActivity pelnoraActivity) {
        this.pelnoraActivity = pelnoraActivity;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // Overridden only so that an exception from the base call is logged instead of thrown.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setSupportFragmentManager(FragmentManager supportFragmentManager) {
        this.fragmentManager = supportFragmentManager;
    }

    public void setmFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructors only pass through to WebView; the view is configured only after the setters
     * and init have run.
     */
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
