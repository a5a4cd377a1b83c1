/*
 * Shows one web page in a fragment: a remote page, or an HTML bundle that is downloaded and opened
 * from local files, as chosen by a JSON metadata string passed in the arguments. onCreate parses
 * that metadata, and onCreateView sets up the web view and calls loadContent. loadContent either
 * loads the remote address with the headers from buildHeaders, or starts a download whose outcome
 * arrives in onResult. When a page finishes loading, the same header list and any pending preview
 * payload are pushed into it through JavaScript calls. onPayload hands named events to the parent
 * fragment, and a local broadcast registered in onAttach and removed in onDetach asks the page to
 * close its mini player.
 */
package com.pelnora.selfcare.rfgaemtns.ooredooplay;

import ApiCallbacks.ActionListener;

import app.core.AppStringsManager;
import app.core.DynamicAssetRequest;
import app.core.DynamicAssetsWatcher;
import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.AppDomains;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.CommonScriptInterface;
import com.pelnora.selfcare.controls.CustomWebView;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FileMover;
import com.pelnora.selfcare.utils.ImageLoader;

import java.io.File;
import java.util.Enumeration;

import app.chatstore.ChatStore;
import app.chatstore.FileMapping;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the download callback (onResult) and as the click listener for the two buttons of the
 * file-move dialog, and passes itself to the web view and the script interface it creates.
 */
public class PelnoraPlayBrowserFrag extends Parent implements DynamicAssetsWatcher.AssetCallback, ActionListener, View.OnClickListener {

    private View loadingView;
    private TextView errorText;
    private CustomWebView webView;
    /**
     * previewData holds a payload from loadLocalPreview until onPageFinished passes it to
     * RenderPreview and clears it; while it is non-null, buildHeaders also adds a "preview"
     * header. metadata is the parsed argument object that every loading path reads.
     */
    private JSONObject previewData, metadata;
    private View dialogView, noNetworkView;

    /**
     * Used both as the only action in the receiver's filter and as the value checked in onReceive.
     */
    public final String closeAction = "com.pelnora.selfcare.miniplayer.close";

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            String action = intent.getAction();
            if (action == null) return;

            // The action is compared case-insensitively, so only the close action triggers the
            // page call.
            if (closeAction.equalsIgnoreCase(action)){
                closeMiniPlayer();
            }
        }

        // Asks the loaded page to run its MiniPlayerclose function; before onCreateView has run
        // there is no web view and nothing happens.
        private void closeMiniPlayer(){
            try {
                if (null != webView) {
                    webView.evaluateJavascript("javascript:MiniPlayerclose()", null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    private final String valueKey = "value";
    private final String downloadNameKey = "downloadname";

    /**
     * The string is stored under "metadata" and parsed as a JSON object in onCreate, so callers
     * must pass JSON text; a bare address fails to parse and leaves metadata null.
     */
    public static PelnoraPlayBrowserFrag newInstance(String url) {
        PelnoraPlayBrowserFrag fragment = new PelnoraPlayBrowserFrag();
        Bundle args = new Bundle();
        args.putString("metadata", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.dialog_web, container, false);

        try {
            loadingView = view.findViewById(R.id.progressbar);
            errorText = view.findViewById(R.id.error_text);

            dialogView = view.findViewById(R.id.override);

            noNetworkView = view.findViewById(R.id.networkView);

            webView = view.findViewById(R.id.wvPelnora);
            // The web view is fully configured, with its clients and script bridge, before
            // loadContent runs, so the first load already uses them.
            webView.setActivity(activity);
            webView.setPelnoraActivity(activity);
            webView.setDialogCallback(this);
            webView.setmFragment(this);
            webView.configureSettings();
            webView.init(true, true);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new ConsoleChromeClient());
            CommonScriptInterface cs = new CommonScriptInterface(activity, this);
            // Page scripts reach the CommonScriptInterface instance under the name "jsInterface".
            webView.addJavascriptInterface(cs, "jsInterface");
            // Needs metadata from onCreate; if it is null, loadContent throws, the catch below
            // only logs it, and the inflated view is returned without content.
            loadContent();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // The "{}" default gives an empty object when the key is absent, but text that is
                // not JSON leaves metadata null.
                metadata = new JSONObject(getArguments().getString("metadata", "{}"));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void loadContent() {
        // Since && binds tighter than ||, this reads as (a parent exists and reports network
        // "none") or (allowed_in_Wifi is not "Y" and the device is not on mobile data). For
        // example, with allowed_in_Wifi "N" on Wi-Fi, isOnMobileData is false, so the no-network
        // view is shown. A parent of any type other than PelnoraPlayHybrid fails the cast.
        if (null != getParentFragment() && ((PelnoraPlayHybrid) getParentFragment()).getNetworkType().equalsIgnoreCase("none") ||
                !metadata.optString("allowed_in_Wifi").equalsIgnoreCase("Y") && !AppUtils.isOnMobileData(activity)) {
            noNetworkView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // "1" means load the remote url directly; any other value means fetch the local bundle
            // named by downloadname.
            if (metadata.optString("external").equalsIgnoreCase("1")) {
                webView.loadUrl(metadata.optString("url"), buildHeaderMap());
                loadingView.setVisibility(View.VISIBLE);
                showLoadingState();
            } else {
                loadingView.setVisibility(View.VISIBLE);
                showLoadingState();

                JSONObject metadatanew = null;
                try {
                    // Works on a copy so the added "name" key, taken from downloadname, does not
                    // change the stored metadata; if copying fails, a null object is passed on.
                    metadatanew = new JSONObject(metadata.toString());
                    metadatanew.put("name", metadata.optString(downloadNameKey));
                } catch (JSONException exception) {
                    AppLogger.logException(exception);
                }
                AppLogger.logInfo("Pelnora play", "Pelnora play: metadata new1: " + metadatanew);
                // The outcome arrives in onResult; the request is kept so onDetach can remove it
                // from the watcher.
                downloadRequest = AppUtils.createDownloadRequest(activity, this, metadatanew, true);
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            AppLogger.logInfo("-=-=-=-=-=-onPageCommitVisible", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            AppLogger.logInfo("-=-=-=-=-=-onPageFinished", url);

            // Hides both the activity's loading dialog and this fragment's own overlay once any
            // page finishes.
            activity.hideLoadingDialog();
            loadingView.setVisibility(View.GONE);
            try {
                // A JSONArray prints as a JSON array literal, so the page receives a call such as
                // getheaders([{"name":"X-MSISDN","value":"..."}, ...]).
                webView.evaluateJavascript("javascript:getheaders(" + buildHeaders() + ")", null);
                // The header list above is built while previewData is still set, so it includes
                // preview=true. The payload is then cleared so later page loads do not render it
                // again.
                if (previewData != null) {
                    webView.evaluateJavascript("javascript:RenderPreview(" + previewData + ")", null);
                    previewData = null;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppLogger.logInfo("-=-=-=-=-=-onPageStarted", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.logInfo("-=-=-=-=-=-onReceivedError1", errorCode + "  " + description + "  " + failingUrl);
            webView.reloadBlankPage(view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            webView.hideProgressBar();
            AppLogger.logInfo("-=-=-=-=-=-onReceivedError", error.getErrorCode() + "  " + error.getDescription() + "  " + view.getOriginalUrl());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Hands the SSL decision to the web view's handleSslError after the default handling.
            webView.handleSslError(handler, error);
            AppLogger.logInfo("-=-=-=-=-=-onReceivedSslError", error.getUrl() + "   " + view.getOriginalUrl());
        }

    }

    private class ConsoleChromeClient extends WebChromeClient {
        /**
         * Returning true marks the message as handled, so each console line goes only through
         * AppLogger.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            AppLogger.logInfo("--------WebView", cm.message());
            return true;
        }
    }

    @Override
    public void onArgumentsReady(Bundle bundle) {
        try {
            if (null != webView) {
                webView.loadUrl("about:blank");
                loadContent();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPayload(String eventName, JSONObject payload) {
        try {
            if (eventName.equalsIgnoreCase("movies")) {
                if (null != getParentFragment()) {
                    ((PelnoraPlayHybrid) getParentFragment()).selectPreview(payload);
                }
            } else if (eventName.equalsIgnoreCase("backtoLivetv")) {
                if (null != getParentFragment()) {
                    ((PelnoraPlayHybrid) getParentFragment()).selectTab(payload);
                }
            } else if (eventName.equalsIgnoreCase("opback")) {
                if (null != webView) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void onNetworkChanged(String networkType) {
        if (activity != null) {
            // Runs on the UI thread because it changes view visibility. "none" hides the page, and
            // any other type reruns loadContent, which reloads the page.
            activity.runOnUiThread(() -> {
                try {
                    if (networkType.equalsIgnoreCase("none")) {
                        noNetworkView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    } else {
                        loadContent();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });
        }
    }

    @Override
    public void onStatusEvent(int requestCode, Object metaData) {

    }

    @Override
    public void onEvent(int requestId, Object payload) {
        try {
            if (null != webView) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            }
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fills the overlay's texts from server-provided strings, with resource strings as fallback,
     * and sets its icon.
     */
    private void showLoadingState() {
        try {
            ImageView loadingIcon = loadingView.findViewById(R.id.close);
            TextView loadingText = loadingView.findViewById(R.id.loading_text);
            TextView pleaseWaitText = loadingView.findViewById(R.id.tvPayType);

            loadingText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "loading", R.string.loading));
            pleaseWaitText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "pleasewait", R.string.pleasewait));

            ImageLoader.loadResourceImage(activity, loadingIcon, R.drawable.ic_play_overlay);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Turns the name/value array from buildHeaders into a HeaderMap for loadUrl. For example,
     * {"name":"X-IMI-CHANNEL","value":"ODP"} becomes the entry X-IMI-CHANNEL → ODP. A parse
     * failure keeps the entries added so far.
     */
    private HeaderMap buildHeaderMap() {
        JSONArray headerArray = buildHeaders();
        HeaderMap result = new HeaderMap();
        try {
            for (int index = 0; index < headerArray.length(); index++) {
                JSONObject value = headerArray.getJSONObject(index);
                result.putString(AppUtils.optSafeString(value, "name"), AppUtils.optSafeString(value, valueKey));

            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Builds headers in a fixed order: msisdn, language, every shared request header, registration
     * status, channel "ODP", preview (only while previewData is set), domain and forward IP. If an
     * exception occurs, the entries added before it are still returned.
     */
    private JSONArray buildHeaders() {
        JSONArray callArray = new JSONArray();
        try {

            JSONObject val = new JSONObject();
            val.put("name", "X-MSISDN");
            val.put(valueKey, activity.getMsisdn());
            callArray.put(val);

            val = new JSONObject();
            val.put("name", "X-IMI-LANG");
            val.put(valueKey, activity.getLanguage());
            callArray.put(val);

            // Enumerates a clone of the shared header map instead of the shared instance.
            HeaderMap opHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();

            Enumeration<String> enumeration = opHeaders.keys();
            while (enumeration.hasMoreElements()) {
                val = new JSONObject();
                String key = enumeration.nextElement();
                String value = opHeaders.getString(key);
                val.put("name", key);
                val.put(valueKey, value);
                callArray.put(val);
            }

            val = new JSONObject();
            val.put("name", "X-IMI-REG-STATUS");
            val.put(valueKey, activity.getRegStatus());
            callArray.put(val);

            val = new JSONObject();
            val.put("name", "X-IMI-CHANNEL");
            val.put(valueKey, "ODP");
            callArray.put(val);

            if (previewData != null) {
                val = new JSONObject();
                val.put("name", "preview");
                val.put(valueKey, "true");
                callArray.put(val);
            }

            val = new JSONObject();
            val.put("name", "X-IMI-DOMAIN");
            val.put(valueKey, "https://" + AppDomains.getInstance().resolveHost(
                    activity, false, false, false, false));
            callArray.put(val);

            val = new JSONObject();
            val.put("name", "X-IMI-FORWARDIP");
            val.put(valueKey, AppDomains.getInstance().getLocalIp());
            callArray.put(val);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AppLogger.logInfo("All Headers", "All Headers: " + callArray);
        return callArray;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Pausing the web view along with the fragment stops page activity while it is not
            // visible.
            webView.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        try {
            // The browser is cleared only when the activity itself is finishing; a plain detach
            // keeps its state.
            if (activity.isFinishing()) {
                webView.clearBrowserSafely();
            }
            // Stops download callbacks for this fragment; for remote pages no request was ever
            // made and downloadRequest is null.
            DynamicAssetsWatcher.getInstance().removeObserver(downloadRequest);
            unregisterCloseReceiver();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        super.onDetach();
    }

    private DynamicAssetRequest downloadRequest;

    public void loadLocalPreview(JSONObject payload) {
        previewData = payload;
        if (null != metadata) {
            // Builds filesDir + "/assets/" + downloadname + id + "/" + url. For example,
            // downloadname "games", id 12 and url "index.html" give
            // ".../assets/games12/index.html"; a missing id gives the suffix -1.
            String url = activity.getFilesDir() + "/assets/" + "(DYNPATH)/".replace("(DYNPATH)", metadata.optString("downloadname") + metadata.optInt("id", -1)) + metadata.optString("url");
            url = url.replace("//", "/");
            webView.loadUrlWithHeaders("file://" + url);

        }
    }

    @Override
    public void onResult(int status, JSONObject assetData) {
        // 0 means the bundle is ready and its HTML is loaded; 5 shows the file-move dialog, with
        // the asset data attached to its confirm button; 1 does nothing; -1 shows the error text.
        // Any other code is ignored.
        if (status == 0) {
            errorText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            String webUrl = AppUtils.getHtmlAssetUrl(activity, assetData);
            AppLogger.logInfo("-=-=-=-=-=-onStatusRefresh wvPelnora.loadWebUrl: ", webUrl);
            webView.loadUrlWithHeaders(webUrl);
            AppLogger.logInfo("PelnoraPlayBrowserFrag", "PelnoraPlayBrowserFrag: onStatusRefresh: " + status);
        } else if (status == 5) {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            dialogView.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.req_msg).setTag(assetData);
            dialogView.findViewById(R.id.req_msg).setOnClickListener(this);
            dialogView.findViewById(R.id.cancel).setOnClickListener(this);
            AppLogger.logInfo("PelnoraPlayBrowserFrag", "PelnoraPlayBrowserFrag: onStatusRefresh: " + status);
        } else if (status == 1) {
        } else if (status == -1) {
            errorText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            AppLogger.logInfo("PelnoraPlayBrowserFrag", "PelnoraPlayBrowserFrag: onStatusRefresh: " + status);
        }
    }

    @Override
    public void onClick(View v) {
        // The mapping key is name followed by id, for example "games" and "12" give "games12".
        // Without a mapping, nothing moves and the dialog stays open.
        if (v.getId() == R.id.req_msg) {
            JSONObject assetData = (JSONObject) v.getTag();
            String name = assetData.optString("name") + assetData.optString("id");
            FileMapping fileMapping = ChatStore.getInstance(activity).getFileMapping(name);
            AppLogger.logInfo("File mapping", "File mapping: " + fileMapping);
            if (null != fileMapping) {
                File sourceFile = new File(fileMapping.getSourcePath());
                String filePath = fileMapping.getDestinationPath();
                File destFile = new File(filePath);
                // Files are relocated before the HTML address is built and loaded, so the page
                // opens from the moved location.
                FileMover.relocateFiles(activity, destFile, sourceFile, fileMapping, false);
                loadingView.setVisibility(View.GONE);
                String webUrl = AppUtils.getHtmlAssetUrl(activity, assetData);
                webView.loadUrlWithHeaders(webUrl);
                dialogView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.cancel) {
            dialogView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (hidden) {
                webView.onPause();
            } else {
                webView.onResume();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from onAttach and paired with unregisterCloseReceiver in onDetach; failures are only
     * logged.
     */
    public void registerCloseReceiver(){
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(closeAction);
            LocalBroadcastManager.getInstance(activity).registerReceiver(closeReceiver, intentFilter);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void unregisterCloseReceiver(){
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerCloseReceiver();
    }
}
