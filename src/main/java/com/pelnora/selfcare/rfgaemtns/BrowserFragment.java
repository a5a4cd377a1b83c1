package com.pelnora.selfcare.rfgaemtns;

import app.adapters.RightMenuAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.BackPressListener;

import listeners.ApiListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppDomains;
import app.core.AppStringsManager;
import app.core.DynamicAssetRequest;
import app.core.DynamicAssetsWatcher;
import app.core.HeaderMap;
import app.core.PageRefreshCache;
import app.core.RequestHeaders;
import app.core.SecurePrefs;

import app.chatstore.AnimationConfig;
import app.chatstore.ChatStore;
import app.chatstore.FileMapping;

import appsupport.AppConfig;

import kbzpay.KbzPayLauncher;

import app.browser.BrowserConfig;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.QRFullScannerForScript;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.VisionQRFullScannerForScript;
import com.pelnora.selfcare.common.CommonScriptInterface;
import com.pelnora.selfcare.common.ContactDetails;
import com.pelnora.selfcare.controls.CustomWebView;
import com.pelnora.selfcare.dialogfragments.PaymentPanelCancelPopupDialog;
import com.pelnora.selfcare.dialogfragments.PhotoOptionBottomSheetSIM;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FileMover;
import com.pelnora.selfcare.utils.HashUtil;
import com.pelnora.selfcare.utils.ImageLoader;
import com.pelnora.selfcare.utils.PageHeaderUtils;
import com.pelnora.selfcare.utils.RequestLogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends Parent implements
        DynamicAssetsWatcher.AssetCallback, View.OnClickListener, RightMenuAdapter.AdapterListener, ActionListener, ApiListener {

    protected static final String[] LOCATION_CAMERA_PERMISSIONS = new String[]{

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA

    };
    public final int pageType = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final transient BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            try {
                AppLogger.logInfo("CBPay", "CBPay Browser Web: " + isVisible());
                String action = intent.getAction();
                if (action != null && permissionRequest != null) {
                    if ("com.pelnora.selfcare.audio.microphone.accept".equalsIgnoreCase(action)) {
                        permissionRequest.grant(permissionRequest.getResources());
                    } else if ("com.pelnora.selfcare.audio.microphone.deny".equalsIgnoreCase(action)) {
                        permissionRequest.deny();
                    }
                }
                if ("com.pelnora.selfcare.cbpay.keyreference".equalsIgnoreCase(action)) {
                    if (!isVisible()) {
                        return;
                    }
                    transactionId = intent.getStringExtra("data");

                    AppLogger.logInfo("CBPay", "CBPay Browser Web: keyReference: " + transactionId + "\nScript: " + scriptObject);
                    if (TextUtils.isEmpty(transactionId)) {
                        activity.showSnackbar(getString(com.pelnora.selfcare.R.string.unable_to_fetch_transactionid));
                        return;
                    }
                    handlePaymentReference();
                } else if ("com.pelnora.selfcare.kbzpay.keyreference".equalsIgnoreCase(action)) {
                    transactionId = intent.getStringExtra("data");

                    AppLogger.logInfo("KBZPay", "KBZPay Browser Web: keyReference: " + transactionId + "\nScript: " + scriptObject);
                    if (!isVisible()) {
                        return;
                    }
                    if (TextUtils.isEmpty(transactionId)) {
                        activity.showSnackbar(getString(com.pelnora.selfcare.R.string.unable_to_fetch_transactionid));
                        return;
                    }
                    if (!"MOA".equalsIgnoreCase(scriptObject.optString("mode"))) {
                        activity.showLoadingDialog(activity);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resumeKbzPaymentForMoa(true);
                        }
                    }, 300);

                }
                updateOfferStatus(action);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };
    private boolean headersLoaded = false;
    private BrowserConfig config;
    private transient ImageView bannerImage;
    private String url;
    private String orderId;
    private View animView1;
    private View animView2;
    private TextView errorText;
    private ImageView retryButton;
    private View errorView;
    private transient JSONObject pageConfig;
    private String postData;
    private LinearLayout rightMenuContainer;
    private LinearLayout loaderContainer;
    private ImageView imageView1;
    private ImageView imageView2;
    private DynamicAssetRequest pageUpdateTask;
    private AnimationConfig loaderAnim;
    private transient JSONObject scriptObject;
    private boolean newInstanceFlag;
    private transient ValueCallback fileCallback;
    private transient GeolocationPermissions.Callback geoCallback;
    private transient PermissionRequest permissionRequest;
    private String showHeader;
    private String headerTitle;
    private String fullscreen;
    private boolean showingProgress;
    private String showFooter;
    private transient View headerView;
    private transient ProgressBar progressBar;
    private transient CustomWebView webView;
    private String requestType = "";
    private String cameraFilePath;
    private String geoOrigin = "";
    private String gameId = "";
    private String pendingAction;
    private boolean needsPermissions;
    private boolean defaultUrlActive = true;
    private transient JSONObject scriptParams;
    private String headerUrl = "", cbPayUrl = "", ayaPayUrl = "";
    private View popupView;
    private JSONObject zipFile;
    private TextView statusText;
    private String source = "";
    private boolean caching = false;
    private boolean historyEnabled = false;
    private String currentLink = "";
    private String token = "";
    private String fromHeader = "";
    private int retryCount = 0;
    String transactionId = "";
    private int maxRetries = 1;
    private int delaySeconds = 1;
    private boolean cbPayPending = false;
    boolean ayaPayPending = false;
    private boolean kbzPayPending = false;
    private String headerTransId = "", mReturnValue = "";
    private int refreshStatus = -1;
    private int fromLocation = 0;
    private String orderInfo;
    private String orderSign = "", signType = "SHA256";
    private String paymentMode = "";
    private BackPressListener paymentListener;
    private boolean ignoreLandscape = true;
    private boolean showProgressOnLoad = false;
    private int fromType;
    private JSONObject pageProps = null;
    private int pageId = -1;
    private String pageUpdateKey = "";

    private void loadLink(String url, String postData) {
        try {
            if (paymentListener == null) {
                showLoadingView(activity);
                defaultUrlActive = false;
            } else {
                PelnoraApp.paymentPageActive = true;
            }
            HeaderMap customHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
            customHeaders.remove("Content-Type");
            String msisdn = activity.getMsisdn();
            String encryptedMsisdn = AppUtils.encryptMsisdn(activity, msisdn, false);
            customHeaders.putString("X-MSISDN", encryptedMsisdn);
            String smsisdn = config.getSecondaryMsisdn();
            if (!TextUtils.isEmpty(smsisdn)) {
                customHeaders.putString("X-IMI-SMSISDN", smsisdn);
            }
            customHeaders.putString("X-IMI-CHNL", "ODP");
            customHeaders.putString("X-IMI-LANG", activity.getLanguage());
            AppLogger.logInfo("BrowserFragment", "Link: " + url + "\nInitial headers: " + customHeaders);
            if (!TextUtils.isEmpty(postData) && !"null".equalsIgnoreCase(postData)) {
                webView.postUrl(url, postData.getBytes());
            } else {
                if ("pdf".equalsIgnoreCase(requestType)) {
                    openPdfExternally(webView, this.url);
                } else {
                    webView.loadUrl(url, customHeaders);
                }
                logConsole(activity, AppUtils.getTimestampLine(), "Load URL: " + this.url, "", customHeaders.toString(), "", "", "", 0);
            }

            AppLogger.logInfo("BrowserFragment", "Customwebview: end of loadURL Browser");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private boolean openPdfExternally(WebView webView, String pdfUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");

            webView.getContext().startActivity(intent);
        } catch (Exception e) {

        }
        if (fromLocation != AppConfig.FROM_TAB) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }

        return true;
    }

    private void logConsole(Context context, String time, String header, String eventName, String serviceRequest, Object serviceResponse, String url, String method, long statusCode) {
        String response = (serviceResponse == null) ? "" : serviceResponse.toString();
        RequestLogWriter.writeRequestLog(context, time, "WEBVIEW - " + header,
                "WEBVIEW", serviceRequest, response, url, method, statusCode);
    }

    public static BrowserFragment newInstance() {
        return new BrowserFragment();
    }

    public static BrowserFragment newInstanceWithConfig(BrowserConfig config) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Parent newPageInstance(int pageId, String title, JSONObject object, int from) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("pageid", pageId);
        bundle.putString("jsonObject", object.toString());
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void configureUrlAndHeaders() throws JSONException {
        if (config != null) {
            url = config.getUrl();
            orderId = config.getOrderId();
            url = AppDomains.getInstance().resolveHostWithFallback(activity, url, false, false, true, false);
            showProgressOnLoad = config.isShowProgress();
            newInstanceFlag = config.isNewInstance();
            this.pageConfig = new JSONObject(config.getBlankPage());
            if (config.getScriptParams() != null) {
                this.scriptParams = new JSONObject(config.getScriptParams());
            }
            fromHeader = !TextUtils.isEmpty(this.pageConfig.optString("fromHeader")) && !"null".equalsIgnoreCase(this.pageConfig.optString("fromHeader")) ? this.pageConfig.optString("fromHeader") : "";
            needsPermissions = config.isPermissionRequired();
            postData = config.getPostData();
            gameId = config.getGameId();
            source = config.getSource();
            headerUrl = config.getHeaderUrl();
            AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL configureURLHeaderAndDomains: " + scriptObject + "\nnHeaderUrl: " + headerUrl);
            if (!TextUtils.isEmpty(url)) {
                url = activity.replacePlaceholders(url, pageConfig != null ? pageConfig.optString("params") : "", true);
                token = Uri.parse(url).getQueryParameter("token");
            }
            AppLogger.logInfo("BrowserConfig", "BrowserConfig: " + config + "\nheaderurl: " + headerUrl + "\nblankpage: " + pageConfig);
        } else {
            url = getArguments().getString("link");
            newInstanceFlag = getArguments().getBoolean("isNewInstance", false);
            url = activity.replacePlaceholders(url, pageConfig != null ? pageConfig.optString("params") : "", true);
            if (!TextUtils.isEmpty(url)) {
                token = Uri.parse(url).getQueryParameter("token");
            }
        }
        String hostname = url;
        if (pageConfig != null) {
            if ("true".equalsIgnoreCase(pageConfig.optString("isinapp"))) {
                if (pageConfig.optJSONObject("zipfile") != null) {

                    if (!TextUtils.isEmpty(pageConfig.optJSONObject("zipfile").optString("path"))) {

                        zipFile = pageConfig.optJSONObject("zipfile");
                        hostname = zipFile.optString("path");
                    }
                }
            }
        }

        if (pageConfig != null) {
            if (!TextUtils.isEmpty(pageConfig.optString("animid")) && !"null".equalsIgnoreCase(pageConfig.optString("animid"))) {

                loaderAnim = ChatStore.getInstance(activity).getLoader(pageConfig.optString("animid"));
            }
        }
        AppLogger.logInfo("Browser Frag", "Browser Frag: headerURL: " + headerUrl + ", Hostname: " + hostname + ", " + "Loader: " + loaderAnim);
    }

    private void onScanPermissionResult(int requestCode) {
        if (requestCode == 2017) {

            startQrScanner(requestCode);
        }
    }

    private void loadContacts() {

        try {
            Thread thread = new Thread(() -> {
                try {
                    ContentResolver cr = activity.getContentResolver();
                    final ArrayList<ContactDetails> allContacts = new ArrayList<>();
                    Map<Long, List<String>> contactsWithNumbers = new HashMap<Long, List<String>>();
                    Cursor c;
                    c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
                    while (c != null && c.moveToNext()) {

                        final long id = c.getLong(0);
                        final String value = c.getString(1);
                        List<String> numbers = null;

                        if (contactsWithNumbers.containsKey(id)) {
                            numbers = contactsWithNumbers.get(id);
                        } else {
                            numbers = new ArrayList<>();
                            contactsWithNumbers.put(id, numbers);
                        }
                        numbers.add(value);
                    }

                    if (c != null) {
                        c.close();
                    }

                    c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");

                    while (c != null && c.moveToNext()) {

                        long id = c.getLong(0);
                        String name = c.getString(1);
                        List<String> numbers = contactsWithNumbers.get(id);

                        addContactDetails(allContacts, id, name, numbers);
                    }
                    if (c != null) {
                        c.close();
                    }
                    final Handler handler = new Handler(Looper.getMainLooper()); //this will use mainloop
                    handler.post(() -> {
                        try {

                            AppLogger.logInfo("All Contacts", "All Contacts: " + allContacts);
                            JSONArray array = new JSONArray();

                            if (allContacts != null) {
                                for (int i = 0; i < allContacts.size(); i++) {

                                    final ContactDetails contactDetails = allContacts.get(i);
                                    JSONObject object = new JSONObject();
                                    object.put("name", contactDetails.getName());
                                    object.put("mobileno", contactDetails.getNumber());
                                    array.put(object);
                                }
                            }

                            AppLogger.logInfo("All Contacts", "All Contacts: " + "JsonArray " + array);
                            if (scriptObject != null) {
                                if (scriptObject.has("success")) {
                                    webView.loadUrl("javascript:" + scriptObject.optString("success") + "(" + array + ")");

                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    });
                } catch (Exception e) {
                    AppLogger.logException(e);

                }
            });
            thread.start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void addContactDetails(ArrayList<ContactDetails> allContacts, long id, String name, List<String> numbers) {

        for (int i = 0; i < numbers.size(); i++) {
            final String number = numbers.get(i).replaceAll("[^0-9]", "");
            if (!TextUtils.isEmpty(number)) {

                final ContactDetails contactDetails = new ContactDetails(String.valueOf(id), name, number, "", numbers.get(i));
                allContacts.add(contactDetails);
            }
        }

    }

    private void buildKbzOrder(JSONObject object) {
        String prepayId = object.optString("prepay_id");
        String nonce = object.optString("nonce_str");
        String timestamp = AppUtils.getCurrentUnixTimestamp();
        orderInfo = "appid=" + object.optString("kbz_app_id") + "&merch_code=" + object.optString("kbz_merchant_code")
                + "&nonce_str=" + nonce + "&prepay_id=" + prepayId + "&timestamp=" + timestamp;
        orderSign = HashUtil.sha256(orderInfo + "&key=" + AppUtils.getKbzSecretKey(activity));
    }

    private void updateOfferStatus(String action) {
        if ("com.pelnora.selfcare.setoffer.success".equalsIgnoreCase(action)) {
            if (webView != null) {
                webView.evaluateJavascript("javascript:updatestatus('Success')", null);
            }
            AppLogger.logInfo("BrowserFragment", "Pack activation success js script called: updatestatus('Success')");
            return;
        }
        if ("com.pelnora.selfcare.switch.ocoin.success".equalsIgnoreCase(action)) {
            if (webView != null) {
                webView.evaluateJavascript("javascript:updatestatus('ocoins')", null);
            }
            AppLogger.logInfo("BrowserFragment", "Pack activation success js script called: updatestatus('ocoins')");
        }
    }

    private void handlePaymentPanelCancel() {
        try {
            if ("PORTAL".equalsIgnoreCase(paymentMode)) {
                cbPayUrl = scriptParams.has("page") ? scriptParams.optString("page") : "";
                AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL handleKBZPayForMOAMpitesan Mpitessan: " + scriptObject + "\nnHeaderUrl: " + cbPayUrl);
                headersLoaded = false;
                final HeaderMap customHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                customHeaders.remove("Content-Type");
                String msisdn = activity.getMsisdn();
                String encryptedMsisdn = AppUtils.encryptMsisdn(activity, msisdn, false);
                customHeaders.putString("X-MSISDN", encryptedMsisdn);
                customHeaders.putString("X-IMI-CHNL", "ODP");
                customHeaders.putString("X-IMI-LANG", activity.getLanguage());
                customHeaders.putString("X-IMI-TRANSID", transactionId);
                webView.loadUrl(url, customHeaders);
                errorView.setVisibility(View.GONE);
                clearScriptAndHideError();
                return;
            }
            if (fromLocation != AppConfig.FROM_TAB) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            if (paymentListener != null) {
                paymentListener.onPaymentCallback("", orderId, "", "kbzpayCancel");
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void clearCacheForUrl(String pageUrl) {
        try {
            String values = SecurePrefs.getInstance(activity).getString("weburlclearcachevalues");
            AppLogger.logInfo("BrowserFragment", "BrowserFragment: weburlclearcachevalues: " + values);
            if (!values.equals("")) {
                String[] parts = values.split(",");
                for (String part : parts) {
                    if (pageUrl.contains(part)) {
                        webView.clearCache(true);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private JSONArray getAllHeaders() {
        AppLogger.logInfo("BrowserFragment", "getAllHeaders header domain: " + headerUrl);
        AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL getAllHeaders: " + scriptObject + "\nHeaderUrl: " + headerUrl + "\nmLink: " + url);
        final JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("name", "X-MSISDN");
            object.put("value", activity.getMsisdn());
            array.put(object);

            object = new JSONObject();
            object.put("name", "X-IMI-LANG");
            object.put("value", activity.getLanguage());
            array.put(object);

            object = new JSONObject();
            object.put("name", "X-IMI-CHNL");
            object.put("value", "ODP");
            array.put(object);

            object = new JSONObject();
            object.put("name", "X-IMI-CHANNEL");
            object.put("value", "ODP");
            array.put(object);

            object = new JSONObject();
            object.put("name", "X-IMI-OS");
            object.put("value", "android");
            array.put(object);

            object = new JSONObject();
            object.put("name", "X-IMI-TOKEN");
            object.put("value", token);
            array.put(object);

            if (!TextUtils.isEmpty(fromHeader)) {
                object = new JSONObject();
                object.put("name", "X-IMI-FROM");
                object.put("value", fromHeader);
                array.put(object);
            }

            final HeaderMap headers = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
            Enumeration enumeration = headers.keys();
            while (enumeration.hasMoreElements()) {
                object = new JSONObject();
                final String key = (String) enumeration.nextElement();
                final String value = headers.getString(key);
                object.put("name", key);
                object.put("value", value);
                array.put(object);
            }

            object = new JSONObject();
            object.put("name", "X-IMI-REG-STATUS");
            object.put("value", activity.getRegStatus());
            array.put(object);

            if (!TextUtils.isEmpty(gameId)) {
                object = new JSONObject();
                object.put("name", "X-IMI-GAMEID");
                object.put("value", gameId);
                array.put(object);
            }

            if (!TextUtils.isEmpty(headerTransId)) {
                object = new JSONObject();
                object.put("name", "X-IMI-TRANSID");
                object.put("value", headerTransId);
                array.put(object);

                headerTransId = "";
            }

            object = new JSONObject();
            object.put("name", "X-IMI-DOMAIN");
            AppLogger.logInfo("CHECK X_IMI_DEEPLINK", "CHECK X_IMI_DEEPLINK: isMptUrl: " + isMptUrl() + ", headerURL: " + headerUrl + ", headerURLCBPay: " + cbPayUrl + ", headerURLAYAPay: " + ayaPayUrl);
            if (isMptUrl()) {

                object.put("value", "https://" + AppDomains.getInstance().resolveHost(activity, false, false, true, false));
                if (!"-1".equalsIgnoreCase(headerUrl) || !TextUtils.isEmpty(cbPayUrl) || !"-1".equalsIgnoreCase(headerUrl) || !TextUtils.isEmpty(ayaPayUrl)) {

                    JSONObject deeplinkObject = new JSONObject();
                    deeplinkObject.put("name", "x-imi-deeplink");
                    if (!TextUtils.isEmpty(cbPayUrl)) {
                        deeplinkObject.put("value", cbPayUrl);
                    } else if (!TextUtils.isEmpty(ayaPayUrl)) {
                        deeplinkObject.put("value", ayaPayUrl);
                    } else {
                        deeplinkObject.put("value", headerUrl);
                    }
                    array.put(deeplinkObject);
                }
            } else if (!TextUtils.isEmpty(url) && url.startsWith("file://")) {
                object.put("value", "https://" + AppDomains.getInstance().resolveHost(activity, false, false, false, false));
            } else {
                object.put("value", "https://" + AppUtils.getHostName(AppDomains.getInstance().resolveHostWithFallback(activity, url, false, false, true, false)));
            }
            array.put(object);

            object = new JSONObject();
            object.put("name", "X-IMI-FORWARDIP");
            object.put("value", AppDomains.getInstance().getLocalIp());
            array.put(object);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AppLogger.logInfo("All Headers onPageFinished", "BrowserFragment All Headers onPageFinished: " + array);
        logConsole(activity, "", "getAllHeaders: ", "", "", array, "", "", 0);
        return array;
    }

    private void startPaymentRetry() {

        activity.showLoadingDialog(activity);

        final String sTimes = scriptObject.optString("xxafter"), sRetry = scriptObject.optString("xtimes");
        retryCount = 0;

        if (!TextUtils.isEmpty(sRetry) && !"null".equalsIgnoreCase(sRetry)) {

            maxRetries = Integer.parseInt(sRetry);
        }
        AppLogger.logInfo("CBPAY/AYAPAY", "CBPAY/AYAPAY: keyReference: " + transactionId + ", xxAfter: " + delaySeconds);
        if (!TextUtils.isEmpty(sTimes) && !"null".equalsIgnoreCase(sTimes)) {
            delaySeconds = Integer.parseInt(sTimes);
        }

        startPaymentCountdown(delaySeconds);
    }

    public void startPaymentCountdown(int seconds) {
        retryCount++;

        PageLoadTimer timer = new PageLoadTimer(this, seconds * 1000L, 1000L);
        timer.start();
    }

    private String createDownloadImagePath() {

        File downloadDir = Environment.getExternalStoragePublicDirectory(

                Environment.DIRECTORY_DOWNLOADS + "/MOA/");

        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";

        return downloadDir.getAbsolutePath() + "/" + fileName;
    }

    private void fetchPageProps() {
        String pageUpdateKeyTemp = "page_update_time_" + pageId;
        pageUpdateKey = pageUpdateKeyTemp;
        final int localVersion = AppUtils.getIntValue(activity, pageUpdateKey,
                PageRefreshCache.getInstance().getPageRefreshTime(activity, "" + pageId));

        String param = pageUpdateKey + activity.getLanguage() +
                activity.getUserKey() +
                AppUtils.getB2bUserType(activity);
        ApiRequests.getInstance().getHomeSections(activity, localVersion, this, 705, param, pageId + "", false);
    }

    private void handleAyaPayRedirect(JSONObject object) {
        try {
            scriptObject = object;
            PelnoraApp.paymentPageActive = true;
            if (!TextUtils.isEmpty(scriptObject.optString("deeplink")) && !"null".equalsIgnoreCase(scriptObject.optString("deeplink"))) {

                ayaPayUrl = scriptObject.optString("deeplink");
            }
            AppLogger.logInfo("AyaPay", "BrowserFragment MHEADERURL AyaPay handleAyaPayRedirect: " + scriptObject + "\nHeaderUrl From Script: " + headerUrl);
            boolean isInstalled = AppUtils.isPackageInstalled(activity, scriptObject.optString("packagename"));
            if (isInstalled) {

                ayaPayPending = true;
                final Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(scriptObject.optString("payment_url")));
                startActivity(browser);
                activity.showLoadingDialog(activity);
            } else if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity))) {
                activity.showClosableMessageDialog(
                        com.pelnora.selfcare.R.drawable.ic_appicon,
                        scriptObject.optString("title_mm"),
                        scriptObject.optString("msg_mm"),
                        701,
                        scriptObject.optString("btn_txt_mm"),
                        "",
                        this,
                        scriptObject, true);
            } else {
                activity.showClosableMessageDialog(
                        com.pelnora.selfcare.R.drawable.ic_appicon,
                        scriptObject.optString("title_en"),
                        scriptObject.optString("msg_en"),
                        701,
                        scriptObject.optString("btn_txt_en"),
                        "",
                        this,
                        scriptObject, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handlePaymentReference() {
        try {

            if ("1".equalsIgnoreCase(scriptObject.optString("payment_panel"))) {

                final String sTimes = scriptObject.optString("xxafter");
                if (!TextUtils.isEmpty(sTimes) && !"null".equalsIgnoreCase(sTimes)) {
                    delaySeconds = Integer.parseInt(sTimes);
                } else {
                    delaySeconds = 1;
                }
                activity.showLoadingDialog(activity);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.hideLoadingDialog();
                            activity.dismissDialog();

                            if ("MOA".equalsIgnoreCase(scriptObject.optString("mode"))) {
                                String nHeaderUrl = scriptObject.optString("deeplink");
                                if (!TextUtils.isEmpty(nHeaderUrl)) {

                                    AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL handleCBPayOrAYAPayForMOAMpitesan MOA: " + scriptObject + "\nnHeaderUrl: " + nHeaderUrl);
                                    String merchantId = nHeaderUrl.split("##")[4];
                                    webView.stopLoading();
                                    resetAyaPayState();
                                    AppLogger.logInfo("DDDDDD: SHOW PAYMENT PROGRESS", "DDDDDD: DISMISS PAYMENT PROGRESS 7");
                                    hideLoadingUi();
                                    if (paymentListener != null) {
                                        AppLogger.logInfo("BrowserFragment", "BrowserFragment onPaymentTransaction handleCBPayOrAYAPayForMOAMpitesan::" + ayaPayPending);
                                        paymentListener.onPaymentCallback("", merchantId, scriptObject, ayaPayPending ? "ayapay" : "cbpayorothers");
                                    }
                                    if (fromLocation != AppConfig.FROM_TAB) {
                                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                                        AppLogger.logInfo("Back click triggered", "Back click after payment triggered");
                                    }
                                    activity.onLocaleChecked(true);
                                }
                            } else {
                                ayaPayUrl = scriptObject.optString("deeplink");
                                AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL handleAYAPayForMOAMpitesan Mpitessan: " + scriptObject + "\nnHeaderUrl: " + ayaPayUrl);
                                String keyreference = "";
                                if (!TextUtils.isEmpty(ayaPayUrl)) {

                                    AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL handleCBPayForMOAMpitesan MOA: " + scriptObject + "\nnHeaderUrl: " + ayaPayUrl);
                                    keyreference = ayaPayUrl.split("##")[4];
                                }

                                headersLoaded = false;
                                final HeaderMap customHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                                customHeaders.remove("Content-Type");
                                String msisdn = activity.getMsisdn();
                                String encryptedMsisdn = AppUtils.encryptMsisdn(activity, msisdn, false);
                                customHeaders.putString("X-MSISDN", encryptedMsisdn);
                                customHeaders.putString("X-IMI-CHNL", "ODP");
                                customHeaders.putString("X-IMI-LANG", activity.getLanguage());
                                customHeaders.putString("X-IMI-TRANSID", transactionId);
                                if (TextUtils.isEmpty(transactionId) && !TextUtils.isEmpty(keyreference)) {

                                    customHeaders.putString("X-IMI-TRANSID", keyreference);
                                }
                                webView.loadUrl(url, customHeaders);

                                clearScriptAndHideError();
                                resetAyaPayState();
                                AppLogger.logInfo("DDDDDD: SHOW PAYMENT PROGRESS", "DDDDDD: DISMISS PAYMENT PROGRESS 7");
                                hideLoadingUi();
                                activity.hideLoadingDialog();
                            }
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }
                }, delaySeconds * 1000L);

            } else {
                startPaymentRetry();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void resetAyaPayState() {
        delaySeconds = 1;
        maxRetries = 1;
        retryCount = 0;
        ayaPayPending = false;
        transactionId = "";
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PelnoraApp.paymentPageActive = false;
            }
        }, 500);
    }

    private void handleCbPayRedirect(JSONObject object) {
        try {
            scriptObject = object;
            PelnoraApp.paymentPageActive = true;
            if (!TextUtils.isEmpty(scriptObject.optString("deeplink")) && !"null".equalsIgnoreCase(scriptObject.optString("deeplink"))) {

                cbPayUrl = scriptObject.optString("deeplink");
            }
            AppLogger.logInfo("CBPay", "BrowserFragment MHEADERURL CBPay handleCBPayRedirect: " + scriptObject + "\nHeaderUrl From Script: " + headerUrl);
            boolean isInstalled = AppUtils.isPackageInstalled(activity, scriptObject.optString("packagename"));
            if (isInstalled) {
                cbPayPending = true;
                final Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(scriptObject.optString("payment_url")));
                startActivity(browser);
                activity.showLoadingDialog(activity);
            } else if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity))) {
                activity.showClosableMessageDialog(
                        com.pelnora.selfcare.R.drawable.ic_appicon,
                        scriptObject.optString("title_mm"),
                        scriptObject.optString("msg_mm"),
                        601,
                        scriptObject.optString("btn_txt_mm"),
                        "",
                        this,
                        scriptObject, true);
            } else {
                activity.showClosableMessageDialog(
                        com.pelnora.selfcare.R.drawable.ic_appicon,
                        scriptObject.optString("title_en"),
                        scriptObject.optString("msg_en"),
                        601,
                        scriptObject.optString("btn_txt_en"),
                        "",
                        this,
                        scriptObject, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handleKbzPayRedirect(final JSONObject object) {
        try {
            scriptObject = object;
            PelnoraApp.paymentPageActive = true;
            if (!TextUtils.isEmpty(scriptObject.optString("merch_order_id")) && !TextUtils.isEmpty(scriptObject.optString("prepay_id"))) {

                AppLogger.logInfo("KBZPay", "BrowserFragment MHEADERURL CBPay handleKBZPayRedirect: " + scriptObject + "\nHeaderUrl From Script: " + headerUrl);

                buildKbzOrder(scriptObject);
                AppLogger.logInfo("KBZPay", "BrowserFragment KBZPay: mOrderInfo " + orderInfo + ", mSign: " + orderSign + ", " + signType);

                activity.setUserSession(paymentListener);
                KbzPayLauncher.startPay(activity, orderInfo, orderSign, signType);
                kbzPayPending = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean cached, Object extra) {
        super.onApiResponse(requestId, response, cached, extra);
        if (requestId == 2010) {
            kbzPayPending = false;
            resumeKbzPaymentForMoa(false);
            return;
        }
        if (requestId != 602 && requestId != 702) {
            if (requestId == 605) {
                handlePaymentPanelCancel();
                return;
            }
            if (requestId == 705) {
                try {
                    pageProps = new JSONObject(response.toString());
                    if (!AppUtils.isStatusSuccess(pageProps)) {
                        activity.showMoaDialog(R.layout.dialog_message, R.drawable.ic_alert, "", pageProps.optString("status_desc"), 2021, activity.getString(R.string.ok), "", this, null, false);
                        return;
                    }
                    SecurePrefs.getInstance(activity).putString(pageUpdateKey + "_local", PageRefreshCache.getInstance().getPageRefreshTime(activity, "" + pageId));
                    AppLogger.logInfo("BrowserFragment", "BrowserFragment Page Props response::" + pageProps);
                    JSONObject pageHeader = PageHeaderUtils.getPageProps(pageProps);
                    if (pageHeader != null && pageHeader.has("url")) {
                        String link = pageHeader.optString("url");
                        JSONObject blankPage = pageHeader.optJSONObject("blankpage");
                        AppLogger.logInfo("BrowserFragment", "BrowserFragment Page Props response BlankPage::" + blankPage);
                        JSONObject blankPageConfig = blankPage == null ? AppUtils.buildDefaultPageOptions() : blankPage;
                        config = new BrowserConfig();
                        config.setUrl(link);
                        config.setTitle("");
                        config.setBlankPage(blankPageConfig);
                        config.setFromType(AppConfig.FROM_PAGE_PROPS);
                        config.setShowProgress(false);
                        config.setNewInstance(false);
                        configureUrlAndHeaders();
                        loadPageConfig();
                        updateUiState(false);
                        loadPageContent();
                        return;
                    }
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
            return;
        }
        JSONObject object = (JSONObject) response;
        if (AppUtils.isStatusSuccess(object)) {
            if (scriptObject != null && scriptObject.has("onSuccess")) {
                AppLogger.logInfo("CBPAY/AYAPAY", "CBPAY/AY: onSuccess: javascript:" + scriptObject.optString("onSuccess") + "( '" + object.optString("status") + "|" + transactionId + "')");
                webView.loadUrl("javascript:" + scriptObject.optString("onSuccess") + "( '" + object.optString("status") + "|" + transactionId + "')");
                activity.markBalanceRefresh("TopupNumber");
            }
        } else {
            if (retryCount < maxRetries) {
                startPaymentCountdown(delaySeconds);
                return;
            }
            if (scriptObject != null && scriptObject.has("onFail")) {
                AppLogger.logInfo("CBPAY", "CBPAY: onFail: javascript:" + scriptObject.optString("onFail") + "( '" + object.optString("status") + "|" + transactionId + "')");
                webView.loadUrl("javascript:" + scriptObject.optString("onFail") + "('" + object.optString("status") + "|" + transactionId + "')");
            }
        }
        activity.hideLoadingDialog();
        activity.dismissDialog();
        resetCbPayState();
        resetAyaPayState();
    }

    private void resetCbPayState() {
        delaySeconds = 1;
        maxRetries = 1;
        retryCount = 0;
        cbPayPending = false;
        transactionId = "";
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PelnoraApp.paymentPageActive = false;
            }
        }, 500);
    }

    private void resetKbzPayState() {
        delaySeconds = 1;
        maxRetries = 1;
        retryCount = 0;
        kbzPayPending = false;
        transactionId = "";
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PelnoraApp.paymentPageActive = false;
                scriptObject = null;
                clearScriptAndHideError();
            }
        }, 500);
    }

    private void clearScriptAndHideError() {
        try {
            if (scriptParams != null) {
                if (AppUtils.isUserLoggedIn(activity)) {
                    activity.onLocaleChecked(true);
                }
            }
            scriptParams = null;
            paymentMode = "";
            errorView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void showPaymentHeader(String marquee) {
        activity.onConnectionChecked(false);
        errorView.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
        errorText.setText(marquee);
    }

    private void showRightMenu(final JSONObject pageHeader) {
        if (pageHeader.has("right")) {

            final JSONArray rightstickers = pageHeader.optJSONArray("right");
            if (rightstickers != null) {

                final JSONArray array = AppUtils.sortJsonArrayByKey(rightstickers, "order");
                final RightMenuAdapter rb = new RightMenuAdapter(activity, array);
                final RecyclerView rm = rightMenuContainer.findViewById(R.id.rv_shortcuts);
                rm.setNestedScrollingEnabled(false);
                final LinearLayoutManager manager = new LinearLayoutManager(activity);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rm.setLayoutManager(manager);
                rb.setClickListener(this);
                rm.setAdapter(rb);
            }
        }
    }

    @Override
    public boolean isBlocked() {
        AppLogger.logInfo("BrowserFragment  History back", "BrowserFragment History back: " + historyEnabled + ", " + (webView != null ? webView.canGoBack() : false));
        if (historyEnabled) {
            if (webView != null) {
                if (webView.canGoBack()) {

                    webView.goBack();
                    return true;
                }
            }


        }
        return super.isBlocked();
    }

    public void openInstallUrl(final String packageName) {

        final Intent browser = new Intent(Intent.ACTION_VIEW);
        try {
            browser.setData(Uri.parse(scriptObject.optString("install_url")));
            startActivity(browser);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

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

    private void checkLocationEnabled() {

        try {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            boolean networkEnabled = false;
            if (lm != null) {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                AppLogger.logInfo("Location provider", "Location provider gpsAvaialble: " + gpsEnabled + ", n/w available: " + networkEnabled);
            }
            if (!gpsEnabled && !networkEnabled) {

                // notify user
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(AppStringsManager.getInstance().getStringOrResource(activity, "gine", R.string.gine));
                dialog.setMessage(AppStringsManager.getInstance().getStringOrResource(activity, "ptog", R.string.ptog));
                dialog.setPositiveButton(R.string.setting, (paramDialogInterface, paramInt) -> {
                    if (paramDialogInterface != null) {
                        if (!activity.isFinishing()) {
                            paramDialogInterface.dismiss();
                        }
                    }
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(myIntent);
                });
                dialog.setNegativeButton("No", (paramDialogInterface, paramInt) -> {
                    if (paramDialogInterface != null) {

                        if (activity != null && !activity.isFinishing()) {
                            paramDialogInterface.dismiss();
                        }
                    }

                });
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void startQrScanOnly(JSONObject object) {
        scriptObject = object;
        activity.dispatchPickerRequestWithOptions(200, null, this, false, false);
    }

    private void resetHeaderMargins() {
        View header = this.headerView;
        if (header != null) {
            ((FrameLayout.LayoutParams) header.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    public void startQrScanner(int requestId) {
        final Intent intent;
        if (AppUtils.isVisionEnabled(activity))
            intent = new Intent(activity, VisionQRFullScannerForScript.class);
        else
            intent = new Intent(activity, QRFullScannerForScript.class);
        activity.activityLauncher.launch(intent, (ActivityResult result) -> handleActivityResult(result, requestId));
    }

    public void startQrScanWithPermission(final JSONObject object) {
        scriptObject = object;
        if (!AppUtils.isPermissionGranted(Manifest.permission.CAMERA, activity)) {
            final String[] permissions = {
                    Manifest.permission.CAMERA,
            };
            requestPermissionsThen(2017, permissions);
            return;
        }
        startQrScanner(2017);
    }

    @Override
    public void onStatusChanged(int requestCode, boolean granted) {
        super.onStatusChanged(requestCode, granted);
        AppLogger.logInfo("BrowserFragment", "onRequestPermissionsResult: requestCode: " + requestCode + ", granted: " + granted);
        if (requestCode == 1001) {
            if (geoCallback != null) {
                geoCallback.invoke(geoOrigin, true, false);
                return;
            }

        }
        if (requestCode == 2014) {

            if (granted) {
                final Intent intent = activity.createScannerIntent();
                intent.putExtra("action", pendingAction);
                activity.activityLauncher.launch(intent, (ActivityResult result) -> handleActivityResult(result, requestCode));

            } else {
                if (scriptObject != null) {

                    if (scriptObject.has("fail")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "utstcpiynitf", R.string.utstcpiynitf) + "')");
                    }
                }
            }
        } else if (requestCode == 2017) {

            if (granted) {

                startQrScanner(requestCode);
            }
            return;
        } else if (requestCode == 2015) {

            if (granted) {

                final Intent contactIntent = app.core.ImageLoader.getInstance().createContactPickIntent(activity);
                if (contactIntent != null) {
                    activity.activityLauncher.launch(contactIntent, (ActivityResult result) -> handleActivityResult(result, 2015));
                }
                return;
            } else {
                if (scriptObject != null) {

                    if (scriptObject.has("fail")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + getString(R.string.contact_permission_is_denied) + "')");
                    }
                }
            }
        } else if (requestCode == 2018 || requestCode == 2019) {

            if (granted) {

                if (requestCode == 2019) {
                    captureAndShareScreen();
                } else {
                    captureAndSaveScreen(scriptObject);
                }
            } else {
                if (scriptObject != null) {

                    if (scriptObject.has("fail")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + getString(R.string.permissions_denied) + "')");
                    }
                }
            }
        } else if (requestCode == 2016) {

            if (granted) {

                loadContacts();
                return;
            } else {
                if (scriptObject != null) {

                    if (scriptObject.has("fail")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + getString(R.string.contact_permission_is_denied) + "')");
                    }
                }
            }
        } else if (requestCode == 3000) {

            try {
                loadLink(url, postData);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else if (requestCode == 2020) {
            if (granted) {

                if (scriptObject != null) {

                    if (scriptObject.has("success")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("success") + "( 'Permission granted')");
                    }
                }
            } else {
                if (scriptObject != null) {

                    if (scriptObject.has("fail")) {
                        webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + getString(R.string.permissions_denied) + "')");
                    }
                }
            }
        }
    }

    @Override
    public void onArgumentsReady(Bundle savedState) {
        super.onArgumentsReady(savedState);
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        AppLogger.logInfo("BrowserFragment", "BrowserFragment refreshPage: " + savedState + "\nmActivity: " + activity);
                        if (savedState != null) {
                            if (BrowserFragment.this.activity == null) {
                                return;
                            }
                            config = (BrowserConfig) savedState.getSerializable("config");
                            if (config != null) {
                                showingProgress = config.isShowProgress();
                            }
                            boolean refreshRequired = savedState.getBoolean("refreshRequired", false);
                            AppLogger.logInfo("BrowserFragment", "onHiddenChanged: refreshPage: " + config + ", isMPTURL(): " + isMptUrl() + ", " + "isVisible(): " + isVisible());
                            if (refreshRequired) {
                                headersLoaded = false;
                                refreshStatus = -1;
                                configureUrlAndHeaders();
                                loadPageConfig();
                                updateUiState(false);
                                loadPageContent();
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }
                }
            }, 500);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private boolean isMptCacheRefreshTime() {
        if ("true".equalsIgnoreCase(SecurePrefs.getInstance(activity).getString("mptcacherefresh"))) {
            String mptcachetime = SecurePrefs.getInstance(activity).getString("mptcachetime");
            String mptcachetime_local = SecurePrefs.getInstance(activity).getString("mptcachetime_local");
            if (!TextUtils.isEmpty(mptcachetime) && mptcachetime.equalsIgnoreCase(mptcachetime_local)) {
                AppLogger.logInfo("BrowserFragment", "isMPTCacheRefreshTime: " + mptcachetime + ", " + "local: " + mptcachetime_local + ", final: false");

                return false;
            } else {
                AppLogger.logInfo("BrowserFragment", "isMPTCacheRefreshTime: " + mptcachetime + ", " + "local: " + mptcachetime_local + ", final: true");

                return true;
            }
        }
        return false;
    }

    public boolean isMptUrl() {
        return !TextUtils.isEmpty(cbPayUrl) ||
                !TextUtils.isEmpty(ayaPayUrl) ||
                !TextUtils.isEmpty(headerUrl) ||
                "-1".equalsIgnoreCase(headerUrl);
    }

    @Override
    public void onPayload(String command, JSONObject postData) {
        try {
            if (command.equalsIgnoreCase("mapdirection")) {
                openMapDirection(postData, command);
            } else if (command.equalsIgnoreCase("scanner")) {
                requestCameraForScan(postData, command);
            } else if ("fbshare".equalsIgnoreCase(command)) {
                activity.shareImage(postData);
            } else if ("barcode".equalsIgnoreCase(command)) {

                requestCameraForScan(postData, command);
            } else if ("qrcode".equalsIgnoreCase(command)) {

                requestCameraForScan(postData, command);
            } else if ("pointsupdate".equalsIgnoreCase(command)) {

                activity.refreshBalanceState();
            } else if ("back".equalsIgnoreCase(command)) {

                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } else if ("opback".equalsIgnoreCase(command)) {

                if (webView != null && webView.canGoBack()) {

                    webView.goBack();
                } else {
                    requestPermissionForScript(command, postData);
                }
            } else if (command.equalsIgnoreCase("pickcontact")) {
                requestPickContact(postData, command);
            } else if (command.equalsIgnoreCase("mptpickcontact")) {
                requestPickContact(postData, command);
            } else if (command.equalsIgnoreCase("pickallcontact") || command.equalsIgnoreCase("allcontacts")) {
                requestAllContacts(postData);
            } else if ("download".equalsIgnoreCase(command)) {
                scriptObject = postData;
                captureAndSaveScreen(postData);
            } else if ("qrscanupload".equalsIgnoreCase(command)) {

                startQrScanWithPermission(postData);
            } else if ("qrscanuploadonly".equalsIgnoreCase(command)) {

                startQrScanOnly(postData);
            } else if ("downloadshare".equalsIgnoreCase(command)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    scriptObject = postData;
                    captureAndShareScreen();
                } else {
                    requestStoragePermission(2019, postData);
                }
            } else if (command.equalsIgnoreCase("cbpay")) {

                handleCbPayRedirect(postData);
            } else if (command.equalsIgnoreCase("ayapay")) {
                handleAyaPayRedirect(postData);
            } else if (command.equalsIgnoreCase("kbzpay")) {

                handleKbzPayRedirect(postData);
            } else if (command.equalsIgnoreCase("enableLandscape")) {
                ignoreLandscape = true;
            } else if (command.equalsIgnoreCase("disableLandscape")) {

                ignoreLandscape = false;
            } else if (command.equalsIgnoreCase("paymentpanelcancelfrommpt")) {
                AppLogger.logInfo("MScriptObject", "mscriptObj::" + postData);
                this.scriptParams = postData;

                if (scriptParams != null) {
                    if ("true".equalsIgnoreCase(scriptParams.optString("is_show_header"))) {

                        final String message = scriptParams.optString("payment_panel_title");
                        paymentMode = "PORTAL";
                        orderId = scriptParams.optString("order_id");
                        showPaymentHeader(message);
                        activity.onLocaleChecked(false);
                    }
                }
            } else {

                requestPermissionForScript(command, postData);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void openMapDirection(final JSONObject object, final String deeplink) {
        try {
            scriptObject = object;
            pendingAction = deeplink;

            String url = ApiUrls.getInstance().getUrl("mapdirection") + "origin=" + object.optString("userlat") + "," + object.optString("userlong") + "&destination=" + object.optString("agentlat") + "," + object.optString("agentlong");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
            mapIntent.setData(Uri.parse(url));
            activity.startActivity(mapIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void requestCameraForScan(final JSONObject object, final String deeplink) {

        try {
            scriptObject = object;
            pendingAction = deeplink;
            final String camera = Manifest.permission.CAMERA;
            String[] permissions = {camera};
            activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {

                if (activity.allPermissionsGranted(result)) {

                    onStatusChanged(2014, true);
                } else {
                    activity.showSnackbarResource(R.string.permissions_denied);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void requestAllContacts(final JSONObject object) {

        try {
            scriptObject = object;
            final String contacts = Manifest.permission.READ_CONTACTS;
            String[] permissions = {contacts};
            activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {

                if (activity.allPermissionsGranted(result)) {

                    onStatusChanged(2016, true);
                } else {
                    activity.showSnackbarResource(R.string.permissions_denied);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void requestPickContact(final JSONObject object, final String deeplink) {

        try {
            scriptObject = object;
            pendingAction = deeplink;
            final String contacts = Manifest.permission.READ_CONTACTS;
            String[] permissions = {contacts};
            activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {

                if (activity.allPermissionsGranted(result)) {

                    onStatusChanged(2015, true);
                } else {
                    activity.showSnackbarResource(R.string.permissions_denied);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void shareFile(String filePath) {

        try {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            AppLogger.logInfo("SHARE PATH", "SHARE PATH: " + "before: " + filePath);
            Uri screenShotUri = FileProvider.getUriForFile(activity, "com.pelnora.selfcare.provider", new File(filePath));
            AppLogger.logInfo("SHARE PATH", "SHARE PATH: " + "after uri: " + screenShotUri);

            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent shareChooser = Intent.createChooser(sharingIntent, "Share with");

            if (shareChooser.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(shareChooser);
            } else {
                activity.showSnackbarWithTitle("", activity.getString(R.string.shareFail));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (this.fileCallback == null) {
                return;
            }
            if (intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else {
                    results = new Uri[]{Uri.parse(cameraFilePath)};
                }
            } else {
                if (this.cameraFilePath != null) {
                    results = new Uri[]{Uri.parse(cameraFilePath)};
                }
            }
        }
        this.fileCallback.onReceiveValue(results);
        this.fileCallback = null;
    }

    public void setFromLocation(int fromLocation) {
        this.fromLocation = fromLocation;
    }

    public void setPaymentListener(BackPressListener listener) {
        this.paymentListener = listener;
    }

    @Override
    public void onEvent(int dialogId, Object object) {
        AppLogger.logInfo("BrowserFragment", "OnOK");
        try {
            if (dialogId == 601 || dialogId == 701) {
                if (scriptObject != null) {

                    webView.loadUrl("javascript:onCallAbort()");
                }
                openInstallUrl(((JSONObject) object).optString("packagename"));
            } else if (dialogId == 603 || dialogId == 703) {
                activity.refreshBalanceState();
            } else {
                if (dialogId == 604 || dialogId == 704 || dialogId == -100) {
                    // these dialogs need no further action
                } else if (dialogId == 605) {

                    ApiRequests.getInstance().cancelKbzPayment(activity, orderId, this, 605);
                    AppLogger.logInfo("BrowserFragment", "BrowserFragment cancel handling: cancel mode: " + paymentMode + ", mScript: " + scriptObject + "\n Cancel Object: " + scriptParams);

                } else if (dialogId == 2021) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return;
                    }
                    if (fromLocation != AppConfig.FROM_TAB) {
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int dialogId, Object object) {
        AppLogger.logInfo("BrowserFragment", "OnCancel");
        if (dialogId == 601 || dialogId == 701) {
            if (scriptObject != null) {
                webView.loadUrl("javascript:onCallAbort()");
            }
        }
    }

    public void showLoadingView(Context context) {
        if (loaderAnim != null) {

            if ("1".equalsIgnoreCase(loaderAnim.getType())) {
                if (!TextUtils.isEmpty(loaderAnim.getBackgroundColor())) {
                    try {
                        loaderContainer.setBackgroundColor(Color.parseColor(loaderAnim.getBackgroundColor()));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                loaderContainer.setVisibility(View.VISIBLE);
                if (animView2 != null) {
                    animView2.setVisibility(View.VISIBLE);
                }
                if (animView1 != null) {
                    animView1.setVisibility(View.GONE);
                }
                if (imageView1 != null) {
                    ImageLoader.loadImageMaybeResolved(activity, loaderAnim.getPrimaryImage(), imageView1, com.pelnora.selfcare.R.drawable.no_banner, false);
                }
                if (imageView2 != null) {
                    ImageLoader.loadImageMaybeResolved(activity, loaderAnim.getSecondaryImage(), imageView2, com.pelnora.selfcare.R.drawable.no_banner, false);
                }
                return;
            } else if ("2".equalsIgnoreCase(loaderAnim.getType())
                    ||
                    "3".equalsIgnoreCase(loaderAnim.getType())) {
                if (!TextUtils.isEmpty(loaderAnim.getBackgroundColor())) {
                    try {
                        loaderContainer.setBackgroundColor(Color.parseColor(loaderAnim.getBackgroundColor()));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                loaderContainer.setVisibility(View.VISIBLE);
                if (animView1 != null) {
                    animView1.setVisibility(View.VISIBLE);
                }
                if (animView2 != null) {
                    animView2.setVisibility(View.GONE);
                }
                if (bannerImage != null) {
                    ImageLoader.loadImageMaybeResolved(activity, loaderAnim.getPrimaryImage(), bannerImage, com.pelnora.selfcare.R.drawable.no_banner, false);
                }
                return;
            }
        }
        if (!isMptUrl()) {
            if (defaultUrlActive) {
                activity.showLoadingDialog(activity);
                showingProgress = true;
            }
        }
    }

    public void captureAndSaveScreen(final JSONObject object) {

        scriptObject = object;
        final Picture picture = webView.capturePicture();
        final Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        try {

            MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "MOA_" + System.currentTimeMillis(), "desc");
            if (scriptObject != null) {

                if (scriptObject.has("success")) {

                    webView.loadUrl("javascript:" + scriptObject.optString("success") + "( '" + activity.getString(R.string.screenshotSave) + "')");
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            if (scriptObject != null) {

                if (scriptObject.has("fail")) {

                    webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "downloadfailed", R.string.downloadfailed) + "')");
                }
            }
        }
    }

    public void requestPermissionForScript(final String commandName, JSONObject object) {
        try {

            scriptObject = object;
            String[] permissions = null;
            if ("camera".equalsIgnoreCase(commandName)) {

                final String camera = Manifest.permission.CAMERA;
                permissions = new String[]{camera};
            } else if ("contact".equalsIgnoreCase(commandName)) {
                final String contacts = Manifest.permission.READ_CONTACTS;
                permissions = new String[]{contacts};
            } else if ("location".equalsIgnoreCase(commandName)) {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            }

            if (permissions != null) {
                activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {

                    if (activity.allPermissionsGranted(result)) {

                        onStatusChanged(2020, true);
                    } else {
                        activity.showSnackbarResource(R.string.permissions_denied);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void requestStoragePermission(final int requestCode, JSONObject object) {
        try {

            scriptObject = object;
            final String contacts = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] permissions = {contacts};
            activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {

                if (activity.allPermissionsGranted(result)) {

                    onStatusChanged(requestCode, true);
                } else {
                    activity.showSnackbarResource(R.string.permissions_denied);
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void captureAndShareScreen() {
        try {
            final Picture picture = webView.capturePicture();
            final Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "MOA_" + System.currentTimeMillis(), "desc");
                final String imagePath = createDownloadImagePath();
                FileOutputStream out = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                shareFile(imagePath);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void updateUiState(boolean isGone) {
        try {
            if ("true".equalsIgnoreCase(fullscreen)) {
                activity.onLocaleChecked(false);
                activity.onConnectionChecked(false);

                resetHeaderMargins();
            } else {

                if ("true".equalsIgnoreCase(showHeader)) {

                    if (config != null && config.isMptHeader()) {

                        activity.onConnectionChecked(true);
                        listener.updateToolbar(com.pelnora.selfcare.R.color.mpt_connection_text, false, true, "", com.pelnora.selfcare.R.drawable.moa_header_bkg);
                    } else if (scriptParams != null) {

                        resetHeaderMargins();
                        if (AppUtils.getLanguageCode(activity).equalsIgnoreCase("1")) {
                            showPaymentHeader(pageConfig.optString("headeren"));
                        } else {
                            showPaymentHeader(pageConfig.optString("headermm"));
                        }
                    } else {
                        if (fromType == AppConfig.FROM_PAGE_ID) {
                            resetHeaderMargins();
                            activity.onConnectionChecked(false);
                            errorView.setVisibility(View.GONE);
                            if (pageProps != null) {
                                PageHeaderUtils.setupHeader(pageProps, rightMenuContainer, activity);
                                final JSONObject pageHeader = PageHeaderUtils.getPageProps(pageProps);
                                if (pageHeader != null) {

                                    showRightMenu(PageHeaderUtils.getHeader(pageHeader));
                                }
                            }
                        } else {
                            activity.onConnectionChecked(true);
                            listener.updateToolbar(com.pelnora.selfcare.R.color.message_blue, true, false, headerTitle, com.pelnora.selfcare.R.drawable.moa_header_bkg);
                            errorView.setVisibility(View.GONE);
                        }
                    }
                } else {

                    resetHeaderMargins();
                    activity.onConnectionChecked(false);
                }

                AppLogger.logInfo("BrowserFragment", "Broser showFooter: " + showFooter);

                if ("true".equalsIgnoreCase(showFooter)) {
                    activity.onLocaleChecked(true);
                } else {
                    activity.onLocaleChecked(false);
                }
            }

            if (isGone) {
                activity.onLocaleChecked(true);
                activity.onConnectionChecked(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void requestPermissionsThen(final int requestId, String[] permissions) {
        activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {

            if (activity.allPermissionsGranted(result))
                onScanPermissionResult(requestId);
            else
                activity.showClosableMessageDialog(com.pelnora.selfcare.R.drawable.ic_appicon, "", getString(R.string.camera_permission_required), -100, getString(R.string.ok), "", this, null, true);
        });
    }

    @Override
    public void onResult(int status, JSONObject response) {
        handler.post(() -> {
            try {

                AppLogger.logInfo("BrowserFragment", "BrowserFragment: onStatusRefresh: status: " + status + ", requestJson: " + response);
                if (status == 5) {
                    statusText.setVisibility(View.GONE);
                    hideLoadingUi();
                    popupView.setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.iv_img).setTag(response);
                    popupView.findViewById(R.id.iv_img).setOnClickListener(this);
                    popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
                } else if (status == 0) {
                    if (refreshStatus == 0) {
                        hideLoadingUi();
                        return;
                    }
                    headersLoaded = false;
                    statusText.setVisibility(View.GONE);
                    url = AppUtils.getHtmlAssetUrl(activity, response);
                    AppLogger.logInfo("BrowserFragment", "BrowserFragment: onStatusRefresh: " + url);
                    final HeaderMap customHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                    customHeaders.remove("Content-Type");
                    webView.loadUrl(url, customHeaders);
                    logConsole(activity, AppUtils.getTimestampLine(), "Load URL: " + url, "", customHeaders.toString(), "", "", "", 0);
                    hideLoadingUi();
                    refreshStatus = status;
                } else if (status == 1) {
                    AppLogger.logInfo("BrowserFragment", "showingProgress: " + showingProgress);
                    statusText.setVisibility(View.GONE);
                    if (!showingProgress) {
                        showLoadingView(activity);
                    }
                } else if (status == -1) {
                    statusText.setVisibility(View.VISIBLE);
                    hideLoadingUi();
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        });
    }

    @Override
    public void onItemClick(JSONObject object, View view, int pos) {
        activity.dispatchCallback(object, 37, false);
    }

    public void hideLoadingUi() {
        try {
            activity.dismissDialog();
            loaderContainer.setVisibility(View.GONE);
            if (animView1 != null) {
                animView1.setVisibility(View.GONE);
            }
            if (animView2 != null) {
                animView2.setVisibility(View.GONE);
            }
            showingProgress = false;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_img) {
            final JSONObject zipfile = (JSONObject) v.getTag();
            FileMapping map = ChatStore.getInstance(activity).getFileMapping(zipfile.optString("name") + zipfile.optString("id"));
            AppLogger.logInfo("File mapping", "File mapping: " + map);
            if (map != null) {
                FileMover.relocateFiles(activity, new File(map.getTargetPath()), new File(map.getSourcePath()), map, false);
                progressBar.setVisibility(View.GONE);
                this.url = AppUtils.getHtmlAssetUrl(activity, zipfile);

                webView.loadUrlWithHeaders(url);
                popupView.setVisibility(View.GONE);
                return;
            }
            popupView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_cancel) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = null;
        } else if (v.getId() == R.id.tv_cancel) {
            popupView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_retry) {
            activity.dispatchPickerRequestWithOptions(200, null, this, true, true);
        } else if (v.getId() == R.id.iv_camera) {
            activity.startPickerRequestWithOptions(100, null, this, true, true);
        } else if (v.getId() == R.id.tv_mpitesan_cancel) {
            if (scriptParams != null) {
                if (scriptParams.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cancelObj", scriptParams.toString());
                    PaymentPanelCancelPopupDialog dialog = PaymentPanelCancelPopupDialog.newInstance(bundle);
                    dialog.setCallback(this);
                    dialog.show(activity.getSupportFragmentManager(), "paymentPanelCancel");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("BrowserFragment", "onCreate");
        try {
            if (getArguments() != null) {
                fromType = getArguments().getInt("from");
                if (AppConfig.FROM_PAGE_ID == fromType) {
                    pageId = getArguments().getInt("pageid");
                    activity.onConnectionChecked(false);
                    activity.onLocaleChecked(false);
                    resetHeaderMargins();
                    fetchPageProps();
                } else {
                    config = (BrowserConfig) getArguments().getSerializable("config");
                    configureUrlAndHeaders();
                    loadPageConfig();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        AppUtils.toggleLanguage(activity);

        final View v = inflater.inflate(R.layout.fragment_web_view_layout, container, false);

        try {

            AppLogger.logInfo("BrowserFragment", "onCreateView");

            headerView = v.findViewById(R.id.page_header);

            progressBar = v.findViewById(R.id.prgProcessing);
            statusText = v.findViewById(R.id.tv_statusText);

            popupView = v.findViewById(R.id.popupView);
            errorView = v.findViewById(R.id.iv_status_image_container);

            rightMenuContainer = v.findViewById(R.id.right_menu_container);
            retryButton = v.findViewById(R.id.tv_mpitesan_cancel);
            errorText = v.findViewById(R.id.tv_payment_title);
            progressBar.setVisibility(View.GONE);

            View backImg = v.findViewById(R.id.BackBtn);

            if ("prelogin".equalsIgnoreCase(source)) {

                backImg.setVisibility(View.VISIBLE);
            }

            webView = v.findViewById(R.id.webview);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }

            loaderContainer = v.findViewById(R.id.new_loader_container);

            if (!AppUtils.isUserLoggedIn(activity)) {
                activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            if (fromType == AppConfig.FROM_PAGE_ID) {
                errorView.setVisibility(View.GONE);
            }

            if (loaderAnim != null) {

                if ("1".equalsIgnoreCase(loaderAnim.getType())) {

                    animView2 = View.inflate(activity, R.layout.pull_to_refresh_five_loader_view, null);
                    imageView1 = animView2.findViewById(R.id.iv_logo1);
                    imageView2 = animView2.findViewById(R.id.iv_logo2);
                    loaderContainer.addView(animView2);
                } else if ("2".equalsIgnoreCase(loaderAnim.getType())
                        ||
                        "3".equalsIgnoreCase(loaderAnim.getType())) {


                    animView1 = View.inflate(activity, R.layout.pull_to_refresh_three_two, null);
                    bannerImage = animView1.findViewById(R.id.iv_logo);
                    loaderContainer.addView(animView1);
                }
            }

            webView.setActivity(activity);

            webView.setPelnoraActivity(activity);
            webView.setProgressBar(progressBar);

            webView.setDialogCallback(this);

            webView.setmFragment(this);

            webView.configureSettings();
            AppLogger.logInfo("BrowserFragment", "BrowserFragment cache: " + caching);


            if (isMptUrl()) {
                webView.init(false, isMptCacheRefreshTime());

                if (isMptCacheRefreshTime()) {
                    webView.clearCache(true);
                }
            } else {

                webView.init(false, !caching);
            }

            webView.setWebViewClient(new MyWebViewClient());

            webView.setWebChromeClient(new BrowserChromeClient());
            final CommonScriptInterface commonScriptInterface = new CommonScriptInterface(activity, this);
            webView.addJavascriptInterface(commonScriptInterface, "jsInterface");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        if (fromType != AppConfig.FROM_PAGE_ID) {
            updateUiState(false);
            loadPageContent();
        }

        return v;
    }

    @Override
    public void onError2(int requestId, String message) {
        super.onError2(requestId, message);

        activity.dismissDialog();
        activity.hideLoadingDialog();

        if (requestId == 602 || requestId == 702) {

            if (scriptObject != null) {
                if (scriptObject.has("onFail")) {

                    AppLogger.logInfo("CBPAY", "CBPAY: onFail: javascript:" + scriptObject.optString("onFail") + "( '" + message + "')");
                    webView.loadUrl("javascript:" + scriptObject.optString("onFail") + "('F')");
                }
            }
        } else if (requestId == 605) {
            handlePaymentPanelCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logInfo("BrowserFragment", "onDestroy: paymentPageActive: " + PelnoraApp.paymentPageActive);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PelnoraApp.paymentPageActive = false;
            }
        }, 500);
        try {
            if (pageUpdateTask != null) {
                DynamicAssetsWatcher.getInstance().removeObserver(pageUpdateTask);
            }
            AppLogger.logInfo("BrowserFragment", "BrowserFragment onDestroy called");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (AppConfig.FROM_PAGE_ID != fromType && !newInstanceFlag) {
                updateUiState(true);
            }

            LocalBroadcastManager.getInstance(activity).unregisterReceiver(resultReceiver);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDetach() {

        try {
            AppLogger.logInfo("BrowserFragment", "onDetach");
            if (isMptUrl()) {

                if (isMptCacheRefreshTime()) {
                    webView.clearAllData();

                    AppLogger.logInfo("BrowserFragment", "onDetach clearing the cache");
                } else {
                    AppLogger.logInfo("BrowserFragment", "onDetach not clearing the cache");
                }
            } else {
                if (!caching) {

                    webView.clearAllData();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.logInfo("BrowserFragment", "onHiddenChanged: hidden: " + hidden + ", isMPTURL(): " + isMptUrl() + ", " + "isVisible(): " + isVisible());
        if (!hidden) {
            updateUiState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("BrowserFragment", "onResume");
        try {
            if (fromType != AppConfig.FROM_PAGE_ID) {

                if (isVisible()) {
                    if (isMptUrl()) {
                        AnalyticsEvents.getInstance().sendPageview(activity, "M-Pitesan portal home");
                        int index = activity.getFooterIndexInDeeplink("ALL##REDIRECT##MPT");
                        if (index != -1) {
                            activity.highlightTab(index);
                        }
                    }
                }

                if (headerTitle.equalsIgnoreCase(activity.getString(R.string.ofun))) {

                    AnalyticsLogger.getInstance().logPage(activity, "Pelnora Play FunTone Tab ", "");
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /* FOR CBPAY AND  AYAPAY*/
                        if (cbPayPending) {
                            AppLogger.logInfo("CBPAY", "BrowserFragment MHEADERURL CBPAY: onresume() inside flag: " + scriptObject + "\nHeaderUrl: " + headerUrl);
                            boolean isfail = TextUtils.isEmpty(transactionId) && scriptObject != null && scriptObject.has("onFail");
                            if (isfail) {
                                cbPayPending = false;
                                Uri uri = Uri.parse(scriptObject.optString("payment_url"));
                                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                                    transactionId = uri.getQueryParameter("keyreference");
                                    handlePaymentReference();
                                }
                            }
                        } else if (ayaPayPending) {
                            AppLogger.logInfo("AYAPAY", "BrowserFragment MHEADERURL AYAPAY: onresume() inside flag: " + scriptObject + "\nHeaderUrl: " + headerUrl);
                            boolean isfail = TextUtils.isEmpty(transactionId) && scriptObject != null && scriptObject.has("onFail");
                            if (isfail) {
                                Uri uri = Uri.parse(scriptObject.optString("payment_url"));
                                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                                    handlePaymentReference();
                                    ayaPayPending = false;
                                }
                            }
                        } else if (kbzPayPending) {
                            boolean iskbfail = TextUtils.isEmpty(transactionId) && scriptObject != null;
                            if (iskbfail) {
                                transactionId = scriptObject.optString("merch_order_id");
                                ApiRequests.getInstance().getKbzPaymentStatus(activity, transactionId, BrowserFragment.this, 2010, false);
                                AppLogger.logInfo("BrowserFragment", "BrowserFragment onPaymentTransaction onResume: " + scriptObject);
                            }
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void resumeKbzPaymentForMoa(boolean isFromBrodcast) {
        try {
            PelnoraApp.paymentPageActive = true;
            if ("MOA".equalsIgnoreCase(scriptObject.optString("mode"))) {
                if (fromLocation != AppConfig.FROM_TAB) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    AppLogger.logInfo("Back click triggered", "Back click after payment triggered");
                }
                if (paymentListener != null) {
                    AppLogger.logInfo("BrowserFragment", "BrowserFragment onPaymentTransaction handleKBZPayForMOA MOA: " + scriptObject + " \n from location: " + fromLocation);
                    activity.hideLoadingDialog();
                    paymentListener.onPaymentCallback("", transactionId, scriptObject, "kbpay");
                }
                activity.onLocaleChecked(true);
            } else {
                final String sTimes = scriptObject.optString("xxafter");
                if (!TextUtils.isEmpty(sTimes) && !"null".equalsIgnoreCase(sTimes)) {
                    delaySeconds = Integer.parseInt(sTimes);
                } else {
                    delaySeconds = 1;
                }
                if (isFromBrodcast) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cbPayUrl = scriptObject.optString("deeplink");
                            transactionId = scriptObject.optString("merch_order_id");
                            ApiRequests.getInstance().getKbzPaymentStatus(activity, transactionId, BrowserFragment.this, 2010, true);
                            AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL handleKBPayForMpitesan Mpitessan: " + scriptObject + "\nnHeaderUrl: " + cbPayUrl);
                        }
                    }, delaySeconds * 1000);
                } else {
                    headersLoaded = false;
                    final HeaderMap customHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                    customHeaders.remove("Content-Type");
                    String msisdn = activity.getMsisdn();
                    String encryptedMsisdn = AppUtils.encryptMsisdn(activity, msisdn, false);

                    customHeaders.putString("X-MSISDN", encryptedMsisdn);
                    customHeaders.putString("X-IMI-CHNL", "ODP");
                    customHeaders.putString("X-IMI-LANG", activity.getLanguage());
                    customHeaders.putString("X-IMI-TRANSID", transactionId);

                    webView.loadUrl(url, customHeaders);
                    resetKbzPayState();
                    activity.dismissDialog();
                    activity.hideLoadingDialog();
                    hideLoadingUi();
                    clearScriptAndHideError();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            AppLogger.logInfo("BrowserFragment", "onViewCreated");
            if (fromType != AppConfig.FROM_PAGE_ID) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.pelnora.selfcare.audio.microphone.accept");
                filter.addAction("com.pelnora.selfcare.audio.microphone.deny");
                filter.addAction("com.pelnora.selfcare.setoffer.success");
                filter.addAction("com.pelnora.selfcare.switch.ocoin.success");
                filter.addAction("com.pelnora.selfcare.cbpay.keyreference");
                filter.addAction("com.pelnora.selfcare.ayapay.keyreference");
                filter.addAction("com.pelnora.selfcare.kbzpay.keyreference");
                LocalBroadcastManager.getInstance(activity).registerReceiver(resultReceiver, filter);

                updateUiState(false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadPageConfig() {

        if (pageConfig != null) {
            headerTitle = AppUtils.getLanguageCode(activity).equalsIgnoreCase("1") ? pageConfig.optString("headeren") : pageConfig.optString("headermm");
            fullscreen = pageConfig.optString("fullscreen");
            caching = pageConfig.optBoolean("caching", false);
            historyEnabled = pageConfig.optBoolean("mhistory", false);
            if ("true".equalsIgnoreCase(fullscreen)) {

                showHeader = "false";
                showFooter = "false";
            } else {

                showHeader = pageConfig.optString("showheader");
                showFooter = pageConfig.optString("showfooter");
            }
        } else {
            showHeader = "true";
            showFooter = "true";
        }
    }

    private void loadPageContent() {

        try {
            if (zipFile != null) {
                if ("4".equalsIgnoreCase(zipFile.optString("id"))) {
                    SecurePrefs.getInstance(activity).putString("refreshsevenstep", "true");
                    activity.markBalanceRefresh("refreshsevenstep");
                }
                pageUpdateTask = AppUtils.createDownloadRequest(activity, this, zipFile, zipFile.optBoolean("askUserToRefresh", false));
                showLoadingView(activity);
            } else if (needsPermissions) {

                final ArrayList<String> permissions = new ArrayList<>();
                for (int i = 0; i < LOCATION_CAMERA_PERMISSIONS.length; i++) {
                    if (!AppUtils.isPermissionGranted(LOCATION_CAMERA_PERMISSIONS[i], activity)) {
                        permissions.add(LOCATION_CAMERA_PERMISSIONS[i]);
                    }
                }

                if (!permissions.isEmpty()) {
                    String[] permissionsToRequest = AppUtils.toStringArray(permissions);
                    if (permissionsToRequest != null && permissionsToRequest.length > 0) {
                        activity.permissionLauncher.launch(permissionsToRequest, (Map<String, Boolean> result) -> {
                            loadLink(url, postData);
                        });
                    }
                } else {

                    loadLink(url, postData);
                }
            } else {

                loadLink(url, postData);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object object) {
        try {
            AppLogger.logInfo("BrowserFragment", "onResult");
            if (data != null) {

                AppLogger.logInfo("Filepicker", "Filepicker: Req id: " + requestCode + ", " + resultCode + ", response: " + data + ", \nname: " + data.getStringExtra("fileName") + "\nPath: " + data.getStringExtra("filePath") + ", \ndata: " + data.getData() + "\n uri: " + data.getParcelableExtra("uri"));

                if (requestCode == 200 || requestCode == 100) {

                    Uri uri[] = new Uri[1];
                    String fpath = data.getStringExtra("filePath").replace("file://", "");
                    final String formattedPath = "file://" + fpath;
                    uri[0] = Uri.parse(formattedPath);
                    AppLogger.logInfo("BrowserFragment", "onResult mUMA.onReceiveValue: " + uri + "\n" + Uri.parse(fpath));
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                    return;
                }

                InputStream imageStream = new FileInputStream(data.getStringExtra("filePath"));
                Bitmap bMap = BitmapFactory.decodeStream(imageStream);
                int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
                bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
                LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                Reader reader = new MultiFormatReader();
                Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
                Result result = reader.decode(bitmap, hints);
                final String resultValue = result.getText().toString();
                activity.showSnackbar(resultValue);
                if (scriptObject != null) {

                    if (scriptObject.has("success")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("success") + "(" + JSONObject.quote(resultValue) + ")");
                    }
                }

                activity.clearMediaPicker();
            } else {
                activity.showSnackbarResource(R.string.usercancelled);
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            if (scriptObject != null) {

                if (scriptObject.has("fail")) {

                    webView.loadUrl("javascript:" + scriptObject.optString("fail") + "(failed)");
                }
            }
        }
    }

    void handleActivityResult(ActivityResult result, int requestCode) {
        try {
            final int resultCode = result.getResultCode();
            final Intent data = result.getData();
            AppLogger.logInfo("BrowserFragment", "BrowserFragment onActivityResult: onActivityResult: " + requestCode + ", " + "onActivityResult: " + resultCode + ", data: " + data);

            if (requestCode == 2017) {

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        String scanValue = data.getStringExtra("content");
                        AppLogger.logInfo("BrowserFragment", "BrowserFragment scanValue: " + scanValue);
                        if (scriptObject != null) {

                            if (scriptObject.has("success")) {

                                AppLogger.logInfo("BrowserFragment", "BrowserFragment: " + scanValue + " calling " + scriptObject.optString("success") + "( '" + scanValue + "')");
                                // the scanned text is passed as an escaped JS string literal
                                webView.loadUrl("javascript:" + scriptObject.optString("success") + "(" + JSONObject.quote(scanValue) + ")");
                            }
                        }
                    }
                }
            } else if (requestCode == 1001 && geoCallback != null) {

                geoCallback.invoke(geoOrigin, true, false);
            } else if (requestCode == 2014) {

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final String value = data.getStringExtra("content");
                        if (scriptObject != null) {

                            if (scriptObject.has("success")) {

                                webView.loadUrl("javascript:" + scriptObject.optString("success") + "(" + JSONObject.quote(value) + ")");
                                return;
                            }
                        }
                    }
                }
                if (scriptObject != null) {

                    if (scriptObject.has("fail")) {

                        webView.loadUrl("javascript:" + scriptObject.optString("fail") + "( '" + AppStringsManager.getInstance().getStringOrResource(activity, "utstcpiynitf", R.string.utstcpiynitf) + "')");
                    }
                }
            } else if (requestCode == 2015) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        JSONObject dataTobeSent;
                        if ("mptpickcontact".equalsIgnoreCase(pendingAction)) {
                            dataTobeSent = activity.readContactNumber(data, false);
                        } else {
                            dataTobeSent = activity.readContactNumber(data, true);
                        }
                        if (dataTobeSent != null) {
                            if (scriptObject != null) {

                                if (scriptObject.has("success")) {

                                    webView.loadUrl("javascript:" + scriptObject.optString("success") + "(" + dataTobeSent + ")");
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                if (webView != null && requestCode == 1) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private class MyWebViewClient extends WebViewClient {

        long startMillis = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {

                hideLoadingUi();
                AppLogger.logInfo("BrowserFragment", "BrowserFragment onPageFinished: " + url + ", " + "end millis: " + (System.currentTimeMillis() - startMillis) + ",\n" + "mLink: " + BrowserFragment.this.url);
                logConsole(activity, "", "onPageFinished: " + url, "", "", "", "", "", 0);
                if (isMptUrl()) {
                    SecurePrefs.getInstance(activity).putString("mptcachetime_local", SecurePrefs.getInstance(activity).getString("mptcachetime"));
                }
                if ((BrowserFragment.this.url.equalsIgnoreCase(url)
                        ||
                        (BrowserFragment.this.url + "#/").equalsIgnoreCase(url)
                        ||
                        (BrowserFragment.this.url + "/#").equalsIgnoreCase(url)
                        ||
                        (BrowserFragment.this.url + "/").equalsIgnoreCase(url)
                ) && !headersLoaded) {

                    AppLogger.logInfo("BrowserFragment", "onPageFinished: BrowserFragment headers calling");
                    webView.evaluateJavascript("javascript:getheaders(" + String.valueOf(getAllHeaders()) + ")", null);

                    AppLogger.logInfo("headers all", "" + String.valueOf(getAllHeaders()));
                    if (config != null) {
                        if (config.hasExternalScript()) {

                            webView.evaluateJavascript("javascript:loadExternalScript(" + config.getExternalScript() + ")", null);
                            AppLogger.logInfo("Load External data", "Load External data: " + config.getExternalScript());
                        }
                    }
                    headersLoaded = true;


                    cbPayUrl = "";
                } else {
                    AppLogger.logInfo("BrowserFragment", "onPageFinished: BrowserFragment headers not calling");
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                super.onPageStarted(view, url, favicon);

                currentLink = url;
                if (!TextUtils.isEmpty(currentLink) && currentLink.startsWith("https://oml.onmo.com")) {
                    ignoreLandscape = false;
                }
                clearCacheForUrl(url);
                webView.setVisibility(View.VISIBLE);
                startMillis = System.currentTimeMillis();
                AppLogger.logInfo("BrowserFragment", "BrowserFragment onPageStarted: " + url);
                logConsole(activity, "", "onPageStarted: " + url, "", "", "", "", "", 0);

                if (url.contains(ApiUrls.getInstance().getUrl("callback2c2p"))) {

                    view.loadUrl("about:blank");
                    view.loadUrl("javascript:document.open();document.close();");
                    webView.stopLoading();
                    if (fromLocation != AppConfig.FROM_TAB) {
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                }
                if (url.contains(ApiUrls.getInstance().getUrl("oppcallback2c2p"))) {

                    final Uri uri = Uri.parse(url.replace("##", "___"));
                    AppLogger.logInfo("BrowserFragment", "BrowserFragment oppcallback2c2p: " + url);
                    AppLogger.logInfo("BrowserFragment", "BrowserFragment mLink: initial: " + BrowserFragment.this.url);
                    if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                        final String tid = uri.getQueryParameter("tid");
                        String deeplink = uri.getQueryParameter("deeplink");
                        if (!TextUtils.isEmpty(deeplink)) {
                            deeplink = deeplink.replace("___", "##");
                            final String headerURLCallback = deeplink;
                            headerUrl = headerURLCallback;
                            AppLogger.logInfo("BrowserFragment", "BrowserFragment MHEADERURL onPageStarted: " + scriptObject + "\nnHeaderUrl: " + headerUrl);
                            headersLoaded = false;
                            final HeaderMap customHeaders = (HeaderMap) RequestHeaders.getInstance().getHeaders(activity).clone();
                            customHeaders.remove("Content-Type");
                            String msisdn = activity.getMsisdn();
                            String encryptedMsisdn = AppUtils.encryptMsisdn(activity, msisdn, false);

                            customHeaders.putString("X-MSISDN", encryptedMsisdn);
                            customHeaders.putString("X-IMI-CHNL", "ODP");
                            customHeaders.putString("X-IMI-LANG", activity.getLanguage());
                            customHeaders.putString("X-IMI-TRANSID", tid);
                            webView.loadUrl(BrowserFragment.this.url, customHeaders);
                            clearScriptAndHideError();
                        } else {

                            view.loadUrl("about:blank");
                            view.loadUrl("javascript:document.open();document.close();");
                            webView.stopLoading();

                            if (paymentListener != null) {
                                AppLogger.logInfo("BrowserFragment", "BrowserFragment onPaymentTransaction onPageStarted");
                                paymentListener.onPaymentCallback(url, tid, "", "");
                            }

                            if (fromLocation != AppConfig.FROM_TAB) {
                                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                            }
                            activity.onLocaleChecked(true);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.logInfo("BrowserFragment", "BrowserFragment onReceivedError errorCode: " + errorCode + ", desc: " + description + ", fail url: " + failingUrl);
            webView.reloadBlankPage(view);
            hideLoadingUi();
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {

            try {
                super.onReceivedError(view, request, error);
                AppLogger.logInfo("BrowserFragment", "BrowserFragment onReceivedError WebResourceError: error code: " + error.getErrorCode() + ", desc: " + error.getErrorCode() + ", " + "obj: " + error + ", request url: " + request.getUrl());
                progressBar.setVisibility(View.GONE);
                hideLoadingUi();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                webView.handleSslError(handler, error);
                AppLogger.logInfo("BrowserFragment", "BrowserFragment onReceivedSslError SslError: " + error);
                super.onReceivedSslError(view, handler, error);
                hideLoadingUi();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String mUrl = request.getUrl().toString();
            try {
                if (!"about:blank".equalsIgnoreCase(mUrl)) {
                    logConsole(activity, "", "shouldOverrideUrlLoading: " + mUrl, "", "", "", "", "", 0);
                    if (mUrl.startsWith("intent://")) {

                        try {
                            final Intent intent = Intent.parseUri(mUrl, Intent.URI_INTENT_SCHEME);
                            // a page may only open browsable activities, not a chosen component
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);

                            startActivity(intent);
                            hideLoadingUi();
                            return true;
                        } catch (Exception e) {

                            hideLoadingUi();
                            activity.showSnackbar(e.getMessage());
                            return true;
                        }
                    } else if (mUrl.startsWith("tel:")) {
                        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mUrl));
                        startActivity(intent);
                        hideLoadingUi();
                        return true;
                    } else if (mUrl.startsWith("mailto:")) {
                        final Intent email = new Intent(Intent.ACTION_VIEW);
                        email.setData(Uri.parse(mUrl));
                        startActivity(email);
                        hideLoadingUi();
                        return true;
                    } else if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
                        return false;
                    } else {
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mUrl));
                        startActivity(i);
                        hideLoadingUi();
                        return true;
                    }
                }
            } catch (Exception e) {
                hideLoadingUi();
                AppLogger.logException(e);
                return true;
            }
            return false;
        }
    }

    private class BrowserChromeClient extends WebChromeClient {

        private CustomViewCallback customViewCallback;
        private View customView;
        private int systemUiFlags;

        @Override
        public Bitmap getDefaultVideoPoster() {
            try {
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(activity.getResources(), com.pelnora.selfcare.R.drawable.ic_default_video_poster);
                } else {
                    return super.getDefaultVideoPoster();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                return BitmapFactory.decodeResource(activity.getResources(), com.pelnora.selfcare.R.drawable.ic_default_video_poster);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            AppLogger.logInfo("BrowserFragment", "BrowserFragment--------onConsoleMessage-------: " + consoleMessage.message());
            logConsole(activity, "", "onConsoleMessage", "", "", "", "CONSOLE MSG", consoleMessage.message(), 0);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) // needed for location
        {
            AppLogger.logInfo("BrowserFragment", "BrowserFragment onGeolocationPermissionsShowPrompt");
            geoOrigin = origin;
            geoCallback = callback;
            final String fineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
            final String coarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
            String[] permissions = {fineLocation, coarseLocation};
            activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {
                geoCallback.invoke(geoOrigin, true, false);
            });

            checkLocationEnabled();
        }

        @Override
        public void onHideCustomView() {
            try {

                AppLogger.logInfo("CustomWebview", "CustomWebview: BrowserFragment onHideCustomView: " + ignoreLandscape);

                if (ignoreLandscape) {

                    ((ViewGroup) activity.findViewById(R.id.fullscreen_custom_content)).removeView(customView);
                    customView = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        activity.getWindow().setDecorFitsSystemWindows(true);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                    }
                    activity.onConnectionChecked(true);
                    activity.onLocaleChecked(true);
                    activity.findViewById(R.id.fullscreen_custom_content).setVisibility(View.GONE);
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            try {

                permissionRequest = request;
                final String[] resources = request.getResources();
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                        String[] permissions = new String[1];
                        permissions[0] = Manifest.permission.RECORD_AUDIO;
                        activity.permissionLauncher.launch(permissions, (Map<String, Boolean> result) -> {
                            if (activity.allPermissionsGranted(result)) {
                                request.grant(request.getResources());
                            } else {
                                activity.showSnackbarResource(R.string.permissions_denied);
                                request.deny();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppLogger.logInfo("All Headers onPageFinished", "BrowserFragment All Headers onPageFinished: progress: " + newProgress);
            if (newProgress >= 1) {
                if (!"about:blank".equalsIgnoreCase(currentLink) && !TextUtils.isEmpty(currentLink)) {

                    if (paymentListener == null || showProgressOnLoad) {

                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (newProgress >= 95) {
                if (!"about:blank".equalsIgnoreCase(currentLink) && !TextUtils.isEmpty(currentLink)) {
                    progressBar.setVisibility(View.GONE);
                    if (loaderContainer != null) {
                        loaderContainer.setVisibility(View.GONE);
                    }
                    hideLoadingUi();
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) // This is fullscreen view
        {
            try {

                AppLogger.logInfo("CustomWebview", "CustomWebview: BrowserFragment onShowCustomView: ignoreLandscape: " + ignoreLandscape);
                if (ignoreLandscape) {

                    if (customView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }
                    customView = view;
                    systemUiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
                    customViewCallback = callback;
                    activity.onConnectionChecked(false);
                    activity.onLocaleChecked(false);
                    activity.findViewById(R.id.fullscreen_custom_content).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.fullscreen_custom_content).bringToFront();
                    ((ViewGroup) activity.findViewById(R.id.fullscreen_custom_content)).addView(customView, new FrameLayout.LayoutParams(-1, -1));
                } else {
                    callback.onCustomViewHidden();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = callback;
            AppLogger.logInfo("BrowserFragment", "BrowserFragment onShowFileChooser...");

            PhotoOptionBottomSheetSIM sheet = PhotoOptionBottomSheetSIM.newInstance();
            sheet.setClickListener(BrowserFragment.this);
            sheet.show(activity.getSupportFragmentManager(), "bottomOptionsDialog");

            return true;
        }
    }
}
