/*
 * Hosts the top-up web page in a WebView fragment and links it to native features. The page sends
 * actions (scanner, contact pick, cbpay, kbzpay) into onPayload, and results return by calling
 * JavaScript function names held in the shared config. The page's HTML comes from a downloaded
 * asset: setupWebView requests it, onResult loads it and reads the payment and callback URL lists,
 * and MyWebViewClient uses those lists to lock navigation and to reload after a callback. Wallet
 * payments are confirmed by polling through startPaymentStatusPolling, schedulePaymentCheck,
 * PaymentStatusTimer and onApiResponse.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import ApiCallbacks.ActionListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.ImageLoader;
import app.core.DynamicAssetRequest;
import app.core.DynamicAssetsWatcher;
import app.core.HeaderMap;
import app.core.RequestHeaders;
import app.core.SecurePrefs;
import app.core.AppDomains;

import app.chatstore.ChatStore;
import app.chatstore.FileMapping;

import kbzpay.KbzPayLauncher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnora.selfcare.FullScannerActivity;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.CommonScriptInterface;
import com.pelnora.selfcare.controls.CustomWebView;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FileMover;
import com.pelnora.selfcare.utils.HashUtil;
import com.pelnora.selfcare.utils.RequestLogWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpWebView extends Parent implements ActionListener, DynamicAssetsWatcher.AssetCallback, View.OnClickListener {

    /**
     * Last JSON payload received from the page. Each scanner, contact, cbpay or kbzpay request
     * overwrites it, and later callbacks read their function names (success, fail, onSuccess,
     * onFail) and settings from whichever request came last.
     */
    private JSONObject config;
    private CustomWebView webView;
    private ProgressBar progressBar;
    private TextView errorText;
    private View errorPanel;
    private DynamicAssetRequest downloadRequest;
    /**
     * Main top-up page URL, set when the asset loads or is restored from local data. reloadPage
     * and the callback branch of onPageStarted both return to it.
     */
    private String url;

    /**
     * Number of status checks scheduled in the current polling run. schedulePaymentCheck
     * increments it before each timer, and onApiResponse compares it with maxRetries.
     */
    private int attempt = 0;
    /**
     * Key reference of the payment being polled. It is package-private because PaymentStatusTimer
     * reads it, and an empty value means there is no payment to check.
     */
    String keyReference = "";
    /**
     * Retry limit and delay in seconds. Both default to 1, are overwritten from the config's
     * xtimes and xxafter, and are set back to 1 by resetPaymentState.
     */
    private int maxRetries = 1;
    private int retryDelay = 1;
    /**
     * Last asset status handled in onResult. It is only ever assigned in the status 0 branch,
     * which keeps the page from being loaded a second time.
     */
    private int lastStatus = -1;

    /**
     * Main-thread handler used for delayed work and to hand background results back to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Value of the source argument. "subaccount" switches the toolbar and adds the sub-account
     * header; the value is null when the argument is absent.
     */
    public String source = "";
    private CommonScriptInterface scriptInterface;
    private String subAccountNumber = "";
    /**
     * Transaction id from the last callback URL. buildHeaderArray sends it once and then clears
     * it.
     */
    private String transactionId = "";

    /**
     * Substring patterns read from the asset's paymenturls.json: callbackUrls mark pages that end
     * a payment, twoC2pUrls mark payment pages. loadPaymentUrls fills both on the main thread.
     */
    ArrayList callbackUrls = new ArrayList();
    ArrayList twoC2pUrls = new ArrayList();

    /**
     * True from the moment a payment page starts until a callback URL or reloadPage clears it.
     * While it is true, isBlocked stops the user leaving.
     */
    private boolean paymentPending = false;
    private String currentUrl = "";

    private String scanAction = "";

    /**
     * Set when an external wallet is launched, so that onResume can fall back to polling if no
     * key-reference broadcast has arrived.
     */
    private boolean cbPayPending = false;
    private boolean kbzPayPending = false;

    /**
     * Order string, its SHA-256 signature and the signature type, all handed to
     * KbzPayLauncher.startPay.
     */
    private String sign = "", orderInfo, signType = "SHA256";
    /**
     * Which status-check variant to request: 1 for the cbpay flow, 2 for the kbzpay flow.
     * PaymentStatusTimer passes it on to the request.
     */
    private int payType = 1;

    /**
     * Writes a Top Up screen event to the request log.
     */
    private void logTopUpEvent(Context context,
                               String methodTag,
                               String action,
                               String lineNo,
                               String requestTime,
                               Object requestUrl,
                               String requestBody,
                               String responseBody,
                               long timeTakenMillis) {
        // A null request URL is logged as an empty string.
        RequestLogWriter.writeRequestLog(context,
                methodTag,
                "TOP UP SCREEN - " + action,
                "TOP UP SCREEN",
                requestTime,
                requestUrl == null ? "" : requestUrl.toString(),
                requestBody,
                responseBody,
                timeTakenMillis
        );
    }
    /**
     * Builds the order string from the payload's app id, merchant code, nonce and prepay id plus
     * the current Unix timestamp, for example
     * appid=A&merch_code=M&nonce_str=N&prepay_id=P&timestamp=T. The signature hashes exactly that
     * string with &key=<secret key> appended, so any change to the fields or to their order also
     * changes sign.
     */
    private void buildKbzOrder(JSONObject jsonObject) {
        String preId = jsonObject.optString("prepay_id");
        String randomStr =  jsonObject.optString("nonce_str");
        String timestamp = AppUtils.getCurrentUnixTimestamp();

        orderInfo = "appid=" + jsonObject.optString("kbz_app_id") + "&merch_code="+jsonObject.optString("kbz_merchant_code") +
                "&" + "nonce_str=" + randomStr + "&prepay_id=" + preId + "&timestamp=" + timestamp;

        sign = HashUtil.sha256(orderInfo + "&key=" + AppUtils.getKbzSecretKey(activity));

    }

    /**
     * Clears the browser only when the activity's refresh setting is on. Failures are logged, so
     * the calling lifecycle callbacks still continue.
     */
    private void clearBrowserIfNeeded() {
        try {
            if (activity.isWebViewRefreshEnabled()) {
                webView.clearBrowserSafely();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /**
     * Calls a page function with one string argument. JSONObject.quote wraps and escapes the
     * argument, so function onOk with argument 00|AB runs onOk("00|AB").
     */
    private void callPageFunction(String function, String argument) {
        webView.evaluateJavascript(function + "(" + JSONObject.quote(argument) + ")", null);
    }

    /**
     * Sets the WebView to allow file access while stopping file URLs from reaching other origins,
     * and enables DOM storage and third-party cookies. 150 ms later it looks up offline download
     * item "7". When that item exists, it creates a download request with this fragment as the
     * callback, so statuses arrive in onResult while the loading dialog shows.
     */
    private void setupWebView() {
        clearBrowserIfNeeded();

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.requestFocus(WebView.FOCUS_DOWN);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            JSONObject obj = AppUtils.getOfflineDownloadItem(activity,"7");
            AppLogger.logInfo("TopupJson", "TopupJson: "+ obj);
            if(obj != null){
                downloadRequest = AppUtils.createDownloadRequest(activity,TopUpWebView.this,obj,false);
                activity.showLoadingDialog(activity);
            }
        },150);

    }

    /**
     * Exceptions are logged, so calling this when nothing is registered does not disturb the
     * caller.
     */
    private void unregisterPayReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(payReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads a comma-separated list from secure preferences and clears the WebView data once if the
     * URL contains any entry. With the list alpha,beta, a URL containing beta triggers one
     * clearData call. An empty list does nothing.
     */
    private void clearCacheForUrl(String url) {
        try {
            String clearCacheUrls = SecurePrefs.getInstance(activity).getString("weburlclearcachevalues");
            if (!clearCacheUrls.equals("")) {
                String urls[] = clearCacheUrls.split(",");
                for (String domain : urls) {
                    if (url.contains(domain)) {
                        webView.clearData();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the array that the page's getheaders function receives, as {name, value} objects in
     * this order: MSISDN, language, source action, the sub-account number for a subaccount source,
     * every common request header, registration status, a one-shot transaction id, API domain and
     * local IP. If a step throws, the headers added so far are still logged and returned.
     */
    private JSONArray buildHeaderArray() {

        JSONArray headers = new JSONArray();

        try {

            JSONObject header = new JSONObject();
            header.put("name", "X-MSISDN");
            header.put("value", activity.getMsisdn());
            headers.put(header);

            JSONObject paramter = new JSONObject();
            paramter.put("name", "X-IMI-LANG");
            paramter.put("value", activity.getLanguage());
            headers.put(paramter);

            JSONObject action = new JSONObject();
            action.put("name", "X-IMI-ACTIONS");
            action.put("value", source);
            headers.put(action);

            if ("subaccount".equalsIgnoreCase(source)) {
                JSONObject subAccountHeader = new JSONObject();
                subAccountHeader.put("name", "X-IMI-SUBACCNO");
                subAccountHeader.put("value", subAccountNumber);
                headers.put(subAccountHeader);
            }

            // The common headers are copied into the array from a clone of the map that
            // RequestHeaders returns.
            HeaderMap imiHeaderMap = RequestHeaders.getInstance().getHeaders(activity);
            HeaderMap headerMap = (HeaderMap) imiHeaderMap.clone();

            Enumeration keys = headerMap.keys();

            while (keys.hasMoreElements()) {
                JSONObject headerObj = new JSONObject();
                String key = (String) keys.nextElement();
                String value = headerMap.getString(key);
                headerObj.put("name", key);
                headerObj.put("value", value);
                headers.put(headerObj);
            }

            JSONObject regstndStatus = new JSONObject();
            regstndStatus.put("name", "X-IMI-REG-STATUS");
            regstndStatus.put("value", activity.getRegStatus());
            headers.put(regstndStatus);

            if (!TextUtils.isEmpty(transactionId)) {
                JSONObject transidHeader = new JSONObject();
                transidHeader.put("name", "X-IMI-TRANSID");
                transidHeader.put("value", transactionId);
                headers.put(transidHeader);
                // Cleared after use, so the transaction id reaches the page only in the first
                // header set built after a callback.
                transactionId = "";
            }

            JSONObject domainHeader = new JSONObject();
            domainHeader.put("name", "X-IMI-DOMAIN");
            domainHeader.put("value", "https://"+AppDomains.getInstance().resolveHost(activity,false,false,false,false));
            headers.put(domainHeader);

            JSONObject ipHeader = new JSONObject();
            ipHeader.put("name", "X-IMI-FORWARDIP");
            ipHeader.put("value", AppDomains.getInstance().getLocalIp());
            headers.put(ipHeader);

        }catch (Exception e){
            AppLogger.logException(e);
        }
        AppLogger.logInfo("TopupWV","All Headers: "+headers);
        logTopUpEvent(activity, "","getAllHeaders: ", "", "",  headers,"","",0);
        return headers;
    }

    /**
     * Resets attempt, reads the retry count and delay from config and schedules the first check;
     * an empty value or the text null keeps the previous value. With xtimes 3 and xxafter 5 there
     * are three checks, each 5 s after the previous result, and onFail runs after the third
     * failure. A non-numeric value makes Integer.parseInt throw to the caller.
     */
    private void startPaymentStatusPolling(int paytype) {
        String xxAfter = config.optString("xxafter");
        String xTimes = config.optString("xtimes");
        attempt = 0;

        if (!TextUtils.isEmpty(xTimes) && !"null".equalsIgnoreCase(xTimes)) {
            maxRetries = Integer.parseInt(xTimes);
        }

        AppLogger.logInfo("CBPAY", "CBPAY: keyReference: " + keyReference + ", xxAfter: " + retryDelay);

        if (!TextUtils.isEmpty(xxAfter) && !"null".equalsIgnoreCase(xxAfter)) {
            retryDelay = Integer.parseInt(xxAfter);
        }
        schedulePaymentCheck(retryDelay, paytype);
    }

    /**
     * Missing keys leave source and subAccountNumber null. The script interface only exists after
     * onCreateView, so the call from onCreate skips it and onCreateView passes the number itself.
     */
    private void readArguments(Bundle bd) {
        if (bd != null) {
            try {
                source = bd.getString("source");
                subAccountNumber = bd.getString("mobileNo");
                if (scriptInterface != null)
                    scriptInterface.setSubAccountNumber(subAccountNumber);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * If the wallet package is installed, it marks cbPayPending, opens payment_url in that app and
     * shows the loading dialog; the result then comes by broadcast or through onResume. Otherwise
     * it shows a closable dialog with code 601. The dialog texts come from the _mm keys when the
     * language code is 2 and from the _en keys otherwise. config is passed as the dialog object so
     * that onEvent can open the install page.
     */
    private void handleCbPayRedirect(final JSONObject config) {
        try {
            this.config = config;

            AppLogger.logInfo("CBPay", "CBPay handleCBPayRedirect: " + this.config);

            if (AppUtils.isPackageInstalled(activity, this.config.optString("packagename"))) {
                cbPayPending = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.config.optString("payment_url")));
                startActivity(intent);
                activity.showLoadingDialog(activity);
            } else {
                if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity))) {
                    activity.showClosableMessageDialog(R.drawable.info_icon, this.config.optString("title_mm"), this.config.optString("msg_mm"), 601, this.config.optString("btn_txt_mm"), "", this, this.config,true);
                } else {
                    activity.showClosableMessageDialog(R.drawable.info_icon, this.config.optString("title_en"), this.config.optString("msg_en"), 601, this.config.optString("btn_txt_en"), "", this, this.config,true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /**
     * Sets the app-wide kbzPayStarted flag before checking the payload. Only when both
     * merch_order_id and prepay_id are present does it sign the order, launch the payment and set
     * kbzPayPending; otherwise nothing more happens.
     */
    private void handleKbzPayRedirect(final JSONObject config) {
        try {
            // merch_order_id, prepay_id
            this.config = config;
            PelnoraApp.kbzPayStarted = true;
            AppLogger.logInfo("KBZPay", "TopupWebview MHEADERURL CBPay handleKBZPayRedirect: " + this.config);

            if (!TextUtils.isEmpty(this.config.optString("merch_order_id")) &&
                    !TextUtils.isEmpty(this.config.optString("prepay_id"))) {

                buildKbzOrder(this.config);
                AppLogger.logInfo("KBZPay", "TopupWebview KBZPay: mOrderInfo " + orderInfo + ", mSign: " + sign + ", " + signType);
                KbzPayLauncher.startPay(activity,orderInfo,sign,signType);
                kbzPayPending = true;
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
    /**
     * Matches the URL against each callback pattern as a case-insensitive substring. Empty
     * patterns, which optString returns for a missing key, are skipped, because an empty string
     * would match every URL.
     */
    private boolean isCallbackUrl(String url) {
        String callbackUrl;
        for (int i = 0; i < callbackUrls.size(); i++) {
            callbackUrl = (String) callbackUrls.get(i);
            if (!TextUtils.isEmpty(callbackUrl) && url.toLowerCase().contains(callbackUrl.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Uses the same matching as isCallbackUrl, against the payment-page patterns.
     */
    private boolean isPaymentUrl(String url) {
        String twoc2pUrl;
        for (int i = 0; i < twoC2pUrls.size(); i++) {
            twoc2pUrl = (String) twoC2pUrls.get(i);
            if (!TextUtils.isEmpty(twoc2pUrl) && url.toLowerCase().contains(twoc2pUrl.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns to the main page with the common headers minus Content-Type, restores the toolbar
     * for the current source, re-enables the locale control and ends the payment lock. onEvent
     * calls it for dialog code 102, the dialog that isBlocked shows.
     */
    private void reloadPage() throws CloneNotSupportedException {
        clearBrowserIfNeeded();

        HeaderMap imiHeaderMap = RequestHeaders.getInstance().getHeaders(activity);
        HeaderMap headerMap = (HeaderMap) imiHeaderMap.clone();
        headerMap.remove("Content-Type");
        webView.loadUrl(url, headerMap);

        if ("subaccount".equalsIgnoreCase(source)) {
            listener.updateToolbar(2131101226, true, false, activity.getString(R.string.mobile_inventory), R.drawable.back);
        } else {
            listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
        }
        activity.onLocaleChecked(true);
        paymentPending = false;
    }

    /**
     * Reads the JSON file on a new thread so file I/O stays off the main thread. The expected
     * shape is a domains array whose objects carry 2c2p and callback strings. Results are posted
     * to handler, so the lists only change on the main thread, where the WebView client reads
     * them. A missing or empty file adds nothing. The lists are appended to, so a second load adds
     * duplicates without changing any match.
     */
    private void loadPaymentUrls(String path) {

        try {
            if (!path.isEmpty()) {
                new Thread(() -> {
                    try {
                        File file = new File(path);
                        StringBuilder content = new StringBuilder();

                        if (file.exists()) {
                            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                                String line;
                                while ((line = br.readLine()) != null) {
                                    content.append(line).append("\n");
                                }
                            }
                        }

                        if (content.length() > 0) {
                            JSONObject json = new JSONObject(content.toString());
                            if (json.has("domains")) {
                                JSONArray donamins = json.getJSONArray("domains");
                                JSONObject def;
                                ArrayList loaded2c2pUrls = new ArrayList();
                                ArrayList loadedCallbackUrls = new ArrayList();

                                for (int i = 0; i < donamins.length(); i++) {
                                    def = donamins.getJSONObject(i);
                                    loaded2c2pUrls.add(def.optString("2c2p"));
                                    loadedCallbackUrls.add(def.optString("callback"));
                                }
                                handler.post(() -> {
                                    twoC2pUrls.addAll(loaded2c2pUrls);
                                    callbackUrls.addAll(loadedCallbackUrls);
                                });
                            }

                        }

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }).start();
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles only status responses, code 602, the code PaymentStatusTimer requests. On success it
     * calls the page's onSuccess with status|keyReference, for example 00|K1, and marks the
     * balance for refresh. On failure it schedules another check while attempt < maxRetries and
     * returns early, keeping the dialog and state; once the limit is reached it calls onFail the
     * same way. Both final paths dismiss the dialog and reset the payment state.
     */
    @Override
    public void onApiResponse(int apiCode, Object obj, boolean isDataSame, Object feedbackResponse) {
        super.onApiResponse(apiCode, obj, isDataSame, feedbackResponse);
        if (apiCode == 602) {
            JSONObject jsonObject = (JSONObject) obj;
            boolean success = AppUtils.isStatusSuccess(jsonObject);

            if (success) {
                if (config != null && config.has("onSuccess")) {
                    AppLogger.logInfo("CBPAY", "CBPAY: onSuccess: javascript:" + config.optString("onSuccess") + "( '" + jsonObject.optString("status") + "|" + keyReference + "')");
                    callPageFunction(config.optString("onSuccess"), jsonObject.optString("status") + "|" + keyReference);
                    activity.markBalanceRefresh("TopupNumber");
                }
            } else {
                if (attempt < maxRetries) {
                    schedulePaymentCheck(retryDelay, payType);
                    return;
                } else if (config != null && config.has("onFail")) {
                    AppLogger.logInfo("CBPAY", "CBPAY: onFail: javascript:" + config.optString("onFail") + "( '" + jsonObject.optString("status") + "|" + keyReference + "')");
                    callPageFunction(config.optString("onFail"), jsonObject.optString("status") + "|" + keyReference);
                }
            }

            activity.dismissDialog();
            resetPaymentState();
            return;
        }
    }

    /**
     * While a payment page is open, leaving is refused and a dialog with code 102 is shown;
     * onEvent turns that code into reloadPage.
     */
    @Override
    public boolean isBlocked() {
        if (paymentPending) {
            activity.showClosableMessageDialog(R.drawable.info_icon, "", AppStringsManager.getInstance().getStringOrResource(activity,
                    "yattcttcotgbttp", R.string.you_are_trying_to_leave_during_the_payment), 102, getString(R.string.continue_text), "", this, null,true);
            return true;
        }
        return super.isBlocked();
    }

    /**
     * After the base retry, asks the page to clear its inputs through its clearValues function.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (webView != null) {
            try {
                webView.evaluateJavascript("javascript:clearValues()", null);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Status 2014 launches the scanner and 2015 the contact picker when network access is
     * reported. Without network access, the page's fail function gets a message in single quotes.
     * Results go to config's success function: the scanned text as a quoted string, the contact as
     * a JSON object literal.
     */
    @Override
    public void onStatusChanged(int statusCode, boolean hasNetworkAccess) {
        super.onStatusChanged(statusCode, hasNetworkAccess);
        if (statusCode == 2014) {
            if (hasNetworkAccess) {
                Intent i = new Intent(activity, FullScannerActivity.class);
                i.putExtra("action", scanAction);
                activity.activityLauncher.launch(i, result -> {
                    if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                        String content = result.getData().getStringExtra("content");
                        if (config != null && config.has("success")) {
                            callPageFunction(config.optString("success"), content);
                        }
                    }
                });
            } else if (config != null && config.has("fail")) {
                webView.loadUrl("javascript:" + config.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "utstcpiynitf", R.string.unable_to_scan_please_enter_manually) + "')");
            }
        } else if (statusCode == 2015) {
            if (hasNetworkAccess) {
                Intent i = ImageLoader.getInstance().createContactPickIntent(activity);
                if (i != null) {
                    activity.activityLauncher.launch(i, result -> {
                        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                            JSONObject rs = activity.readContactNumber(result.getData(), true);
                            if (rs != null && config != null && config.has("success")) {
                                webView.loadUrl("javascript:" + config.optString("success") + "(" + rs + ")");
                            }
                        }
                    });
                }
            } else if (config != null && config.has("fail")) {
                webView.loadUrl("javascript:" + config.optString("fail") + "( '" + getString(R.string.contact_not_found) + "')");
            }
        }
    }

    /**
     * Re-reads the arguments. For a subaccount source, setupWebView runs again and requests the
     * asset a second time.
     */
    @Override
    public void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        readArguments(args);
        if (listener != null && source != null) {
            if (source.equalsIgnoreCase("subaccount")) {
                listener.updateToolbar(2131101226, true, false, activity.getString(R.string.mobile_inventory), R.drawable.back);
                setupWebView();
            } else {
                listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
            }
        } else if (listener != null) {
            listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
        }
    }

    /**
     * Dispatches page requests by action, ignoring case. Unknown actions are ignored, and any
     * exception is logged.
     */
    @Override
    public void onPayload(String action, JSONObject payload) {
        try {
            if (action.equalsIgnoreCase("scanner") || action.equalsIgnoreCase("barcode") || action.equalsIgnoreCase("qrcode")) {
                startScanner(payload, action);
            } else if (action.equalsIgnoreCase("pickcontact")) {
                pickContact(payload);
            } else if(action.equalsIgnoreCase("cbpay")) {
                handleCbPayRedirect(payload);
            } else if(action.equalsIgnoreCase("kbzpay")) {
                handleKbzPayRedirect(payload);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Restores the polling defaults and clears the wallet flags and the key reference. config and
     * paymentPending are left untouched.
     */
    private void resetPaymentState() {
        retryDelay = 1;
        maxRetries = 1;
        attempt = 0;
        cbPayPending = false;
        kbzPayPending = false;
        keyReference = "";
    }

    /**
     * attempt is counted when the check is scheduled, not when it completes. The delay is given in
     * seconds: 5 becomes a 5000 ms timer, whose 1000 ms ticks do nothing.
     */
    public void schedulePaymentCheck(int retryDelay, int payType) {
        attempt++;
        new PaymentStatusTimer(this, retryDelay * 1000, 1000, payType).start();
    }

    /**
     * Receives key references from the wallet flows. The cbpay key is only taken while the
     * fragment is visible. The kbzpay key is stored even when the fragment is hidden, but polling
     * starts only when it is visible, 300 ms after the loading dialog is shown. An empty key shows
     * a message and stops.
     */
    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (context == null || intent == null) return;

            try {
                String action = intent.getAction();

                AppLogger.logInfo("CBPay", "CBPay TOPUP Web: " + isVisible() +", action: " + action);

                if ("com.pelnora.selfcare.cbpay.keyreference".equalsIgnoreCase(action)) {

                    if (isVisible()) {
                        keyReference = intent.getStringExtra("data");
                        if (TextUtils.isEmpty(keyReference)) {
                            activity.showMessage(getString(R.string.no_key_ref_retrived));
                            return;
                        }
                        payType = 1;
                        startPaymentStatusPolling(payType);
                    }

                } else if ("com.pelnora.selfcare.kbzpay.keyreference".equalsIgnoreCase(action)) {
                    keyReference = intent.getStringExtra("data");
                    AppLogger.logInfo("KBZPay", "KBZPay Browser Web: keyReference: " + keyReference + "\nScript: "
                    + config);

                    if (isVisible()) {

                        if (TextUtils.isEmpty(keyReference)) {
                            activity.showMessage(getString(R.string.no_key_ref_retrived));
                            return;
                        }
                        activity.showLoadingDialog(activity);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                payType = 2;
                                startPaymentStatusPolling(payType);
                            }
                        }, 300);
                    }
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Unregisters first, so a second call does not leave the receiver registered twice.
     */
    public void registerPayReceiver() {
        try {
            unregisterPayReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnora.selfcare.cbpay.keyreference");
            intentFilter.addAction("com.pelnora.selfcare.kbzpay.keyreference");
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(payReceiver, intentFilter);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles dialog button events. 102 reloads the page, 601 tells the page the call was aborted
     * and opens the install page, 603 refreshes the balance and 604 does nothing. Any other code
     * acts as back: WebView history first, then the activity's back key.
     */
    @Override
    public void onEvent(int type, Object obj) {
        try {
            if (type == 102) {
                reloadPage();
            } else if (type == 601) {
                if (config != null)
                    webView.loadUrl("javascript:onCallAbort()");
                openInstallUrl(((JSONObject) obj).optString("packagename"));
            } else if (type == 603) {
                activity.refreshBalanceState();
            } else if (type == 604) {
                return;
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Acts like onEvent for codes 601 and 603, without opening the install page; other codes are
     * ignored.
     */
    @Override
    public void onStatusEvent(int type, Object obj) {
        if (type == 601) {
            if (config != null) {
                webView.loadUrl("javascript:onCallAbort()");
            }
        } else if (type == 603) {
            activity.refreshBalanceState();
        }
    }

    /**
     * Opens config's install_url with ACTION_VIEW. A failure, such as no app handling the URL, is
     * logged.
     */
    public void openInstallUrl(String pakage) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(config.optString("install_url")));
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores the payload and action, asks for camera permission, then starts the scanner. An OK
     * result with success defined sends the scanned text to success. Every other outcome calls
     * fail if it is defined: a denied permission, a cancelled scan, or an OK result without a
     * success key.
     */
    public void startScanner(JSONObject config, String action) {
        try {
            AnalyticsEvents.getInstance().sendPageview(activity, "Topup scan");
            this.config = config;
            scanAction = action;
            String[] permissions = {Manifest.permission.CAMERA};
            activity.permissionLauncher.launch(permissions, requestPermissionResult -> {
                if (activity.allPermissionsGranted(requestPermissionResult)) {
                    Intent intent = activity.createScannerIntent();
                    intent.putExtra("action", scanAction);

                    activity.activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                            String content = result.getData().getStringExtra("content");
                            AppLogger.logInfo("TopupWV", "Scan value: " + content);
                            if (this.config != null && this.config.has("success")) {
                                callPageFunction(this.config.optString("success"), content);
                                return;
                            }
                        }
                        if (this.config != null && this.config.has("fail")) {
                            webView.loadUrl("javascript:" + this.config.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "utstcpiynitf", R.string.unable_to_scan_please_enter_manually) + "')");
                        }
                    });
                } else {
                    if (this.config != null && this.config.has("fail")) {
                        webView.loadUrl("javascript:" + this.config.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "utstcpiynitf", R.string.unable_to_scan_please_enter_manually) + "')");
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for contact permission, then opens the picker. An OK result sends the contact JSON to
     * success, or calls fail when no contact was read or no success key exists. A cancelled pick
     * calls neither function, and a denied permission calls fail. If no picker intent is
     * available, nothing happens.
     */
    public void pickContact(final JSONObject config) {
        try {
            this.config = config;
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            activity.permissionLauncher.launch(permissions, permissionResult -> {
                if (activity.allPermissionsGranted(permissionResult)) {
                    Intent i = ImageLoader.getInstance().createContactPickIntent(activity);
                    if (i != null) {
                        activity.activityLauncher.launch(i, result -> {
                            if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                                JSONObject rs = activity.readContactNumber(result.getData(), true);
                                if (rs != null && this.config != null && this.config.has("success")) {
                                    webView.loadUrl("javascript:" + this.config.optString("success") + "(" + rs + ")");
                                    return;
                                }
                                if (this.config != null && this.config.has("fail")) {
                                    webView.loadUrl("javascript:" + this.config.optString("fail") + "( '" + getString(R.string.contact_not_found) + "')");
                                }
                            }
                        });
                    }
                } else if (this.config != null && this.config.has("fail")) {
                    webView.loadUrl("javascript:" + this.config.optString("fail") + "( '" + getString(R.string.contact_not_found) + "')");
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    @SneakyThrows
    public void onResult(int statusCode, JSONObject info) {
        AppLogger.logInfo("TopupWV", "Topupwebview: onStatusRefresh: " + statusCode + ", requestJson: " + info);
        if (statusCode == 5) {
            errorText.setVisibility(View.GONE);
            errorPanel.setVisibility(View.VISIBLE);
            // Stores the asset info as the button tag; onClick reads it back to find the file
            // mapping.
            errorPanel.findViewById(R.id.btnLoadLocalData).setTag(info);
            errorPanel.findViewById(R.id.btnLoadLocalData).setOnClickListener(this);
            errorPanel.findViewById(R.id.btnHideError).setOnClickListener(this);
            activity.dismissDialog();
        } else if (statusCode == 0) {
            // lastStatus is only assigned in this branch, so after the first 0 later ones never
            // reload the page.
            if (lastStatus != 0) {
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                String mHeaderUrl = url = AppUtils.getHtmlAssetUrl(activity, info);
                HeaderMap imiHeaderMap = RequestHeaders.getInstance().getHeaders(activity);
                HeaderMap headerMap = (HeaderMap) imiHeaderMap.clone();
                headerMap.remove("Content-Type");
                AppLogger.logInfo("TopupWV", "FIRST: all completed url" + mHeaderUrl + ",\nHeaders: " + headerMap);
                webView.loadUrl(mHeaderUrl, headerMap);
                logTopUpEvent(activity, AppUtils.getTimestampLine(),"Load URL: "+mHeaderUrl,"",headerMap.toString(),"","","",0);
                // Builds the path of the payment URL list. With name tp and id 7 it gives
                // <files>/assets/tp7/topup/assets/paymenturls.json/, and the replace below drops
                // the trailing slash.
                String urlsPath = activity.getFilesDir()+"/assets/"+"(DYNPATH)/".replace("(DYNPATH)",info.optString("name")+
                        info.optString("id")+"/topup/"+"assets/paymenturls.json");
                AppLogger.logInfo("TopupWV", "file exists payment: "+new File(urlsPath).exists()+", urlsPath: " + urlsPath);
                loadPaymentUrls(urlsPath.replace(".json/", ".json"));

            }
            lastStatus = statusCode;
        } else if (statusCode == 1) {
            errorText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (statusCode == -1) {
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            activity.dismissDialog();
        }
    }

    /**
     * Tracks each page start to lock navigation on payment pages and to return to the main page on
     * callback pages. It also injects headers when pages finish and reports load errors.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                currentUrl = url;
                AppLogger.logInfo("TopupWV", "TopupWV onPageStarted: " + url);
                logTopUpEvent(activity, "","onPageStarted: " + url,"","","","","",0);
                clearCacheForUrl(url);
                if (!TextUtils.isEmpty(url)) {

                    // A payment page turns on the lock that isBlocked checks and turns off the
                    // locale control.
                    if(isPaymentUrl(url)){
                        paymentPending = true;
                        listener.updateToolbar(2131101226, true, false, activity.getString(R.string.mobile_inventory), R.drawable.back);
                        activity.onLocaleChecked(false);
                    }

                    // Any page that is not a callback page loads normally.
                    if (!isCallbackUrl(url)) {
                        super.onPageStarted(view, url, favicon);
                        return;
                    }

                    // A callback page ends the payment. Its tid query parameter (null if absent)
                    // becomes the transaction id, and headersSent is reset so headers are injected
                    // again. The main page is then loaded with X-IMI-TRANSID added.
                    Uri mLink = Uri.parse(url);
                    if (mLink != null && !TextUtils.isEmpty(mLink.toString())) {
                        paymentPending = false;
                        transactionId = mLink.getQueryParameter("tid");
                        headersSent = false;
                        AppLogger.logInfo("TopupWV", "TopupWV FOR TID: mLink CALLBACK: " + mLink + ",  TID: " + transactionId);
                        HeaderMap imiHeaderMap = RequestHeaders.getInstance().getHeaders(activity);
                        HeaderMap headerMap = (HeaderMap) imiHeaderMap.clone();
                        headerMap.remove("Content-Type");
                        headerMap.put("X-IMI-TRANSID", transactionId);

                        webView.loadUrl(TopUpWebView.this.url, headerMap);

                        if ("subaccount".equalsIgnoreCase(source)) {
                            listener.updateToolbar(2131101226, true, false, activity.getString(R.string.mobile_inventory), R.drawable.back);
                        } else {
                            listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
                        }
                        activity.onLocaleChecked(true);
                        return;
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        /**
         * Older error callback: logs the error and hands the view to the custom WebView's
         * reloadBlankPage.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.logInfo("TopupWV", "BrowserFragment onReceivedError errorCode: " + errorCode + ", desc: " + description + ", fail url: " + failingUrl);
            webView.reloadBlankPage(view);
            logTopUpEvent(activity,AppUtils.getTimestampLine(),"onReceivedError: errorCode" + errorCode + ", description: " + description,"fail url: " + failingUrl,"","","","",0);
        }

        /**
         * Newer error callback: only hides the progress bar and logs.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            AppLogger.logInfo("TopupWV", "BrowserFragment onReceivedError WebResourceError: error code: " + error.getErrorCode() +
                    ", desc: " + error.getDescription() + ", obj: " + error + ", request url: " + request.getUrl());
            progressBar.setVisibility(View.GONE);
            logTopUpEvent(activity,AppUtils.getTimestampLine(),"onReceivedError1: WebResourceError" + error,"","","","","",0);
        }

        /**
         * Each finished page closes the loading dialog, and a topup.html page also receives the
         * headers.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppLogger.logInfo("TopupWV", " onPageFinished: " + url);
            activity.dismissDialog();
            logTopUpEvent(activity, "","onPageFinished: " + url,"","","","","",0);
            injectTopUpHeaders(url);

        }

        /**
         * The base handler runs first, then the custom WebView's handleSslError receives the same
         * handler and error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            AppLogger.logInfo("TopupWV", "onReceivedSslError SslError: " + error);
            webView.handleSslError(handler, error);
            logTopUpEvent(activity,AppUtils.getTimestampLine(),"onReceivedSslError: WebResourceError" + error,"","","","","",0);
        }
    }

    /**
     * Only pages whose URL contains topup.html, in any case, get the header array, inlined as a
     * JSON array literal argument to getheaders.
     */
    private void injectTopUpHeaders(String url){
        try{
            if (url.toLowerCase().contains("topup.html")) {
                webView.evaluateJavascript("javascript:getheaders(" + buildHeaderArray() + ")", null);
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Limits the progress-based header injection to once per callback cycle; onPageStarted's
     * callback branch resets it.
     */
    private boolean headersSent = false;
    /**
     * Drives the progress bar and the loading dialog from load progress, and logs console output.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppLogger.logInfo("TopupWV", "onProgressChanged: " + newProgress + ", sentProgressHeaders: "+headersSent+",  view.getUrl(): "+view.getUrl());
            logTopUpEvent(activity,AppUtils.getTimestampLine(),"onProgressChanged: " + newProgress,"","","","","",0);

            // Progress is not shown while about:blank is the current page.
            if ("about:blank".equalsIgnoreCase(currentUrl)) {
                return;
            }

            if (newProgress >= 1) progressBar.setVisibility(View.VISIBLE);

            if (newProgress >= 95) {
                progressBar.setVisibility(View.GONE);
                activity.dismissDialog();
            }

            // At 100 %, headers are injected once more on API 30 and lower. On those versions
            // getheaders can run twice per load, here and from onPageFinished, and whichever set
            // is built second lacks the transaction id that buildHeaderArray clears.
            if (newProgress == 100) {
                if(!headersSent){
                    headersSent = true;
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
                        injectTopUpHeaders(view.getUrl());
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Returning true marks the message as handled once it has been logged.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            AppLogger.logInfo("TopupWV","--------onConsoleMessage-------: " + consoleMessage.message());
            logTopUpEvent(activity,"","onConsoleMessage","","","","CONSOLE MSG",consoleMessage.message(),0);
            return true;
        }

    }

    /**
     * Reads the arguments early so that source is set before the view and toolbar are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logPage(activity, "Top Up page", "");
        readArguments(getArguments());
    }

    /**
     * Order matters here: the view references and the custom WebView are set up before
     * setupWebView needs them. The script interface is registered as jsInterface for the page to
     * call. The pay receiver is registered outside the try, so it is active even if setup fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_topup_webview, container, false);
        try {

            progressBar = view.findViewById(R.id.progressBar);
            errorText = view.findViewById(R.id.errorText);
            errorPanel = view.findViewById(R.id.errorPanel);
            webView = view.findViewById(R.id.browser_web_content2);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }

            webView.setActivity(activity);
            webView.setPelnoraActivity(activity);
            webView.setProgressBar(progressBar);
            webView.setDialogCallback(TopUpWebView.this);
            webView.setmFragment(this);
            webView.configureSettings();
            webView.init(false, true);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            scriptInterface = new CommonScriptInterface(activity, TopUpWebView.this);
            scriptInterface.setSubAccountNumber(subAccountNumber);
            webView.addJavascriptInterface(scriptInterface, "jsInterface");

            setupWebView();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        registerPayReceiver();
        return view;
    }

    /**
     * Result path for the same scanner (2014) and contact (2015) request codes used by the
     * launcher flows. Results map to the page's success and fail functions in the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2014) {
            if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
                String content = data.getStringExtra("content");
                if (config != null && config.has("success")) {
                    callPageFunction(config.optString("success"), content);
                    return;
                }
            }
            if (config != null && config.has("fail")) {
                webView.loadUrl("javascript:" + config.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "utstcpiynitf", R.string.unable_to_scan_please_enter_manually) + "')");
            }
        } else if (requestCode == 2015) {
            if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
                JSONObject rs = activity.readContactNumber(data, true);
                if (rs != null && config != null && config.has("success")) {
                    webView.loadUrl("javascript:" + config.optString("success") + "(" + rs + ")");
                }
            }
        }
    }

    /**
     * Sets the toolbar for the current source; a null source gets the default toolbar.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (source != null) {
            if (source.equalsIgnoreCase("subaccount")) {
                listener.updateToolbar(2131101226, true, false, activity.getString(R.string.mobile_inventory), R.drawable.back);
            } else {
                listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
            }
        } else {
            listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
        }
        AnalyticsEvents.getInstance().sendPageview(activity, "Topup");
    }

    /**
     * When the fragment is shown again, logs the page view and restores the toolbar; exceptions
     * are ignored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (!hidden) {
                AnalyticsEvents.getInstance().sendPageview(activity, "Topup");
                if (listener != null && source != null) {
                    if (source.equalsIgnoreCase("subaccount")) {
                        listener.updateToolbar(2131101226, true, false, activity.getString(R.string.mobile_inventory), R.drawable.back);
                    } else {
                        listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
                    }
                } else if (listener != null) {
                    listener.updateToolbar(2131101226, false, false, "-123", R.drawable.back);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 300 ms after returning, checks whether a wallet launch still waits for a key reference. For
     * cbpay with no broadcast key yet, the key comes from the keyreference parameter of
     * payment_url. If that parameter is missing, keyReference becomes null and the timer only
     * closes the dialog. For kbzpay, the merchant order id is used. Both cases need config to
     * define onFail, start polling with the matching payType and clear their pending flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("CBPAY", "CBPAY: onresume()");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cbPayPending) {
                    AppLogger.logInfo("CBPAY", "CBPAY: onresume() inside flag");
                    if (TextUtils.isEmpty(keyReference) && config != null && config.has("onFail")) {
                        cbPayPending = false;
                        Uri uri = Uri.parse(config.optString("payment_url"));
                        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                            keyReference = uri.getQueryParameter("keyreference");
                            payType = 1;
                            startPaymentStatusPolling(payType);
                        }
                    }
                }  else if (kbzPayPending) {
                    AppLogger.logInfo("KBPay", "KBPay: onresume() inside flag");
                    if (TextUtils.isEmpty(keyReference) && config != null && config.has("onFail"))  {
                        activity.showLoadingDialog(activity);
                        String orderId = config.optString("merch_order_id");
                        if (!TextUtils.isEmpty(orderId)) {
                            keyReference = orderId;
                            payType = 2;
                            startPaymentStatusPolling(payType);
                        }
                        kbzPayPending = false;
                    }
                }
            }
        }, 300);
    }

    /**
     * A failed status request closes the dialog and calls the page's onFail with F|keyReference.
     */
    @Override
    public void onError2(int apiCode, String error) {
        super.onError2(apiCode, error);
        activity.dismissDialog();
        if (apiCode == 602) {
            if (config != null && config.has("onFail")) {
                callPageFunction(config.optString("onFail"), "F|" + keyReference);
            }
        }
    }

    /**
     * Clears the browser, if the refresh setting is on, before detaching.
     */
    @Override
    public void onDetach() {
        clearBrowserIfNeeded();
        super.onDetach();
    }

    /**
     * Stops wallet broadcasts and detaches the download request from the asset watcher.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();
        if (downloadRequest != null)
            DynamicAssetsWatcher.getInstance().removeObserver(downloadRequest);
    }

    /**
     * The local-data button reads the asset info from its tag, moves the stored files from the
     * mapping's source to its target and loads the asset page. The panel is hidden whether or not
     * a mapping was found. The hide button only hides the panel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLoadLocalData) {
            JSONObject info = (JSONObject) v.getTag();
            FileMapping fileMapping = ChatStore.getInstance(activity).getFileMapping(info.optString("name") + info.optString("id"));
            AppLogger.logInfo("File mapping", "File mapping: " + fileMapping);
            if (fileMapping != null) {
                File source = new File(fileMapping.getSourcePath());
                FileMover.relocateFiles(activity, new File(fileMapping.getTargetPath()), source, fileMapping, false);
                progressBar.setVisibility(View.GONE);
                String mHeaderUrl = url = AppUtils.getHtmlAssetUrl(activity, info);
                webView.loadUrlWithHeaders(mHeaderUrl);
                errorPanel.setVisibility(View.GONE);
            }
            errorPanel.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btnHideError) {
            errorPanel.setVisibility(View.GONE);
        }
    }
}
