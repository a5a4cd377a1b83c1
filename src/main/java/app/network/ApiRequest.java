/*
 * Sends one JSON POST per call on a worker thread, answering first from a local cache when a cache
 * type is set and checking that a network is up before going out. Before the call it builds a
 * header set from device, location, locale and shared base headers, then adds SHA-512 hash headers
 * salted from the OAuth value. The response's own hash is then checked against a value salted from
 * userId, and the outcome is posted on the main looper to the ResponseListener while the progress
 * dialog is closed. Setters must run before sendRequest, since the worker reads the flags, cache
 * settings and userId as they stand then.
 */
package app.network;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AppDomains;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.LocationTracker;
import app.core.RequestHeaders;
import app.core.SecurePrefs;
import app.core.ApiUrls;
import app.core.UrlCacheManager;
import app.core.AnalyticsLogger;
import app.core.SignatureHelper;
import com.google.firebase.perf.FirebasePerformance;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.LoadingDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.RequestLogWriter;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the state of one request and the worker thread writes them, so an instance is meant
 * for one sendRequest; a second call keeps the first userId and shows no dialog because finished
 * is already true.
 */
public class ApiRequest
implements ActionListener {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private final boolean reservedFlag = false;
    private final Context context;
    private final ResponseListener callback;
    /**
     * Starts as "mobile", is rewritten by isNetworkAvailable and is sent as X-IMI-NETWORK, so the
     * header reflects the check that runs just before the headers are built.
     */
    private String networkType;
    /**
     * Built header set used for the call, the log and notifySuccess; it is null until buildHeaders
     * returns, so the error path checks it.
     */
    private Headers request;
    private Thread thread;
    /**
     * Zero turns caching off, 7 drops the stored entry and goes to the network, and any other
     * value is passed through to UrlCacheManager as the entry type.
     */
    private int cacheType;
    private boolean noCache;
    private boolean useSignature;
    private boolean showProgress = true;
    private boolean hashDisabled;
    private boolean finished;
    /**
     * When this is a JSONObject, notifySuccess writes X-IMI-UID and X-IMI-OAUTH into it before
     * handing it to the listener.
     */
    private Object responseObject;
    private String url = "";
    private LoadingDialog progressDialog = null;
    private boolean lightweight = false;
    private boolean sslEnabled = false;
    private boolean useBodyHash = false;
    private String cacheName = "";
    private HeaderMap extraHeaders = null;
    /**
     * Zero means unset, and sendRequest then fills it with the current millis. It is the start
     * time for every elapsed figure, the X-IMI-UID header and the salt source in verifyHash and
     * addEncryptedHeader.
     */
    private long userId = 0L;
    /**
     * Assigned only by tryCache when cacheType is non-zero, and storeCache reads it only under the
     * same condition.
     */
    private UrlCacheManager cacheManager = null;
    private String sessionId = "";

    public ApiRequest(Context context, ResponseListener listener) {
        this.networkType = "mobile";
        this.cacheType = 0;
        this.useSignature = false;
        this.noCache = false;
        this.hashDisabled = false;
        this.finished = false;
        this.context = context;
        this.callback = listener;
    }

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setExtraHeaders(HeaderMap extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public void setUnusedOption(boolean enabled) {
    }

    public void setUnusedFlag(boolean enabled) {
    }

    /**
     * buildHeaders then strips three headers and skips X-IMI-HDR-ENCRY.
     */
    public void useLightweightHeaders() {
        this.lightweight = true;
    }

    public void setResponseObject(Object object) {
        this.responseObject = object;
    }

    @Override
    public void onEvent(int actionId, Object object) {
        // Action 99 ends the whole process through System.exit.
        if (actionId == 99) {
            System.exit(0);
            AppUtils.enabled = false;
        }
    }

    @Override
    public void onStatusEvent(int actionId, Object object) {
    }

    public void hideProgress() {
        this.showProgress = false;
    }

    /**
     * Same effect as skipHashCheck: verifyHash then returns true for every response.
     */
    public void disableHashCheck() {
        this.hashDisabled = true;
    }

    public void skipHashCheck() {
        this.hashDisabled = true;
    }

    /**
     * The dialog is created on the caller's thread; everything else runs on a new thread, and
     * every result or error is posted back to the main looper.
     */
    public void sendRequest(final int requestId, final String path, final String body) {
        if (this.showProgress && !this.finished) {
            this.progressDialog = new LoadingDialog(this.context);
            this.progressDialog.show();
        }
        this.thread = new Thread(new Runnable(){

            @Override
            public void run() {
                if (path.startsWith("http")) {
                    ApiRequest.this.url = path;
                } else {
                    ApiRequest.this.url = ApiUrls.getInstance().getUrl(path);
                }
                AppLogger.logInfo("-=-=-=-=", "API PB FLAG: " + showProgress + ", Cache: " + cacheType + ", initRequest: " + ApiRequest.this.url + ", REQ ID: " + requestId + ", Cache Name: " + ApiRequest.this.cacheName);
                try {
                    // A cache hit has already been delivered, so the request stops here; the
                    // finally block still marks it finished.
                    if (ApiRequest.this.tryCache(requestId, ApiRequest.this.cacheName)) return;
                    if (!isNetworkAvailable()) {
                        // A missing network is reported under request id -2000, not the caller's
                        // id.
                        ApiRequest.this.notifyError(-2000, ApiRequest.this.context.getString(R.string.connection_timeout), -1);
                        return;
                    }
                    RequestBody requestBody = RequestBody.create(body, JSON_MEDIA_TYPE);
                    // Only an unset userId is replaced, so a caller-supplied id is kept and
                    // elapsed times are measured from it.
                    if (ApiRequest.this.userId == 0L) {
                        ApiRequest.this.userId = System.currentTimeMillis();
                        ApiRequest.this.sessionId = AppUtils.getTimestampLine();
                    }
                    // Headers are built from the unresolved URL; buildHeaders resolves the host on
                    // its own for X-IMI-DOMAIN.
                    ApiRequest.this.request = ApiRequest.this.buildHeaders(ApiRequest.this.url, body, false, sslEnabled, noCache).build();
                    // The resolved URL replaces the field, so the call, the logs and analytics all
                    // use it.
                    ApiRequest.this.url = AppDomains.getInstance().resolveHostWithFallback(ApiRequest.this.context, ApiRequest.this.url, useSignature, sslEnabled, false, noCache);
                    Request httpRequest = new Request.Builder().headers(ApiRequest.this.request).url(ApiRequest.this.url).post(requestBody).build();
                    // Runs synchronously on this worker thread through the Firebase Performance
                    // OkHttp wrapper.
                    Response response = FirebasePerfOkHttpClient.execute(HttpClientHolder.getInstance().getClient().newCall(httpRequest));
                    // processResponse notifies the listener itself; the text it returns is only
                    // for the transaction log.
                    String responseText = ApiRequest.this.processResponse(response, ApiRequest.this.url, ApiRequest.this.request, body, requestId);
                    ApiRequest.this.logTransaction(ApiRequest.this.context, ApiRequest.this.url, body, ApiRequest.this.request.toString(), responseText, "", "", System.currentTimeMillis() - ApiRequest.this.userId);
                }
                catch (Exception exception) {
                    AppLogger.logException(exception);
                    AppLogger.logApiCall(exception, ApiRequest.this.url, System.currentTimeMillis() - ApiRequest.this.userId, -1);
                    // Any exception, including one from header building, reaches the listener as
                    // the same generic message under the caller's id with status -1.
                    ApiRequest.this.notifyError(requestId, AppStringsManager.getInstance().getStringOrResource(ApiRequest.this.context, "oswwptaas", R.string.THERE_IS_SOME_ERROR_IN_OUR_SYSTEM_PLEASE_TRY_AFTER_SOMETIME), -1);
                    Context context = ApiRequest.this.context;
                    String requestUrl = ApiRequest.this.url;
                    Headers headers = ApiRequest.this.request;
                    String headerText = "";
                    if (headers != null) {
                        headerText = headers.toString();
                    }
                    ApiRequest.this.logTransaction(context, requestUrl, body, headerText, "", "Exception", exception.getMessage(), System.currentTimeMillis() - ApiRequest.this.userId);
                    // Paths naming logsapi in either case are kept out of analytics, matching the
                    // same exclusion in processResponse and isSessionExpired.
                    if (!path.contains("logsapi") && !path.contains("Logsapi")) {
                        AnalyticsLogger.getInstance().logPageWithType(ApiRequest.this.context, "HTTP_ERROR", "Request URL: " + path + ", Exception: " + exception.getMessage(), "Exception");
                    }
                }
                finally {
                    // Set on every path, including cache hits, no network and exceptions.
                    finished = true;
                }
            }
        });
        this.thread.start();
    }

    /**
     * Only valid after sendRequest, because thread is set there.
     */
    public void cancel() {
        this.thread.interrupt();
    }

    public void setUseSignature(boolean enabled) {
        this.useSignature = enabled;
    }

    public void setNoCache(boolean enabled) {
        this.noCache = enabled;
    }

    public void setUseBodyHash(boolean enabled) {
        this.useBodyHash = enabled;
    }

    /**
     * For request id 99999 the status is prefixed to the message, for example 500 and "Bad" give
     * "500###Bad"; other ids get the bare message.
     */
    private void notifyError(final int requestId, final String message, final int statusCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestId == 99999) {
                this.callback.onError2(requestId, statusCode + "###" + message);
            } else {
                this.callback.onError2(requestId, message);
            }
            this.dismissDialog();
        });
    }

    /**
     * The headers passed in are the request's own headers, and they are null for cache hits, so
     * X-IMI-OAUTH is copied only for network results.
     */
    private void notifySuccess(final int requestId, final Object result, final boolean fromCache, final Headers headers) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.responseObject != null && this.responseObject instanceof JSONObject) {
                try {
                    JSONObject responseJson = (JSONObject)this.responseObject;
                    responseJson.put("X-IMI-UID", this.userId);
                    if (headers != null) {
                        responseJson.put("X-IMI-OAUTH", headers.get("X-IMI-OAUTH"));
                    }
                }
                catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            }
            this.callback.onApiResponse(requestId, result, fromCache, this.responseObject);
            this.dismissDialog();
        });
    }

    /**
     * Only 200 and 201 count as success; another 2xx such as 204 takes the error branch, and a 200
     * or 201 with no body falls to the generic reply at the end.
     */
    private String processResponse(Response response, String requestUrl, Headers headers, String requestBody, int requestId) throws IOException {
        Trace trace = FirebasePerformance.startTrace("processResponse");
        int code = response.code();
        if (response.isSuccessful() && (code == 200 || code == 201)) {
            ResponseBody responseBody = response.body();
            // A marker exception is passed only so logApiCall records the timing of a success.
            AppLogger.logApiCall(new Exception("API Time Capture"), requestUrl, System.currentTimeMillis() - this.userId, code);
            if (responseBody != null) {
                String responseText = readBody(responseBody, trace);
                // The token is saved before parsing, so it is stored even when the session has
                // expired or the hash check fails.
                this.saveSubjectToken(response);
                JSONObject responseJson = null;
                try {
                    AppLogger.logInfo("Request: ", "Response Time: " + (System.currentTimeMillis() - this.userId) + "\nRequest API: " + requestUrl + "\nRequest Body: " + requestBody + "\nResponse: " + responseText);
                    // A body that is not JSON throws here and is only logged; responseJson stays
                    // null, the hash check still runs, and the raw text is delivered.
                    responseJson = new JSONObject(responseText.toString());
                    // Session expiry is reported under id -1000 with the HTTP code and returns
                    // before the hash is checked.
                    if (this.isSessionExpired(responseJson, requestUrl)) {
                        this.notifyError(-1000, this.context.getString(R.string.session_expired), code);
                        String result = responseJson.toString();
                        trace.stop();
                        return result;
                    }
                    // Only a body with status_code "0" whose hash matches is cached, so failed
                    // answers are never served from cache.
                    if ("0".equalsIgnoreCase(responseJson.optString("status_code")) && this.verifyHash(responseText, response.header("X-IMI-OAUTH"))) {
                        this.storeCache(responseText);
                    }
                }
                catch (Exception exception) {
                    AppLogger.logException(exception);
                }
                // A hash mismatch becomes the generic error with the HTTP code, even for a body
                // that parsed.
                if (!this.verifyHash(responseText, response.header("X-IMI-OAUTH"))) {
                    this.notifyError(requestId, AppStringsManager.getInstance().getStringOrResource(this.context, "oswwptaas", R.string.THERE_IS_SOME_ERROR_IN_OUR_SYSTEM_PLEASE_TRY_AFTER_SOMETIME), code);
                    String result = responseText.toString();
                    trace.stop();
                    return result;
                }
                // The parsed JSONObject is sent when parsing worked, otherwise the plain text.
                this.notifySuccess(requestId, responseJson == null ? responseText : responseJson, false, headers);
                String result = responseText.toString();
                trace.stop();
                return result;
            }
        } else {
            AppLogger.logInfo("Request: ", "Response Time: " + (System.currentTimeMillis() - this.userId) + "\nRequest API: " + requestUrl + "\nRequest Body: " + requestBody + "\nResponse Code: " + code);
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String responseText = readBody(responseBody, trace);
                // headers is non-null here, because processResponse is only reached after
                // buildHeaders returned.
                this.logTransaction(this.context, requestUrl, requestBody, headers.toString(), responseText, "", "", System.currentTimeMillis() - this.userId);
            }
            if (!(requestUrl.contains("logsapi") || requestUrl.contains("Logsapi"))) {
                AnalyticsLogger.getInstance().logPageWithType(this.context, "HTTP_ERROR", "Request URL: " + requestUrl, "HTTP Code: " + code);
            }
        }
        // Reached for non-200/201 codes and for a success code without a body; the status line's
        // message goes to the listener.
        String message = response.message();
        this.notifyError(requestId, message, code);
        trace.stop();
        return message;
    }

    /** The body's text; a failed read stops the request's trace before the error goes on. */
    static String readBody(ResponseBody responseBody, Trace trace) throws IOException {
        // An OkHttp body can be read only once, so callers keep the returned text.
        try {
            return responseBody.string();
        }
        catch (IOException exception) {
            trace.stop();
            throw exception;
        }
    }

    /**
     * Stores the raw response text under cacheName with the configured type.
     */
    private void storeCache(Object object) {
        if (this.cacheType != 0) {
            this.cacheManager.putCached(this.context, this.cacheName, this.cacheType, object);
        }
    }

    /**
     * Joins nine header values and userId with "$" in a fixed order, then hashes them with a salt
     * taken from the OAuth value. A missing X-IMI-OAUTH makes trim throw, and the header is then
     * left out; any other missing value enters the hash as "null".
     */
    private void addEncryptedHeader(Headers.Builder builder) {
        try {
            String oauth = builder.get("X-IMI-OAUTH").trim();
            String headerValue = builder.get("X-OS") + "$" + builder.get("X-IMI-REG-STATUS") + "$" + builder.get("X-IMI-DEV-ID") + "$" + builder.get("X-IMI-DEVICESTATUS") + "$" + oauth + "$" + builder.get("X-IMI-AUTHKEY") + "$" + builder.get("X-IMI-VERSION") + "$" + this.userId + "$" + builder.get("X-IMI-ADID");
            SignatureHelper signatureHelper = new SignatureHelper();
            headerValue = signatureHelper.sha512Hex(headerValue + "&salt=" + signatureHelper.oddChars(oauth));
            builder.add("X-IMI-HDR-ENCRY", headerValue);
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    /**
     * Without an X-IMI-OAUTH header no hash header is added. Signing or SSL mode wins over body
     * hashing, and only that variant mixes X-IMI-DT in and uses the X-IMI-SIGNATURE name.
     * verifyHash picks its variant by the same rule.
     */
    private void addSignatureHeader(String body, Headers.Builder builder) {
        SignatureHelper signatureHelper = new SignatureHelper();
        String oauth = builder.get("X-IMI-OAUTH");
        if (oauth == null) {
            return;
        }
        String hash;
        if (this.useSignature || this.sslEnabled) {
            hash = signatureHelper.sha512Hex("REQBODY=" + body + "&SALT=" + signatureHelper.oddChars(oauth) + "&DT=" + builder.get("X-IMI-DT"));
            builder.add("X-IMI-SIGNATURE", hash);
            return;
        } else if (this.useBodyHash) {
            hash = signatureHelper.sha512Hex("REQBODY=" + body + "&SALT=" + signatureHelper.oddChars(oauth));
            builder.add("X-IMI-HASH", hash);
            return;
        } else {
            hash = signatureHelper.sha512Hex(body + "&salt=" + signatureHelper.oddChars(oauth));
            builder.add("X-IMI-HASH", hash);
            return;
        }
    }

    /**
     * Later checks overwrite earlier ones, so Wi-Fi plus VPN gives "mobile". Ethernet counts as
     * available but leaves networkType as it was.
     */
    private boolean isNetworkAvailable() {
        try {
            if (this.context == null) {
                return false;
            }
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
            if (connectivityManager == null) {
                return false;
            }
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    this.networkType = "wifi";
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    this.networkType = "mobile";
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    this.networkType = "mobile";
                }
            }
            boolean available = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
            return available;
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
            return false;
        }
    }

    /**
     * Mirrors addSignatureHeader's choice of format but salts with userId's decimal text. The
     * comparison ignores case, and a null received hash never matches.
     */
    private boolean verifyHash(Object body, String receivedHash) {
        if (this.hashDisabled) {
            return true;
        }
        SignatureHelper signatureHelper = new SignatureHelper();
        String hash = this.useSignature || this.sslEnabled ? signatureHelper.sha512Hex("REQBODY=" + body + "&SALT=" + signatureHelper.oddChars(this.userId + "")) : (this.useBodyHash ? signatureHelper.sha512Hex("REQBODY=" + body + "&SALT=" + signatureHelper.oddChars(this.userId + "")) : signatureHelper.sha512Hex(body + "&salt=" + signatureHelper.oddChars(this.userId + "")));
        return hash.equalsIgnoreCase(receivedHash);
    }

    /**
     * The reference is cleared even when dismiss throws, so a later call does not retry a broken
     * dialog.
     */
    private void dismissDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
            this.progressDialog = null;
        }
    }

    /**
     * The US locale keeps ASCII digits on any device locale; the time is local. It feeds X-IMI-DT
     * and so the signature.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order, or "" when there is none or
     * the lookup fails.
     */
    public static String localIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaceList = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceList.hasMoreElements()) {
                Enumeration<InetAddress> inetAddressEnumeration = networkInterfaceList.nextElement().getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();
                    if (inetAddress.isLoopbackAddress() || !(inetAddress instanceof Inet4Address)) continue;
                    return inetAddress.getHostAddress();
                }
            }
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
        return "";
    }

    /**
     * Order matters: fixed headers first, then base headers and extra headers each replace
     * same-named ones, then the hash header sees the final X-IMI-OAUTH, and last comes either
     * lightweight stripping or the encrypted header.
     */
    private Headers.Builder buildHeaders(String url, String body, boolean isDev, boolean sslEnabled, boolean noCache) throws CloneNotSupportedException {
        Trace trace = FirebasePerformance.startTrace("getHeadersMethod");
        Headers.Builder builder = new Headers.Builder();
        if (this.extraHeaders == null) {
            this.extraHeaders = new HeaderMap();
        }
        HeaderMap baseHeaders = RequestHeaders.getInstance().getHeaders(this.context);
        baseHeaders = (HeaderMap)baseHeaders.clone();
        // A cached value of -1 sends X-IMI-REG-STATUS as an empty string.
        builder.add("X-IMI-REG-STATUS", AppUtils.getCachedIntValue() == -1 ? "" : AppUtils.getCachedIntValue() + "").add("X-IMI-DT", this.currentTimestamp()).add("X-IMI-VPN", AppUtils.getVpnStatus(this.context) + "").add("X-IMI-FORWARDIP", this.localIpAddress()).add("X-IMI-LANG", AppUtils.getLanguageCode(this.context)).add("X-IMI-LAT", LocationTracker.getInstance().getLatitude() + "").add("X-IMI-LON", LocationTracker.getInstance().getLongitude() + "").add("X-IMI-UID", this.userId + "").add("X-IMI-NETWORK", this.networkType).add("Connection", "close").add("Content-Type", "application/json");
        builder.add("X-IMI-DOMAIN", "https://" + AppUtils.getHostName(AppDomains.getInstance().resolveHostWithFallback(this.context, url, isDev, sslEnabled, true, noCache)));
        String address = LocationTracker.getInstance().getAddress();
        address = address.trim();
        try {
            if (address.length() > 0) {
                // Keeps only the listed ASCII characters, which OkHttp accepts in header values;
                // "Rue é 5" becomes "Rue  5".
                address = address.replaceAll("[^a-zA-Z0-9$ _()/&#.,:;-]", "");
                builder.add("X-IMI-HOMEADDR", address.replace("+", " "));
            }
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
        Enumeration baseKeys = baseHeaders.keys();
        while (baseKeys.hasMoreElements()) {
            String key = baseKeys.nextElement().toString();
            String value = baseHeaders.getString(key);
            // removeAll before add makes the map's value replace an earlier one instead of adding
            // a second header.
            builder.removeAll(key);
            builder.add(key, value);
        }
        Enumeration enumeration = this.extraHeaders.keys();
        while (enumeration.hasMoreElements()) {
            String key = enumeration.nextElement().toString();
            String value = this.extraHeaders.getString(key);
            builder.removeAll(key);
            builder.add(key, value);
        }
        this.addSignatureHeader(body, builder);
        // Lightweight requests keep the hash header but get no X-IMI-HDR-ENCRY.
        if (this.lightweight) {
            builder.removeAll("X-IMI-App-User-Agent");
            builder.removeAll("X-IMI-HOMEADDR");
            builder.removeAll("X-IMI-ADID");
            trace.stop();
            return builder;
        }
        this.addEncryptedHeader(builder);
        trace.stop();
        return builder;
    }

    /**
     * A hit must parse as a JSONObject; cached text that does not parse throws, is logged, and the
     * request goes to the network.
     */
    private boolean tryCache(int requestId, String cacheKey) {
        try {
            if (this.cacheType != 0) {
                this.cacheManager = UrlCacheManager.getInstance();
                int type = this.cacheType;
                // type 7 means the cached entry is dropped and the request goes to the network
                if (type == 7) {
                    this.cacheManager.removeCacheEntry(cacheKey, this.context);
                    return false;
                }
                Object cached = this.cacheManager.getCached(this.context, cacheKey, type);
                if (cached != null) {
                    // Marked as from cache, with no headers, so no X-IMI-OAUTH is copied.
                    this.notifySuccess(requestId, new JSONObject(cached.toString()), true, null);
                    return true;
                }
            }
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
        return false;
    }

    private boolean isSessionExpired(JSONObject response, String requestUrl) throws JSONException {
        // status_code 996, 995 or 902 counts as an expired session, except on logsapi URLs; has()
        // guards getString against a missing key.
        return response.has("status_code") && (response.getString("status_code").equalsIgnoreCase("996") || response.getString("status_code").equalsIgnoreCase("995") || response.getString("status_code").equalsIgnoreCase("902")) && !requestUrl.contains("logsapi") && !requestUrl.contains("Logsapi");
    }

    private void logTransaction(Context context, String requestUrl, String requestBody, String headerText, Object response, String exTitle, String exMsg, long elapsed) {
        // A null response is logged as an empty string.
        if (response == null) {
            response = "";
        }
        RequestLogWriter.writeRequestLog(context, this.sessionId, requestUrl, requestBody, headerText, response.toString(), exTitle, exMsg, elapsed);
    }

    private void saveSubjectToken(Response response) {
        try {
            String token = response.header("X-Subject-Token");
            // Only a non-empty X-Subject-Token overwrites the stored one; otherwise the earlier
            // value stays.
            if (!TextUtils.isEmpty(token)) {
                SecurePrefs.getInstance(this.context).putString("X-Subject-Token", token);
            }
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }
}
