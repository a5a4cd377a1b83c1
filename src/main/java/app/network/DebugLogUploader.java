/*
 * Uploads one file as a multipart POST over HTTPS and reports progress and outcome to a
 * DownloadListener on the main thread. startUpload records the request id, key, user id and token,
 * checks connectivity, then runs uploadFile on a new thread. uploadFile resolves the URL from the
 * key, names the part from AppUtils.getMsisdn and a timestamp, opens the connection with fixed and
 * signed headers, layers the caller's HeaderMap on top, streams the file in chunks of at most one
 * megabyte and parses the JSON reply. Call setHeaders before startUpload: without a HeaderMap,
 * uploadFile fails at its first header read and reports the general error.
 */
package app.network;

import ApiCallbacks.DownloadListener;

import app.core.ApiUrls;
import app.core.AppDomains;
import app.core.HeaderMap;
import app.core.SignatureHelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class DebugLogUploader {

    private final Context context;
    private final DownloadListener callback;
    /**
     * Shared main-thread handler. The JSON status branches post through it, while the post helpers
     * create their own main-looper handlers.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These two values must match the boundary declared in the Content-Type header. The body opens
     * with "--*****" and closes with "--*****--".
     */
    String twoHyphens = "--";
    String boundary = "*****";
    private boolean testMode;
    private HeaderMap headers;
    private String apiKey;
    /**
     * Stays -1 until startUpload runs, and is echoed back in every callback so the listener can
     * tell requests apart.
     */
    private int requestId = -1;
    /**
     * Read by the upload thread between chunks and after the response arrives. Once it is true, no
     * further callback is sent.
     */
    private boolean cancelled = false;
    /**
     * Start of the whole request, used only for the elapsed time given to AppLogger.logApiCall.
     * The transfer-rate maths uses a separate local copy.
     */
    private long startTime = 0;
    private String oauthToken = "";
    private String userId = "";
    /**
     * Raw text appended after the filename parameter of the part's Content-Disposition line. It is
     * empty unless something assigns it.
     */
    private String extraDisposition = "";
    private String fileName = "";

    public DebugLogUploader(Context context, DownloadListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Produces fourteen digits: two each for day, month, hour, minute and second, plus a
     * four-digit year. The English locale keeps the digits Western.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date());
    }

    /**
     * The result is the getMsisdn value, an underscore, the timestamp and ".txt", so two uploads
     * within the same second get the same name.
     */
    private String buildFileName() {
        return AppUtils.getMsisdn(context) + "_" + currentTimestamp() + ".txt";
    }

    /**
     * The connection is wrapped by FirebasePerfUrlConnection.instrument before it is configured.
     * Both the read and connect timeouts are 60 seconds.
     */
    private HttpsURLConnection openUploadConnection(File file, URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        String httpurl = url.getQuery();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("ENCTYPE", "multipart/form-data");
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
        connection.setRequestProperty("uploaded_file", fileName);
        connection.setRequestProperty("channel", "ANDROID");
        connection.setRequestProperty("photo_file", fileName);
        connection.setRequestProperty("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
        connection.setRequestProperty("X-IMI-UID", "" + System.currentTimeMillis());
        connection.setReadTimeout(60 * 1000);
        connection.setConnectTimeout(60 * 1000);
        // Signing happens only when the URL has a query string. The hash input is that query plus
        // "&salt=" plus SignatureHelper.oddChars of the token.
        if (httpurl != null) {
            // An empty token is replaced by the current milliseconds and stored back in the field.
            // The same value then feeds the salt and is sent as X-IMI-OAUTH, so hash and header
            // stay consistent.
            if (oauthToken.length() == 0)
                oauthToken = "" + System.currentTimeMillis();
            SignatureHelper sign = new SignatureHelper();
            connection.setRequestProperty("X-IMI-HASH", sign.sha512Hex(httpurl +
                    "&salt=" +
                    sign.oddChars(oauthToken)));
            connection.setRequestProperty("X-IMI-OAUTH", oauthToken);
        }
        return connection;
    }

    /**
     * Returns false when the connectivity service is missing, there is no active network, or that
     * network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Hops to the main looper so the listener always runs on the UI thread, whichever thread
     * reports the failure.
     */
    private void postFailure(final int statusCode, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(statusCode, message));
    }

    /**
     * Event 1 carries a five-element Long array: percent, bytes sent, total size, elapsed
     * milliseconds, and estimated remaining milliseconds.
     */
    private void postProgress(final Long... values) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onUploadEvent(this.context, 1, 0, 0,
                        values, this.requestId, this.userId, null));
    }

    /**
     * Event 2 carries the server's JSON reply re-serialised as a string.
     */
    private void postSuccess(final Object result) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onUploadEvent(this.context, 2, 0, 0,
                        result, this.requestId, this.userId, null));
    }

    /**
     * Routes a final result to the caller's callback.
     * Only the statuses 0, -1 and -1000 are delivered; any other status is dropped.
     */
    private void deliverResult(int status, final String result) {
        switch (status) {
            default:
                break;
            case 0:
                callback.onUploadEvent(this.context, 0, 0, 0,
                        result, this.requestId, this.userId, null);
                break;
            case -1:
                callback.onUploadEvent(this.context, -1, 0, 0,
                        result, this.requestId, this.userId, null);
                break;
            case -1000:
                callback.onUploadEvent(this.context, -1000, 0, 0,
                        result, this.requestId, this.userId, null);
                break;
        }
    }

    /**
     * The parameter is used as the file path. A missing, non-regular or empty file returns before
     * any request is made and fires no callback.
     */
    private void uploadFile(String msisdn) {
        String logTag = "DebugLogAlarmService";
        File file = new File(msisdn);
        AppLogger.logInfo(logTag, "DebugLogAlarmService FILE SIZE IN BYTES: " + file.length());
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        String str;
        FileInputStream fis = null;
        HttpsURLConnection connection = null;
        DataOutputStream dos = null;
        URL url = null;
        InputStream is = null;
        try {
            // This local copy drives the transfer-rate estimate. The field copy is reset here so
            // logged API times cover only this attempt.
            long startTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            fis = new FileInputStream(file);
            String host = ApiUrls.getInstance().getUrl(apiKey);
            String res = AppDomains.getInstance().resolveHostWithFallback(context, host, testMode, false, false, false);
            url = new URL(res);
            // Must be set before openUploadConnection, which copies fileName into the
            // uploaded_file and photo_file request headers.
            fileName = buildFileName();
            connection = openUploadConnection(file, url);
            // Caller headers are applied after the built-in ones, so a key already set, such as
            // channel, is replaced by the HeaderMap value.
            Enumeration enu = headers.keys();
            while (enu.hasMoreElements()) {
                String key = enu.nextElement().toString();
                String value = headers.get(key).toString();
                str = value;
                connection.setRequestProperty(key, str);
            }
            dos = new DataOutputStream(connection.getOutputStream());
            // Opens the single form part. The blank line written next separates the part headers
            // from the raw file bytes.
            dos.writeBytes(this.twoHyphens + this.boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + fileName + "\";" + extraDisposition + "\r\n");
            dos.writeBytes("\r\n");
            int bytesAvailable = fis.available();
            int maxBufferSize = 1024 * 1024;
            // The buffer is sized once from the first available() result, capped at 1 MiB. Later
            // chunks reuse it and are capped the same way.
            int chunkSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] xBytes = new byte[chunkSize];
            long size = (long) bytesAvailable;
            int readCount = fis.read(xBytes, 0, chunkSize);
            long bytesSent = 0;
            while (readCount > 0) {
                if (cancelled)
                    break;
                else {
                    bytesSent += (long) readCount;
                    // Integer percent, for example a 3,000,000-byte file after a first read of
                    // 1,048,576 bytes gives 104,857,600 / 3,000,000 = 34.
                    Long progress = 100 * bytesSent / size;
                    Long sent = bytesSent;
                    long currentTime = System.currentTimeMillis();
                    long difference = currentTime - startTime;
                    double tmpTime = ((double) difference) / 1000.0;
                    double bytesPerSecond = ((double) bytesSent) / tmpTime;
                    // Example: that first chunk after 0.5 s gives 2,097,152 bytes per second and
                    // (3,000,000 − 1,048,576) / 2,097,152 ≈ 0.93 s. If no millisecond has passed,
                    // the rate is infinite and the estimate becomes 0.
                    double remainTime = bytesPerSecond > 0.0 ? (((double) bytesAvailable) - ((double) bytesSent)) / bytesPerSecond : -1.0;
                    Long[] progressArgs = new Long[]{progress, sent, size, ((long) (tmpTime * 1000.0)), ((long) (remainTime * 1000.0))};
                    // This writes chunkSize bytes, which is the requested length, not readCount, the count
                    // actually read. A short read would send stale bytes from the end of the
                    // buffer.
                    dos.write(xBytes, 0, chunkSize);
                    bytesAvailable = fis.available();
                    chunkSize = Math.min(bytesAvailable, maxBufferSize);
                    readCount = fis.read(xBytes, 0, chunkSize);
                    // Progress is posted after the chunk is written and the next read is issued,
                    // so 100 percent is reported only once the last chunk has gone out.
                    postProgress(progressArgs);
                }
            }
            // On cancellation no closing boundary is written and no callback fires. The connection
            // and stream are closed in the finally block.
            if (cancelled) return;
            // The closing delimiter must follow a CRLF after the file bytes, or the server cannot
            // find the end of the part.
            dos.writeBytes("\r\n");
            dos.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + "\r\n");
            // Reading the response code completes the request and waits for the server's reply. A
            // server delay shows up here as a SocketTimeoutException.
            int serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();
            AppLogger.logInfo(logTag, "DebugLogAlarmService: ServerResponse: " + serverResponseMessage);
            // A cancellation during the wait still suppresses every result callback, although the
            // API call is then not logged.
            if (cancelled) return;
            AppLogger.logApiCall(new Exception("API Time Capture"), apiKey, System.currentTimeMillis() - this.startTime, serverResponseCode);
            // Only HTTP 200 has its body read. The body is read to end of stream in 4 KB pieces
            // and decoded as UTF-8.
            if (serverResponseCode == 200) {
                is = connection.getInputStream();
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                while (true) {
                    int bytesRead = is.read(buffer);
                    if (bytesRead < 0) {
                        break;
                    }
                    responseBytes.write(buffer, 0, bytesRead);
                }
                String data = new String(responseBytes.toByteArray(), StandardCharsets.UTF_8);
                AppLogger.logInfo(logTag, "." + "\nDebugLogAlarmService Request API: " + url + "\nRequest Headers: " + headers + "\nRequest Body: " + "" + "\nResponse: " + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        final JSONObject jObject = new JSONObject(data);
                        // An HTTP 200 with status_code "0" is success. Codes 902, 995 and 996 are
                        // reported as -1000. All other codes become
                        // failure -1. An empty or unparsable body is reported as failure -1.
                        if (jObject.optString("status_code").equalsIgnoreCase("0")) {
                            postSuccess(jObject.toString());
                        } else if ("902".equalsIgnoreCase(jObject.optString("status_code")) || "995".equalsIgnoreCase(jObject.optString("status_code")) || "996".equalsIgnoreCase(jObject.optString("status_code"))) {
                            // The failure reaches the listener after two posts to the main looper:
                            // this one, then the one inside postFailure.
                            mainHandler.post(() -> {
                                try {
                                    postFailure(-1000, jObject.optString("status_desc"));
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            });
                        } else {
                            mainHandler.post(() -> {
                                try {
                                    postFailure(-1, jObject.optString("status_desc"));
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }
                            });
                        }
                    } catch (Exception parseError) {
                        AppLogger.logException(parseError);
                        postFailure(-1, context.getString(R.string.general_exception));
                    }
                } else {
                    postFailure(-1, context.getString(R.string.general_exception));
                }
            } else {
                // Any non-200 status is reported as -1 with the server's reason phrase as the
                // message.
                postFailure(-1, serverResponseMessage);
            }
            dos.flush();
            dos.close();
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
            postFailure(-1, context.getString(R.string.invalid_url));
            AppLogger.logApiCall(e, apiKey, System.currentTimeMillis() - this.startTime, -1);
        } catch (java.net.ConnectException e) {
            AppLogger.logException(e);
            postFailure(-1, context.getString(R.string.network_unreachable));
            AppLogger.logApiCall(e, apiKey, System.currentTimeMillis() - this.startTime, -1);
        } catch (java.net.SocketException e) {
            AppLogger.logException(e);
            postFailure(-1, context.getString(R.string.unable_to_connect_internet));
            AppLogger.logApiCall(e, apiKey, System.currentTimeMillis() - this.startTime, -1);
        } catch (java.net.SocketTimeoutException e) {
            AppLogger.logException(e);
            postFailure(-1, context.getString(R.string.failed_to_response));
            AppLogger.logApiCall(e, apiKey, System.currentTimeMillis() - this.startTime, -1);
        } catch (Exception e) {
            AppLogger.logException(e);
            postFailure(-1, context.getString(R.string.general_exception));
            AppLogger.logApiCall(e, apiKey, System.currentTimeMillis() - this.startTime, -1);
        } finally {
            // Each resource is closed on its own, and a failure to close one is logged without
            // stopping the others from closing.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The map is kept by reference. startUpload writes X-IMI-DOMAIN into it, and uploadFile copies
     * every entry onto the connection.
     */
    public void setHeaders(HeaderMap value) {
        headers = value;
    }

    /**
     * The fields are assigned before the worker thread starts, so the thread sees them. They are
     * shared state, so a second startUpload during an upload overwrites them.
     */
    public void startUpload(int requestId, String apiKey, String msisdn, String oauthToken) {
        this.requestId = requestId;
        this.apiKey = apiKey;
        this.userId = msisdn;
        this.oauthToken = oauthToken;
        if (headers != null) {
            headers.putString("X-IMI-DOMAIN", "https://" + AppDomains.getInstance().resolveHost(context, testMode, false, false, false));
        }
        // When offline, the -1 result is delivered at once on the calling thread, without a
        // main-looper post.
        if (!isNetworkAvailable()) {
            deliverResult(-1, context.getString(R.string.no_connection));
        } else {
            // Each call starts a new, unpooled thread, and all network and file work happens
            // there.
            new Thread(() -> uploadFile(msisdn)).start();
        }
    }
}
