/*
 * Sends a signed JSON POST on a background thread and reports the outcome on the main thread
 * through the listener given at construction. sendRequest can show a loading dialog, resolves
 * relative URLs through ApiUrls, checks connectivity, signs the body in buildHeaders and runs the
 * call with a client from HttpClientHolder. processResponse then hands the result to deliverResult
 * or deliverError; both post to the main looper and dismiss the dialog. The calling thread, the
 * worker and the main-thread posts all share requestStart, progressDialog and finished.
 */
package app.network;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.ApiUrls;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.UrlCacheManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.firebase.perf.FirebasePerformance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.LoadingDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.CryptoDateUtils;
import com.pelnora.selfcare.utils.RequestLogWriter;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Posts JSON request bodies to the backend. {@link #sendRequest} signs the
 * request headers, executes the request off the UI thread, optionally shows a
 * busy dialog, and reports the outcome on the main thread through the
 * registered {@link ResponseListener}.
 */
public class ApiRequester implements ActionListener {

    private final Context context;
    /**
     * Gets both success and error callbacks, always on the main thread.
     */
    private final ResponseListener callback;
    private final boolean keepAlive = false;
    /**
     * Cleared by disableDialog, which takes effect only if called before sendRequest.
     */
    private boolean showDialog = true;
    /**
     * Returned with every success; when it is a JSONObject, deliverResult writes timing and header
     * values into this same object before the callback.
     */
    private Object extraData;
    /**
     * Read only when building log text, where null is written as an empty string.
     */
    private HeaderMap responseHeaders = null;
    private Thread worker;
    private int attempts = 0;
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json; charset=utf-8");
    private UrlCacheManager clientCache = null;
    /**
     * Epoch millis taken just before the request is built; every elapsed time in the logs is
     * measured from it, and deliverResult stores it under "X-IMI-UID".
     */
    private long requestStart = 0;
    private String responseBody = "";
    private boolean flag = false;
    /**
     * Created on the calling thread in sendRequest and cleared by dismissDialog on the main
     * thread.
     */
    private LoadingDialog progressDialog = null;
    private String networkType = "mobile";
    /**
     * Set by the worker's finally block, so once one request has ended this instance shows no more
     * dialogs.
     */
    private boolean finished = false;

    public ApiRequester(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Network check via NetworkCapabilities of the active network. */
    private boolean hasNetwork() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            Network net = cm.getActiveNetwork();
            if (net == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(net);
            if (caps == null) return false;
            // Only cellular, Wi-Fi, Ethernet or VPN transports count as online; any exception,
            // such as a SecurityException from the connectivity calls, also yields false.
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /** Dismisses the loading dialog; a failure is logged and the dialog
     *  reference is cleared anyway. */
    private void dismissDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            AppLogger.logException(e);
            progressDialog = null;
        }
    }

    /** Signed headers: UCC auth scheme with a per-request timestamp and signature. */
    private Headers.Builder buildHeaders(String soap, String dateStr) {
        // The performance trace covers only header construction, signing included.
        Trace nReq = FirebasePerformance.startTrace("getHeadersMethod");
        Headers.Builder headers = new Headers.Builder();
        // The signature covers the method, the body and dateStr, and the same dateStr is sent as
        // X-Date, so both headers must come from one call.
        String sign = "UCC " + AppUtils.getSysAccount(context) + ":"
                + CryptoDateUtils.signRequest("POST", soap, dateStr,
                        AppUtils.getSecretKey(context));
        headers.add("X-Date", dateStr).add("Authorization", sign);
        nReq.stop();
        return headers;
    }

    /** Writes one request log entry; a null response is logged as an empty string. */
    private void logRequest(Context context, String url, String request,
                            String requestHeaders, Object response,
                            String requestMethod, String exception, long timeTaken) {
        RequestLogWriter.writeRequestLog(context, "", url, request, requestHeaders,
                response != null ? response.toString() : "",
                requestMethod, exception, timeTaken);
    }

    /**
     * Turns an HTTP response into the final outcome: logs success/failure,
     * fires the error/success callback on the main thread, and returns the
     * text to record in the request log. A response that is not a successful
     * 200/201 still gets its body logged before the error callback fires.
     */
    private String processResponse(Response response, String url,
                                   Headers headers, String request, int id) throws IOException {
        Trace parRsp = FirebasePerformance.startTrace("processResponse");
        String resp = "";
        Object finalReturn;
        JSONObject jRet;
        int code = response.code();
        // Only 200 and 201 take this branch; another 2xx such as 204 falls into the error branch
        // and is reported as an error.
        if (response.isSuccessful() && (code == 200 || code == 201)) {
            ResponseBody body = response.body();
            AppLogger.logApiCall(new Exception("API Time Capture"), url,
                    System.currentTimeMillis() - this.requestStart, code);
            // A success with a null body skips this block and falls through to the error delivery
            // below with the status message.
            if (body != null) {
                resp = ApiRequest.readBody(body, parRsp);
                try {
                    AppLogger.logInfo("Request: ", ".\n"
                            + "Request API: " + url + "\n"
                            + "Request Headers: " + headers + "\n"
                            + "Request Body: " + request + "\n"
                            + "Response: " + resp);
                    // A body that is not valid JSON leaves jRet null, so the raw string is
                    // delivered instead.
                    jRet = new JSONObject(resp.toString());
                } catch (Exception e) {
                    jRet = null;
                    AppLogger.logException(e);
                }
                finalReturn = (jRet != null) ? jRet : resp;
                final int reqId = id;
                final Object refReturn = finalReturn;
                final boolean finalUseCache = false;
                final Headers finalRspHeaders = response.headers();
                deliverResult(reqId, refReturn, finalUseCache, finalRspHeaders);
                // When the body parsed, the returned log text is the re-serialised JSON, not the
                // raw body.
                resp = (jRet != null) ? jRet.toString() : resp;
                parRsp.stop();
                return resp;
            }
        } else {
            ResponseBody body = response.body();
            if (body != null) {
                resp = ApiRequest.readBody(body, parRsp);
                final String logRsp = resp;
                // sendRequest writes a second log entry afterwards with the status message this
                // method returns.
                logRequest(this.context, url, request, headers.toString(), logRsp, "", "",
                        System.currentTimeMillis() - this.requestStart);
            }

            // Failures of log-API calls are not reported to analytics
            if (!url.contains("logsapi") && !url.contains("Logsapi")) {
                AnalyticsLogger.getInstance().logPageWithType(this.context, "HTTP_ERROR",
                        "Request URL: " + url, "HTTP Code: " + code);
            }
        }

        // On every error path the listener gets the HTTP status message, such as "Not Found", not
        // the response body.
        resp = response.message();
        final int reqId = id;
        final String refResp = resp;
        final int rspCode = code;
        deliverError(reqId, refResp, rspCode);
        parRsp.stop();
        return resp;
    }

    /** Main-thread error delivery. For request id 99999 the HTTP code is
     *  prefixed to the body as "code###body". */
    private void deliverError(int requestId, String body, int code) {
        // Posting to the main looper runs the listener and the dialog on the UI thread whatever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> {
            // For example, code 500 with message "Internal Server Error" is delivered as
            // "500###Internal Server Error".
            if (requestId == 99999) {
                callback.onError2(requestId, code + "###" + body);
            } else {
                callback.onError2(requestId, body);
            }
            dismissDialog();
        });
    }

    private void deliverResult(int requestId, Object result, boolean cached, Headers headers) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (extraData instanceof JSONObject) {
                try {
                    JSONObject retObj = (JSONObject) extraData;
                    // requestStart is stored as a long, so the listener sees the epoch millis when
                    // the request started.
                    retObj.put("X-IMI-UID", requestStart);
                    if (headers != null) {
                        // If the response lacks that header, get returns null and JSONObject.put
                        // with null removes the key.
                        retObj.put("X-IMI-OAUTH", headers.get("X-IMI-OAUTH"));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            callback.onApiResponse(requestId, result, cached, extraData);
            dismissDialog();
        });
    }
    @Override
    public void onStatusEvent(int id, Object data) {

    }
    @Override
    public void onEvent(int id, Object data) {
        // Event id 99 ends the process; all other ids are ignored.
        if (id == 99) {
            System.exit(0);
            AppUtils.enabled = false;
        }
    }

    /**
     * Has to be called before sendRequest, because the dialog is created synchronously there.
     */
    public void disableDialog() {
        showDialog = false;
    }

    /**
     * Signs and executes the request on a background thread, delivering the
     * result back on the main thread. The dialog (if enabled and not already
     * finished) is shown on the calling thread before handing off.
     *
     * @param requestId id echoed back to the listener for this request
     * @param url       full endpoint URL or path resolved against app base URLs
     * @param soap      pre-built raw request body
     */
    public void sendRequest(final int requestId, final String url, final String soap) {
        // The dialog is created and shown on the calling thread before the worker starts.
        if (showDialog && !finished) {
            progressDialog = new LoadingDialog(context);
            progressDialog.show();
        }
        // Each call replaces worker; an earlier thread keeps running.
        worker = new Thread(() -> {
            String URL = url;
            String adRsp = "";
            // A value not starting with "http" is treated as a key and resolved through ApiUrls; a
            // full URL is used as it is.
            if (!url.startsWith("http")) {
                URL = ApiUrls.getInstance().getUrl(url);
            }
            AppLogger.logInfo("-=-=-=-=", "PB FLAG: " + showDialog + ", initRequest: " + URL + ", REQ ID: " + requestId);
            try {
                if (!hasNetwork()) {
                    // Reports id -2000 instead of requestId, so listeners must handle that id on
                    // its own; code -1 means the message is not prefixed.
                    deliverError(-2000, context.getString(R.string.err_net_error), -1);
                    return;
                }
                RequestBody sBody = RequestBody.create(soap, JSON_MEDIA_TYPE);
                // Timing starts after the connectivity check and before signing.
                this.requestStart = System.currentTimeMillis();
                String dateStr = CryptoDateUtils.currentDateTime();
                Headers.Builder headers = buildHeaders(soap, dateStr);
                Headers hds = headers.build();
                Request sReq = new Request.Builder().headers(hds)
                        .url(URL).post(sBody).build();
                // getClient builds a new client each time, with the shared 45-second timeouts.
                OkHttpClient sClient = HttpClientHolder.getInstance().getClient();
                // Blocks this worker thread until the response arrives; the Firebase wrapper
                // records network metrics for the call.
                Response rsp = FirebasePerfOkHttpClient.execute(sClient.newCall(sReq));
                String rspString = processResponse(rsp, URL, hds, soap, requestId);
                // Every response that did not throw is logged here, error responses included.
                adRsp = rspString;
                logRequest(this.context, URL, soap, hds.toString(), adRsp,
                        "", "", System.currentTimeMillis() - this.requestStart);
                AppLogger.logInfo("Request::", URL + "\n HEADERS::"
                        + (responseHeaders != null ? responseHeaders.toString() : "") + "RESPONSE::" + adRsp);
            } catch (Exception e) {
                // Any exception, such as a timeout, an I/O failure or one thrown inside
                // processResponse, reports requestId with a localised fallback message and code
                // -1.
                AppLogger.logException(e);
                AppLogger.logApiCall(e, URL, System.currentTimeMillis() - this.requestStart, -1);
                AppStringsManager stringsManager = AppStringsManager.getInstance();
                // Looks up a configurable string by key and falls back to the bundled resource.
                String errMsg = stringsManager.getStringOrResource(context, "oswwptaas", R.string.err_request_failed);
                deliverError(requestId, errMsg, -1);

                logRequest(this.context, URL, soap, responseHeaders != null ? responseHeaders.toString() : "", "", "Exception", e.getMessage(), System.currentTimeMillis() - this.requestStart);

                // Failures of log-API calls are not reported to analytics
                if (!url.contains("logsapi") && !url.contains("Logsapi")) {
                    AnalyticsLogger.getInstance().logPageWithType(this.context, "HTTP_ERROR",
                            "Request URL: " + url + ", Exception: " + e.getMessage(), "Exception");
                }
            } finally {
                // Runs even after the no-network return inside try, so finished is set on every
                // path.
                finished = true;
            }
        });
        worker.start();
    }

    /**
     * Read on the main thread at delivery, so it must be set before the response arrives.
     */
    public void setExtraData(Object data) {
        extraData = data;
    }
}
