/*
 * Runs a top-up web page inside a WebView fragment and connects it to native scanning, contact
 * picking and two payment-app flows. Once the config-driven PaymentHelper reports status 0 through
 * onStatusRefresh, the fragment loads the page URL with stored headers and starts reading payment
 * and callback domains from a JSON file on a background thread. Page actions arrive in
 * onBridgeAction and are saved in redirectData. Results go back to the page by calling the
 * JavaScript functions that redirectData names. A payment check starts from a key-reference
 * broadcast, or from the onResume fallback, and runs through startCountdown and request code 602
 * into onPaymentResult. That method retries until retryLimit is reached, then reports to the page
 * and calls resetState.
 */
package com.pelnora.selfcare.rfgaemtns.topup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.activity.result.ActivityResult;
import androidx.annotation.RequiresApi;

import com.pelnora.selfcare.FullScannerActivity;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.CommonScriptInterface;
import com.pelnora.selfcare.controls.CustomWebView;
import com.pelnora.selfcare.player.BaseFragment;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FileCopier;
import com.pelnora.selfcare.utils.SignUtils;
import com.pelnora.selfcare.utils.TrackingUtils;

import assets.AssetEntry;
import assets.AssetRepository;

import broadcast.LocalBroadcaster;

import ApiCallbacks.ActionListener;

import kbzpay.KbzPayLauncher;

import lombok.SneakyThrows;

import managers.AnalyticsTracker;
import managers.CrmManager;
import managers.DownloadCache;
import managers.FilePickerHelper;
import managers.HeaderStore;
import managers.MediaItem2;
import managers.PaymentHelper;
import managers.PreferencesHelper;
import managers.RequestManager;
import managers.ScreenTracker;
import managers.StringProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment passes itself as the listener to the payment helper, the request manager, alerts,
 * the web view's dialog callback and the permission and result launchers, so every asynchronous
 * result arrives through one of the overridden callbacks below.
 */
public class TopUpWebView extends BaseFragment implements ActionListener, DownloadCache.Callback, View.OnClickListener {
    private View refreshLayout;
    private TextView noContentView;
    private ProgressBar progressBar;
    private CustomWebView webView;
    private String url;
    /**
     * Holds the last JSON object received from the page bridge, with callback function names
     * (success, fail, onSuccess, onFail) and payment fields. Each bridge action overwrites it, so
     * the callbacks of an earlier action are replaced by those of a later one.
     */
    private JSONObject redirectData;
    /**
     * Query string built by buildKbzOrderInfo and passed to KbzPayLauncher together with orderSign
     * and signType.
     */
    private String orderInfo;
    private PaymentHelper paymentHelper;
    private CommonScriptInterface scriptInterface;

    /**
     * Counts the status checks scheduled by startCountdown, not the results received. It is
     * compared against retryLimit in onPaymentResult.
     */
    private int retryCount = 0;
    /**
     * Identifier sent with each payment-status request. When it is empty, checkStatus sends no
     * request and only hides the loader, which ends the retry chain.
     */
    private String keyReference = "";
    /**
     * Maximum number of status checks per payment, and the delay in seconds before each one. Both
     * default to 1, may be overridden by xtimes and xxafter in startPaymentCheck, and are restored
     * by resetState.
     */
    private int retryLimit = 1;
    private int retryInterval = 1;

    /**
     * Set to 0 after the first successful page load, so later status-0 refreshes do not load the
     * page a second time.
     */
    private int lastStatus = -1;
    /**
     * Main-thread handler used for the delayed key-reference check in the receiver and for the
     * delayed onResume fallback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Comes from the "source" argument. The value "subaccount" selects the titled toolbar and adds
     * the sub-account header. Any other value, or null, selects the "-123" toolbar label.
     */
    public String source = "";
    /**
     * Taken from the "tid" query parameter of a callback URL. buildHeaders adds it as a header
     * once and then clears it.
     */
    private String transactionId = "";
    /**
     * Filled by loadDomainConfig on a background thread and read on the main thread by
     * isPaymentUrl and isCallbackUrl. Each domain object adds one entry to each list, and the
     * entry may be an empty string, which the matchers skip.
     */
    ArrayList callbackDomains = new ArrayList();
    ArrayList paymentDomains = new ArrayList();
    /**
     * True while the web view is on a payment domain. During that time the back press shows an
     * alert instead of navigating away.
     */
    private boolean paymentPending = false;
    private String subAccountNo = "";
    /**
     * URL passed to the most recent onPageStarted. While it is about:blank, progress handling is
     * skipped.
     */
    private String currentUrl = "";
    private String scanAction = "";
    /**
     * Set when an external payment app is launched. onResume uses these flags to start a status
     * check if no key-reference broadcast has arrived.
     */
    private boolean cbPayPending = false;
    private boolean kbzPayPending = false;
    private String orderSign = "";
    private String signType = "SHA256";
    /**
     * Payment type passed to the status request: 1 for the cbpay flow and 2 for the kbzpay flow.
     * Retries in onPaymentResult reuse it.
     */
    private int payType = 1;
    /**
     * Makes onProgressChanged inject headers only once per page cycle. It is reset when a callback
     * URL triggers a reload, so the reloaded page gets headers again.
     */
    boolean headersSent = false;

    /**
     * Receives the two key-reference actions registered in registerPayReceiver. The key is read
     * from the "data" extra.
     */
    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                AppLogger.logInfo("CBPay", "CBPay TOPUP Web: " + TopUpWebView.this.isVisible() + ", action: " + action);
                if ("com.pelnora.selfcare.cbpay.keyreference".equalsIgnoreCase(action)) {
                    // The cbpay branch checks visibility before storing the key, so a broadcast
                    // that arrives while the fragment is hidden leaves keyReference unchanged.
                    if (!isVisible()) {
                        return;
                    }

                    keyReference = intent.getStringExtra("data");
                    if (TextUtils.isEmpty(keyReference)) {
                        // An empty key shows a message and starts no check, so the loader shown at
                        // launch stays until another callback hides it.
                        activity.showMessage(getString(R.string.oswwptaas));
                        return;
                    }
                    // The cbpay branch starts its check at once with payType 1.
                    payType = 1;
                    startPaymentCheck(payType);

                } else if ("com.pelnora.selfcare.kbzpay.keyreference".equalsIgnoreCase(action)) {
                    // Unlike the cbpay branch, the kbzpay branch stores the key before the
                    // visibility check, so the key is kept even while the fragment is hidden.
                    keyReference = intent.getStringExtra("data");
                    AppLogger.logInfo("KBZPay", "KBZPay Browser Web: keyReference: " + keyReference + "\nScript: " + redirectData);

                    if (!isVisible()) {
                        return;
                    }

                    if (TextUtils.isEmpty(keyReference)) {
                        activity.showMessage(getString(R.string.oswwptaas));
                        return;
                    }

                    // The loader is shown first, then the kbzpay check (payType 2) is posted 300
                    // ms later.
                    activity.showLoader(activity);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payType = 2;
                            startPaymentCheck(payType);
                        }
                    }, 300);
                }
            } catch (Exception e) {
                // Every failure inside the receiver is logged and swallowed, so a bad intent
                // cannot crash the fragment.
                AppLogger.logException(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenTracker.getInstance().track(activity, "Top Up page", "");
        // Reading the arguments here sets source and subAccountNo before onCreateView hands
        // subAccountNo to the script interface.
        readArguments(getArguments());
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        AppUtils.prepare(activity);
        View Overlay = inflater.inflate(R.layout.fragment_browser, container, false);
        try {
            progressBar = (ProgressBar) Overlay.findViewById(R.id.pb_webview);
            noContentView = Overlay.findViewById(R.id.tvNoContent);
            refreshLayout = Overlay.findViewById(R.id.refreshLayout);
            webView = (CustomWebView) Overlay.findViewById(R.id.wv_pelnora);

            // The autofill call exists only from API 26, so older devices skip it.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
            // The custom web view gets the activity, progress bar, dialog callback and fragment
            // before initSettings and configure run.
            webView.setActivity(activity);
            webView.setPelnoraActivity(activity);
            webView.setProgressBar(progressBar);
            webView.setDialogCallback(this);
            webView.setmFragment(this);
            webView.initSettings();
            webView.configure(false, true);

            // These two clients route page start, finish, error and progress events into this
            // fragment's payment-domain and header-injection logic.
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new WebChromeClientImpl());
            // The page reaches the bridge as window.jsInterface. readArguments later updates the
            // sub-account number on this same instance.
            scriptInterface = new CommonScriptInterface(activity, this);
            scriptInterface.setSubAccountNumber(subAccountNo);
            webView.addJavascriptInterface(scriptInterface, "jsInterface");
            // setupWebView only schedules the config load. The page URL itself is loaded later,
            // from onStatusRefresh status 0.
            setupWebView();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Registration sits outside the try block, so it runs even if web view setup threw.
        registerPayReceiver();
        return Overlay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered, and the helper is removed from DownloadCache so it no
        // longer calls back into this fragment after destruction.
        unregisterPayReceiver();
        if (paymentHelper != null) {
            DownloadCache.getInstance().remove(paymentHelper);
        }
    }

    /**
     * Clears all web view cache only when the activity setting enables it. Failures are logged.
     */
    private void clearCacheIfNeeded() {
        try {
            if (activity.isClearWebCacheEnabled()) {
                webView.clearAllCache();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDetach() {
        // Cache is cleared before super.onDetach, while activity and webView are still set.
        clearCacheIfNeeded();
        super.onDetach();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same toolbar choice as in onHiddenChanged, onPageInit and loadTopUpPage: "subaccount"
        // gets the top-up title with the first flag true, and everything else, including null,
        // gets the "-123" label.
        if (source != null) {
            if (source.equalsIgnoreCase("subaccount")) {

                toolbar.update(R.color.red, true, false, activity.getString(R.string.topup), R.drawable.back_white_icon);
            } else
                toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);
        } else
            toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        // When the fragment becomes visible again, it tracks the screen and restores the toolbar.
        // Any exception is swallowed without logging.
        try {
            super.onHiddenChanged(isHidden);
            if (!isHidden) {
                AnalyticsTracker.getInstance().trackScreen(activity, "Topup");
                if (source != null) {
                    if (source.equalsIgnoreCase("subaccount")) {
                        toolbar.update(R.color.red, true, false, activity.getString(R.string.topup), R.drawable.back_white_icon);
                    } else
                        toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);
                } else
                    toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Clears the web view cache when the URL contains any entry of the comma-separated
     * "weburlclearcachevalues" preference. For example, the value "help,faq" matches a URL with
     * "/faq/" in its path on the second entry, and the loop stops after the first match. An empty
     * preference skips the check.
     */
    private void clearCacheForUrl(String url) {
        try {
            String urls = PreferencesHelper.getInstance(activity).getString("weburlclearcachevalues");
            if (!urls.equals("")) {
                String[] list = urls.split(",");
                for (String tempUrl : list) {
                    if (url.contains(tempUrl)) {
                        webView.clearCache();
                        break;
                    }
                }

            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Builds the array of {name, value} objects passed to the page's getheaders function. The
     * order is MSISDN, language, actions, the optional sub-account number, every stored header,
     * registration status, the optional transaction id, domain and forward IP.
     */
    private JSONArray buildHeaders() {
        JSONArray array = new JSONArray();
        try {
            JSONObject headerObj = new JSONObject();
            headerObj.put("name", "X-MSISDN");
            headerObj.put("value", activity.getMsisdn());
            array.put(headerObj);

            headerObj = new JSONObject();
            headerObj.put("name", "X-IMI-LANG");
            headerObj.put("value", activity.getLanguage());
            array.put(headerObj);

            headerObj = new JSONObject();
            headerObj.put("name", "X-IMI-ACTIONS");
            headerObj.put("value", source);
            array.put(headerObj);

            if ("subaccount".equalsIgnoreCase(source)) {
                headerObj = new JSONObject();
                headerObj.put("name", "X-IMI-SUBACCNO");
                headerObj.put("value", subAccountNo);
                array.put(headerObj);
            }

            // Iterates a clone of the stored headers and copies every key and value into the
            // array.
            MediaItem2 headers = (MediaItem2) HeaderStore.getInstance().getHeaders(activity).clone();

            Enumeration headerNames = headers.keys();
            Object keyObj;
            Object valueObj;
            while (headerNames.hasMoreElements()) {
                headerObj = new JSONObject();
                keyObj = headerNames.nextElement();
                valueObj = headers.getValue((String) keyObj);
                headerObj.put("name", keyObj);
                headerObj.put("value", valueObj);
                array.put(headerObj);
            }

            headerObj = new JSONObject();
            headerObj.put("name", "X-IMI-REG-STATUS");
            headerObj.put("value", activity.getRegistrationStatus());
            array.put(headerObj);

            // The transaction id is sent once and then cleared, so only the first header build
            // after a callback URL carries it.
            if (!TextUtils.isEmpty(transactionId)) {
                headerObj = new JSONObject();
                headerObj.put("name", "X-IMI-TRANSID");
                headerObj.put("value", transactionId);
                array.put(headerObj);
                transactionId = "";
            }

            headerObj = new JSONObject();
            headerObj.put("name", "X-IMI-DOMAIN");
            headerObj.put("value", "https://" + CrmManager.getInstance().getDomain(activity, false, false, false, false));
            array.put(headerObj);

            headerObj = new JSONObject();
            headerObj.put("name", "X-IMI-FORWARDIP");
            headerObj.put("value", CrmManager.getInstance().getForwardIp());
            array.put(headerObj);

        } catch (Exception ex) {
            // If any step throws, the headers added so far are still returned.
            AppLogger.logException(ex);
        }

        AppLogger.logInfo("TopupWV", "All Headers: " + array);
        logTrace(activity, "", "getAllHeaders: ", "", "", array, "", "", 0);
        return array;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2014 is a scan. The scanned text goes to the success callback, and any other
        // outcome, or a missing success key, goes to the fail callback with a localized message.
        if (requestCode == 2014) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String content = data.getStringExtra("content");
                if (redirectData != null && redirectData.has("success")) {
                    // JSONObject.quote turns the content into a JavaScript string literal. For
                    // example, ab"c becomes "ab\"c", so quotes in the content cannot break the
                    // call.
                    webView.loadUrl("javascript:" + redirectData.optString("success") + "(" + JSONObject.quote(content) + ")");
                    return;
                }
            }

            if (redirectData != null && redirectData.has("fail"))
                webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + StringProvider.getInstance().getString(activity, "utstcpiynitf", R.string.utstcpiynitf) + "')");


        } else if (requestCode == 2015) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JSONObject cursorJSON = activity.getContactJson(data, true);
                if (cursorJSON != null && redirectData != null && redirectData.has("success")) {
                    webView.loadUrl("javascript:" + redirectData.optString("success") + "(" + cursorJSON + ")");
                    return;
                }
            }

        }

    }

    /**
     * Starts the kbzpay app flow. The global paymentInProgress flag is set first. If
     * merch_order_id or prepay_id is missing, the method returns before launching and
     * kbzPayPending stays false.
     */
    private void handleKBZPayRedirect(JSONObject responseObject) {
        try {
            redirectData = responseObject;
            PelnoraApp.paymentInProgress = true;
            AppLogger.logInfo("KBZPay", "TopupWebview MHEADERURL CBPay handleKBZPayRedirect: " + redirectData);
            if (TextUtils.isEmpty(redirectData.optString("merch_order_id")) || TextUtils.isEmpty(redirectData.optString("prepay_id")))
                return;

            buildKbzOrderInfo(redirectData);

            AppLogger.logInfo("KBZPay", "TopupWebview KBZPay: mOrderInfo " + orderInfo + ", mSign: " + orderSign + ", " + signType);
            KbzPayLauncher.startPay(activity, orderInfo, orderSign, signType);
            // The pending flag is set only after startPay returns without throwing, so the
            // onResume fallback covers only a launch that went through.
            kbzPayPending = true;
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * When the app named by "packagename" is installed, opens payment_url with ACTION_VIEW, marks
     * cbpay as pending and shows the loader. Otherwise it shows a warning alert with code 601,
     * whose button leads to onEvent and the install URL.
     */
    private void handleCBPayRedirect(JSONObject responseObject) {
        try {
            redirectData = responseObject;
            AppLogger.logInfo("CBPay", "CBPay handleCBPayRedirect: " + redirectData);
            if (AppUtils.isPackageInstalled(activity, redirectData.optString("packagename"))) {
                cbPayPending = true;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(redirectData.optString("payment_url")));
                startActivity(intent);
                activity.showLoader(activity);
            } else {
                // Language code "2" selects the _mm title, message and button fields. Any other
                // code uses the _en fields.
                if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity)))
                    activity.showAlert(R.drawable.iv_msg_warning_icon_, redirectData.optString("title_mm"), redirectData.optString("msg_mm"), 601, redirectData.optString("btn_txt_mm"), "", TopUpWebView.this, redirectData, true);
                else
                    activity.showAlert(R.drawable.iv_msg_warning_icon_, redirectData.optString("title_en"), redirectData.optString("msg_en"), 601, redirectData.optString("btn_txt_en"), "", TopUpWebView.this, redirectData, true);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Resets the count and applies any server-given limits before the first countdown. Empty
     * values and the literal string "null" keep the current limits. For example, xtimes "3" and
     * xxafter "5" give checks 5 s apart, and after the third failure (retryCount 3 is not below 3)
     * onFail is called.
     */
    private void startPaymentCheck(int pType) {
        String xxafter = redirectData.optString("xxafter");
        String xtimes = redirectData.optString("xtimes");

        retryCount = 0;

        if (!TextUtils.isEmpty(xtimes) && !"null".equalsIgnoreCase(xtimes))
            retryLimit = Integer.parseInt(xtimes);

        AppLogger.logInfo("CBPAY", "CBPAY: keyReference: " + keyReference + ", xxAfter: " + retryInterval);

        if (!TextUtils.isEmpty(xxafter) && !"null".equalsIgnoreCase(xxafter))
            retryInterval = Integer.parseInt(xxafter);

        startCountdown(retryInterval, pType);
    }

    /**
     * Reads the whole file into a string. A missing or empty file leaves both lists unchanged. The
     * expected shape is {"domains":[{"2c2p":..., "callback":...}]}. Each call appends entries, so
     * a repeated load adds duplicates, which substring matching tolerates.
     */
    private void loadDomainConfig(String filePath) {
        try {
            File file = new File(filePath);
            StringBuilder content = new StringBuilder();

            // Read the file if it exists
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        content.append(line).append("\n");
                    }
                }
            }

            // Parse the JSON if content exists
            if (content.length() > 0) {
                JSONObject json = new JSONObject(content.toString());

                if (json.has("domains")) {
                    JSONArray domains = json.getJSONArray("domains");
                    for (int i = 0; i < domains.length(); i++) {
                        JSONObject domainObject = domains.getJSONObject(i);

                        // Retrieve specific domain details
                        paymentDomains.add(domainObject.optString("2c2p"));
                        callbackDomains.add(domainObject.optString("callback"));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadPaymentUrls(String urlsPath) {
        try {
            // The file is read on a new thread so the main thread does no file I/O. Until that
            // thread finishes, both lists may be empty and no URL matches.
            if (!urlsPath.isEmpty())
                new Thread(() -> loadDomainConfig(urlsPath)).start();

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Substring match against each non-empty payment domain. For example, the entry "pay.host"
     * matches any URL that contains it, whether in the host or elsewhere.
     */
    private boolean isPaymentUrl(String url) {
        for (int i = 0; i < paymentDomains.size(); i++) {
            String domain = (String) paymentDomains.get(i);
            if (!TextUtils.isEmpty(domain) && url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCallbackUrl(String url) {
        for (int i = 0; i < callbackDomains.size(); i++) {
            String domain = (String) callbackDomains.get(i);
            if (!TextUtils.isEmpty(domain) && url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the web settings, then posts loadTopUpJson 150 ms later on the main looper.
     */
    private void setupWebView() {
        clearCacheIfNeeded();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.requestFocus(View.FOCUS_DOWN);
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadTopUpJson(), 150);
    }

    /**
     * Config "7" drives the page. The helper created here reports progress to onStatusRefresh. If
     * no config is found, no helper is created and the page is never loaded.
     */
    private void loadTopUpJson() {
        JSONObject responseObject = AppUtils.getConfigJson(activity, "7");
        AppLogger.logInfo("TopupJson", "TopupJson: " + responseObject);
        if (responseObject != null) {
            paymentHelper = AppUtils.createPaymentHelper(activity, this, responseObject, false);
            // The loader stays until onStatusRefresh, onProgressChanged or onPageFinished hides
            // it.
            activity.showLoader(activity);
        }
    }

    @Override
    public void onPageInit(Bundle arguments) {
        super.onPageInit(arguments);
        // Arguments are read again because the page can be reopened with a different source or
        // sub-account number.
        readArguments(arguments);

        if (toolbar != null) {
            if (source != null) {
                if (source.equalsIgnoreCase("subaccount")) {

                    toolbar.update(R.color.red, true, false, activity.getString(R.string.topup), R.drawable.back_white_icon);
                    // Only the sub-account source runs setup again, which reloads the config and
                    // creates a new PaymentHelper.
                    setupWebView();
                } else
                    toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);
            } else
                toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);
        }

    }

    /**
     * A null bundle keeps the previous values. Bundle.getString returns null for a missing key,
     * which is why callers check source for null.
     */
    private void readArguments(Bundle bundle) {
        try {
            if (bundle != null) {
                source = bundle.getString("source");
                subAccountNo = bundle.getString("mobileNo");

                if (scriptInterface != null)
                    scriptInterface.setSubAccountNumber(subAccountNo);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void registerPayReceiver() {
        try {
            // Unregistering first means repeated calls leave a single registration for
            // payReceiver.
            unregisterPayReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnora.selfcare.cbpay.keyreference");
            intentFilter.addAction("com.pelnora.selfcare.kbzpay.keyreference");

            LocalBroadcaster.getInstance(activity).register(payReceiver, intentFilter);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void unregisterPayReceiver() {
        try {
            LocalBroadcaster.getInstance(activity).unregister(payReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("CBPAY", "CBPAY: onresume()");
            // The 300 ms delay lets a key-reference broadcast that arrives on return fill
            // keyReference first. The fallback runs only when keyReference is still empty and
            // redirectData has an onFail callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cbPayPending) {
                        AppLogger.logInfo("CBPAY", "CBPAY: onresume() inside flag");
                        if (TextUtils.isEmpty(keyReference) && redirectData != null && redirectData.has("onFail")) {
                            // The cbpay fallback takes the key from the "keyreference" query
                            // parameter of payment_url. If that parameter is absent, the key is
                            // null and checkStatus only hides the loader.
                            cbPayPending = false;
                            Uri uri = Uri.parse(redirectData.optString("payment_url"));
                            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                                keyReference = uri.getQueryParameter("keyreference");
                                payType = 1;
                                startPaymentCheck(payType);
                            }
                        }
                    } else if (kbzPayPending) {
                        AppLogger.logInfo("KBPay", "KBPay: onresume() inside flag");
                        if (TextUtils.isEmpty(keyReference) && redirectData != null && redirectData.has("onFail")) {
                            activity.showLoader(activity);
                            // The kbzpay fallback uses merch_order_id as the key. The pending flag
                            // is cleared even when the order id is empty and no check starts.
                            String orderIdValue = redirectData.optString("merch_order_id");
                            if (!TextUtils.isEmpty(orderIdValue)) {
                                keyReference = orderIdValue;
                                payType = 2;
                                startPaymentCheck(payType);
                            }
                            kbzPayPending = false;
                        }
                    }
                }
            }, 300);
    }

    /**
     * Joins the fields in a fixed order into a query string, for example
     * appid=A&merch_code=M&nonce_str=N&prepay_id=P&timestamp=T. The signature covers that string
     * plus "&key=" and the secret key, while orderInfo itself is passed to the launcher without
     * the key.
     */
    private void buildKbzOrderInfo(JSONObject redirectData) {
        String prepayId = redirectData.optString("prepay_id");
        String nonceStr = redirectData.optString("nonce_str");
        String timestamp = AppUtils.getCurrentUnixTimestamp();

        orderInfo = "appid=" + redirectData.optString("kbz_app_id") +
                "&merch_code=" + redirectData.optString("kbz_merchant_code") +
                "&nonce_str=" + nonceStr +
                "&prepay_id=" + prepayId +
                "&timestamp=" + timestamp;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(orderInfo);

        String tempKey = "&key=" + AppUtils.getKbzSecretKey(activity);

        stringBuilder.append(tempKey);
        orderSign = SignUtils.sign(stringBuilder.toString());
    }

    @Override
    public void onError(int requestCode, String message) {
        // Any error hides the loader. For request 602, the page's onFail callback gets "F|"
        // followed by the key reference, and no retry is made.
        super.onError(requestCode, message);
        activity.hideLoader();
        if (requestCode == 602) {
            if (redirectData != null && redirectData.has("onFail"))
                webView.loadUrl("javascript:" + redirectData.optString("onFail") + "('F|" + keyReference + "')");
        }
    }

    @Override
    public void onPaymentResult(int requestCode, Object arg1, boolean successPayment, Object arg3) {
        super.onPaymentResult(requestCode, arg1, successPayment, arg3);
        // Request 602 is the status check. On success the page gets onSuccess('s|k'), where s is
        // the receipt status and k is the key, and the TopupNumber section is refreshed.
        if (requestCode == 602) {
            JSONObject reciptObject = (JSONObject) arg1;
            if (AppUtils.isStatusSuccess(reciptObject)) {
                if (redirectData != null && redirectData.has("onSuccess")) {
                    AppLogger.logInfo("CBPAY", "CBPAY: onSuccess: javascript:" + redirectData.optString("onSuccess") + "( '" + reciptObject.optString("status") + "|" + keyReference + "')");
                    webView.loadUrl("javascript:" + redirectData.optString("onSuccess") + "( '" + reciptObject.optString("status") + "|" + keyReference + "')");
                    activity.refreshSection("TopupNumber");
                }
            } else {
                // While checks remain, a new countdown starts and the method returns early, so the
                // loader stays up and the state is kept for the next attempt.
                if (retryCount < retryLimit) {
                    startCountdown(retryInterval, payType);
                    return;
                }
                if (redirectData != null && redirectData.has("onFail")) {
                    AppLogger.logInfo("CBPAY", "CBPAY: onFail: javascript:" + redirectData.optString("onFail") + "( '" + reciptObject.optString("status") + "|" + keyReference + "')");
                    webView.loadUrl("javascript:" + redirectData.optString("onFail") + "('" + reciptObject.optString("status") + "|" + keyReference + "')");
                }
            }
            // Reached after a success or a final failure. It hides the loader and resets retry
            // state, pending flags and the key.
            activity.hideLoader();
            resetState();
        }

    }

    // Waits for the given number of seconds, then asks the server for the payment status
    public void startCountdown(int interval, int pType) {
        // The count increases when a check is scheduled. The timer runs interval seconds, for
        // example 5 gives 5000 ms, with a tick every second that does nothing.
        retryCount++;
        new CountDownTimer(interval * 1000, 1000) {
            private void checkStatus(int type) {
                // An empty key sends no request and produces no onPaymentResult, so the retry
                // chain stops here with the loader hidden.
                if (!TextUtils.isEmpty(keyReference)) {
                    // Request code 602 routes the reply to onPaymentResult, or to onError on
                    // failure. "ODP" and the payment type are passed through unchanged.
                    RequestManager.getInstance().checkPaymentStatus(activity, keyReference, TopUpWebView.this, 602, "ODP", type);
                } else {
                    activity.hideLoader();
                }
            }

            @Override
            public void onFinish() {
                try {
                    // After the timer ends, the request is posted a further 90 ms later on the
                    // main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(pType), 90);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * SneakyThrows lets the checked CloneNotSupportedException from the header clone propagate
     * without a throws clause.
     */
    @SneakyThrows
    @Override
    public void onStatusRefresh(int status, JSONObject object) {
        AppLogger.logInfo("TopupWV", "Topupwebview: onStatusRefresh: " + status + ", requestJson: " + object);
        // Status 5 shows the refresh panel and stores the status object as the refresh button's
        // tag for onClick to use.
        if (status == 5) {
            noContentView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.findViewById(R.id.tvRefresh).setTag(object);
            refreshLayout.findViewById(R.id.tvRefresh).setOnClickListener(this);
            refreshLayout.findViewById(R.id.ivClose).setOnClickListener(this);
            activity.hideLoader();
        } else if (status == 0) {
            // Status 0 loads the page. The lastStatus guard makes this happen only once per
            // fragment.
            if (lastStatus == 0) return;
            noContentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            url = AppUtils.buildUrl(activity, object);

            MediaItem2 headers = (MediaItem2) HeaderStore.getInstance().getHeaders(activity).clone();

            // Content-Type is removed from the cloned headers before they go into the page
            // request.
            headers.remove("Content-Type");

            AppLogger.logInfo("TopupWV", "FIRST: all completed url" + url + ",\nHeaders: " + headers);

            webView.loadUrl(url, headers);

            logTrace(activity, AppUtils.clearMediaPickerStamp(), "Load URL: " + url, "", headers.toString(), "", "", "", 0);

            // The template ends in "/", so for name "topup" and id "12" the path becomes
            // filesDir/assets/topup12/topup/assets/paymenturls.json/. The existence log checks
            // this path with the trailing slash.
            String configJsonPath = activity.getFilesDir() + "/assets/(DYNPATH)/".
                    replace("(DYNPATH)", object.optString("name") + object.optString("id") + "/topup/assets/paymenturls.json");
            File urlFiles = new File(configJsonPath);
            AppLogger.logInfo("TopupWV", "file exists payment: " + urlFiles.exists() + ", urlsPath: " + configJsonPath);

            // Replacing ".json/" with ".json" removes the trailing slash before the file is read.
            loadPaymentUrls(configJsonPath.replace(".json/", ".json"));
            lastStatus = status;
        } else if (status == 1) {
            noContentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (status == -1) {
            noContentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            activity.hideLoader();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // While a payment page is open, back shows alert 102 and consumes the press. Confirming
        // goes to onEvent, which reloads the top-up page and clears the pending flag.
        if (paymentPending) {
            activity.showAlert(R.drawable.iv_msg_warning_icon_, "", StringProvider.getInstance().getString(activity, "yattcttcotgbttp", R.string.yattcttcotgbttp), 102, getString(R.string.oktxt), "", this, null, true);
            return (true);
        }
        return (super.handleBackPressed());
    }

    @Override
    public void onEvent(int requestCode, Object arg1) {
        try {
            // Code 102 reloads the top-up page. Code 601 tells the page the call was aborted and
            // opens the install URL. Code 603 ends the dialog flow. Code 604 is ignored. Any other
            // code goes back in the web history, or sends a back key when there is none.
            if (requestCode == 102)
                loadTopUpPage();
            else if (requestCode == 601) {
                if (redirectData != null)
                    webView.loadUrl("javascript:onCallAbort()");
                // arg1 must be a JSONObject here, as passed to showAlert for code 601.
                // openInstallUrl reads install_url from redirectData itself.
                openInstallUrl(((JSONObject) arg1).optString("packagename"));
            } else if (requestCode == 603) {
                activity.finishDialogFlow();
            } else if (requestCode != 604) {
                if (webView != null && webView.canGoBack())
                    webView.goBack();
                else
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int requestCode, Object arg1) {
        // Unlike onEvent, code 601 here only notifies the page and opens nothing.
        if (requestCode == 601) {
            if (redirectData != null)
                webView.loadUrl("javascript:onCallAbort()");
        } else if (requestCode == 603) {
            activity.finishDialogFlow();
        }
    }

    /**
     * Opens redirectData's install_url with ACTION_VIEW. Failure to start an activity is logged.
     */
    public void openInstallUrl(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(redirectData.optString("install_url")));
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Restores the retry defaults and clears pending flags and the key. redirectData and payType
     * are kept.
     */
    private void resetState() {
        retryInterval = 1;
        retryLimit = 1;
        retryCount = 0;
        cbPayPending = false;
        kbzPayPending = false;
        keyReference = "";
    }

    /**
     * Reloads the saved top-up URL with the stored headers minus Content-Type, restores the
     * toolbar, re-enables navigation and clears the payment lock. The clone exception is caught by
     * onEvent's try.
     */
    private void loadTopUpPage() throws CloneNotSupportedException {
        clearCacheIfNeeded();
        MediaItem2 headers = (MediaItem2) HeaderStore.getInstance().getHeaders(activity).clone();
        headers.remove("Content-Type");
        webView.loadUrl(url, headers);

        if ("subaccount".equalsIgnoreCase(source))
            toolbar.update(R.color.red, true, false, activity.getString(R.string.topup), R.drawable.back_white_icon);
        else
            toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);

        activity.setNavigationEnabled(true);
        paymentPending = false;
    }

    /**
     * Every trace message is prefixed with the screen name. A null response is logged as an empty
     * string.
     */
    private void logTrace(Context context, String statusCode, String message, String targetUrl, String requestData, Object responseData, String errorDesc, String longDesc, long responseTime) {
        TrackingUtils.track(context, statusCode, "TOP UP SCREEN - " + message, "TOP UP SCREEN",
                requestData, responseData == null ? "" : responseData.toString(), errorDesc, longDesc, responseTime);
    }

    @Override
    public void onClick(View view) {
        // The tag is the status-5 object. Its name and id find the asset entry, whose files are
        // copied before the page URL is rebuilt and loaded. The panel is hidden whether or not an
        // entry was found.
        if (view.getId() == R.id.tvRefresh) {
            JSONObject object = (JSONObject) view.getTag();
            AssetEntry mappObject = AssetRepository.getInstance(activity).find(object.optString("name") + object.optString("id"));
            AppLogger.logInfo("File mapping", "File mapping: " + mappObject);
            if (mappObject != null) {
                FileCopier.copy(activity, new File(mappObject.getSourcePath()), new File(mappObject.getTargetPath()), mappObject, false);
                progressBar.setVisibility(View.GONE);
                url = AppUtils.buildUrl(activity, object);
                webView.loadPage(url);
                refreshLayout.setVisibility(View.GONE);
            }

            refreshLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.ivClose) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true from onConsoleMessage marks console messages as handled after they are logged
     * and traced.
     */
    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Log the JavaScript console message
            AppLogger.logInfo("TopupWV", "--------onConsoleMessage-------: " + cm.message());
            logTrace(activity, "", "onConsoleMessage", "", "", "", "CONSOLE MSG", cm.message(), 0);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppLogger.logInfo("TopupWV", "onProgressChanged: " + newProgress + ", sentProgressHeaders: " + headersSent + ",  view.getUrl(): " + view.getUrl());
            logTrace(activity, AppUtils.clearMediaPickerStamp(), "onProgressChanged: " + newProgress, "", "", "", "", "", 0);

            // Progress for about:blank is ignored, so the bar and loader are left unchanged.
            if ("about:blank".equalsIgnoreCase(currentUrl))
                return;

            if (newProgress >= 1)
                progressBar.setVisibility(View.VISIBLE);

            // The bar and loader are hidden from 95 percent, before the load completes.
            if (newProgress >= 95) {
                progressBar.setVisibility(View.GONE);
                activity.hideLoader();
            }

            // On API 30 and lower, headers are also injected at 100 percent, once per cycle
            // through headersSent. On newer versions only onPageFinished injects them.
            if (newProgress == 100) {
                if (!headersSent) {
                    headersSent = true;
                    if (Build.VERSION.SDK_INT <= 30) //Build.VERSION_CODES.R
                        injectHeaders(view.getUrl());
                }
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Only URLs containing "topup.html", in any case, receive headers. The array is inlined as a
     * JSON literal, giving javascript:getheaders([{"name":"X-MSISDN","value":...}]).
     */
    private void injectHeaders(String url) {
        try {
            if (url.toLowerCase().contains("topup.html")) {
                JSONArray headerArray = buildHeaders();
                webView.evaluateJavascript("javascript:getheaders(" + headerArray + ")", null);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            AppLogger.logInfo("TopupWV", " onPageFinished: " + url);
            // The loader is hidden on every finished page, and headers are injected on every
            // finish, not only the first.
            activity.hideLoader();
            logTrace(activity, "", "onPageFinished: " + url, "", "", "", "", "", 0);

            injectHeaders(url);
        }

        /**
         * Records the URL and applies per-URL cache clearing. A payment domain locks navigation. A
         * callback domain reloads the top-up page with the transaction id and skips super.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                currentUrl = url;
                AppLogger.logInfo("TopupWV", "TopupWV onPageStarted: " + url);
                logTrace(activity, "", "onPageStarted: " + url, "", "", "", "", "", 0);
                clearCacheForUrl(url);

                if (!TextUtils.isEmpty(url)) {
                    if (isPaymentUrl(url)) {
                        // The lock shows the titled toolbar with the first flag true and disables
                        // activity navigation until a callback URL or loadTopUpPage releases it.
                        paymentPending = true;
                        toolbar.update(R.color.red, true, false, activity.getString(R.string.topup), R.drawable.back_white_icon);
                        activity.setNavigationEnabled(false);
                    }

                    if (isCallbackUrl(url)) {
                        Uri payUrl = Uri.parse(url);
                        if (payUrl != null && !TextUtils.isEmpty(payUrl.toString())) {
                            paymentPending = false;
                            // If the callback URL has no "tid" parameter, transactionId becomes
                            // null, and buildHeaders then omits the transaction header.
                            transactionId = payUrl.getQueryParameter("tid");

                            // Clearing headersSent lets the reloaded top-up page receive injected
                            // headers again at 100 percent progress.
                            headersSent = false;
                            AppLogger.logInfo("TopupWV", "TopupWV FOR TID: mLink CALLBACK: " + payUrl + ",  TID: " + transactionId);
                            MediaItem2 headers = (MediaItem2) HeaderStore.getInstance().getHeaders(activity).clone();
                            headers.remove("Content-Type");
                            headers.put("X-IMI-TRANSID", transactionId);
                            // The outer class is named because the url parameter of this method
                            // hides the field that holds the top-up page address.
                            webView.loadUrl(TopUpWebView.this.url, headers);

                            if ("subaccount".equalsIgnoreCase(source))
                                toolbar.update(R.color.red, true, false, activity.getString(R.string.topup), R.drawable.back_white_icon);
                            else
                                toolbar.update(R.color.red, false, false, "-123", R.drawable.back_white_icon);

                            activity.setNavigationEnabled(true);
                        }
                        // Returning here skips super.onPageStarted for callback URLs, because the
                        // page is being replaced by the reload.
                        return;
                    }
                    super.onPageStarted(view, url, favicon);

                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.logInfo("TopupWV", "onReceivedError errorCode: " + errorCode + ", description: " + description);
            // This older error callback shows the web view's error screen. The resource-error
            // variant below only hides the progress bar and logs.
            webView.showError(view);
            logTrace(activity, AppUtils.clearMediaPickerStamp(), "onReceivedError: errorCode" + errorCode + ", description: " + description, "", "", "", "", "", 0);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            AppLogger.logInfo("TopupWV", "onReceivedSslError SslError: " + error);
            // The outcome of the SSL error is left to the custom web view's handleSslError, which
            // receives the handler after super has run.
            webView.handleSslError(handler, error);
            logTrace(activity, AppUtils.clearMediaPickerStamp(), "onReceivedSslError: WebResourceError" + error, "", "", "", "", "", 0);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errors) {
            super.onReceivedError(view, request, errors);
            AppLogger.logInfo("TopupWV", "onReceivedError WebResourceError: " + errors);
            progressBar.setVisibility(View.GONE);
            logTrace(activity, AppUtils.clearMediaPickerStamp(), "onReceivedError1: WebResourceError" + errors, "", "", "", "", "", 0);
        }
    }

    /**
     * Saves the page's callbacks and the scan action, then asks for camera permission. The answer
     * goes to onCameraPermissionResult.
     */
    public void startScan(JSONObject redirectObject, String action) {
        try {
            AnalyticsTracker.getInstance().trackScreen(activity, "Topup scan");
            redirectData = redirectObject;
            scanAction = action;
            String[] permissionArray = new String[]{Manifest.permission.CAMERA};
            activity.permissionLauncher.launch(permissionArray, this::onCameraPermissionResult);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void onCameraPermissionResult(Map result) {
        // When permission is granted, the activity's scanner intent carries the action and its
        // result goes to handleScanResult. When it is denied, the page's fail callback gets a
        // localized message.
        if (activity.arePermissionsGranted(result)) {
            Intent intent = activity.getScannerIntent();
            intent.putExtra("action", scanAction);
            activity.resultLauncher.launch(intent, this::handleScanResult);
        } else {

            if (redirectData != null && redirectData.has("fail"))
                webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + StringProvider.getInstance().getString(activity, "utstcpiynitf", R.string.utstcpiynitf) + "')");
        }
    }

    private void handleScanResult(ActivityResult result) {
        // -1 equals Activity.RESULT_OK. Any other result, or a missing success key, falls through
        // to the fail callback.
        if (result.getResultCode() == -1) {
            String content = result.getData().getStringExtra("content");

            AppLogger.logInfo("TopupWV", "Scan value: " + content);

            if (redirectData != null && redirectData.has("success")) {
                webView.loadUrl("javascript:" + redirectData.optString("success") + "(" + JSONObject.quote(content) + ")");
                return;
            }
        }

        if (redirectData != null && redirectData.has("fail"))
            webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + StringProvider.getInstance().getString(activity, "utstcpiynitf", R.string.utstcpiynitf) + "')");
    }

    @Override
    public void onLaunchResult(int requestCode, boolean status) {
        super.onLaunchResult(requestCode, status);
        // Code 2014 launches the full scanner, whose result goes to handleBarcodeResult. Code 2015
        // launches the contact picker, whose result goes to handleDataResult. A false status sends
        // the fail callback with the matching message.
        if (requestCode == 2014) {
            if (status) {
                Intent intent = new Intent(activity, FullScannerActivity.class);
                intent.putExtra("action", scanAction);
                activity.resultLauncher.launch(intent, this::handleBarcodeResult);
            } else {
                if (redirectData != null && redirectData.has("fail"))
                    webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + StringProvider.getInstance().getString(activity, "utstcpiynitf", R.string.utstcpiynitf) + "')");
            }
        } else if (requestCode == 2015) {
            if (status) {
                Intent intent = FilePickerHelper.getInstance().getPickIntent(activity);
                if (intent != null)
                    activity.resultLauncher.launch(intent, this::handleDataResult);
            } else {
                if (redirectData != null && redirectData.has("fail"))
                    webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + getString(R.string.utptcpiyitf) + "')");
            }
        }
    }

    /**
     * Reports only a successful scan. A cancelled scan sends nothing to the page.
     */
    private void handleBarcodeResult(ActivityResult result) {
        if (result.getResultCode() == -1) {
            String content = result.getData().getStringExtra("content");

            if (redirectData != null && redirectData.has("success")) {
                webView.loadUrl("javascript:" + redirectData.optString("success") + "(" + JSONObject.quote(content) + ")");
            }
        }
    }

    /**
     * Reports only a picked contact that converts to JSON. Otherwise the page gets no callback.
     */
    private void handleDataResult(ActivityResult result) {
        if (result.getResultCode() == -1) {
            JSONObject data = activity.getContactJson(result.getData(), true);
            if (data != null) {
                if (redirectData != null && redirectData.has("success")) {
                    webView.loadUrl("javascript:" + redirectData.optString("success") + "(" + data + ")");
                }
            }
        }
    }

    /**
     * Saves the page's callbacks, then asks for contacts permission. The answer goes to
     * onContactPermissionResult.
     */
    public void startPickContact(JSONObject redirectObject) {
        try {
            redirectData = redirectObject;
            String[] permissionArray = new String[]{Manifest.permission.READ_CONTACTS};
            activity.permissionLauncher.launch(permissionArray, this::onContactPermissionResult);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void onContactPermissionResult(Map result) {
        // When permission is granted, opens the picker if one is available. When it is denied, the
        // page's fail callback gets a localized message.
        if (activity.arePermissionsGranted(result)) {
            Intent intent = FilePickerHelper.getInstance().getPickIntent(activity);
            if (intent != null)
                activity.resultLauncher.launch(intent, this::handleFileSelectResult);
        } else {

            if (redirectData != null && redirectData.has("fail"))
                webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + getString(R.string.utptcpiyitf) + "')");
        }
    }

    /**
     * A cancelled pick returns silently. The fail callback runs only when a result came back but
     * no contact JSON or success key was available.
     */
    private void handleFileSelectResult(ActivityResult result) {
        if (result.getResultCode() == -1) {
            JSONObject data = activity.getContactJson(result.getData(), true);
            if (data != null) {
                if (redirectData != null && redirectData.has("success")) {
                    webView.loadUrl("javascript:" + redirectData.optString("success") + "(" + data + ")");
                    return;
                }
            }

            if (redirectData != null && redirectData.has("fail"))
                webView.loadUrl("javascript:" + redirectData.optString("fail") + "( '" + getString(R.string.utptcpiyitf) + "')");
        }
    }

    @Override
    public void onBridgeAction(String action, JSONObject scriptObject) {
        try {
            // Action names are matched without regard to case. "scanner", "barcode" and "qrcode"
            // all start a scan, and unknown actions are ignored.
            if (action.equalsIgnoreCase("scanner") || action.equalsIgnoreCase("barcode") || action.equalsIgnoreCase("qrcode"))
                startScan(scriptObject, action);
            else if (action.equalsIgnoreCase("pickcontact"))
                startPickContact(scriptObject);
            else if (action.equalsIgnoreCase("cbpay"))
                handleCBPayRedirect(scriptObject);
            else if (action.equalsIgnoreCase("kbzpay"))
                handleKBZPayRedirect(scriptObject);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void clearFormValues() {
        super.clearFormValues();
        if (webView != null)
            try {
                // Asks the page to clear its form fields through its clearValues function, when
                // the web view exists.
                webView.evaluateJavascript("javascript:" + "clearValues()", null);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
    }
}
