/*
 * Uploads one local file as a multipart/form-data POST on a background thread and reports
 * progress, success or failure to a DownloadListener. startUpload stores the request context, adds
 * a domain header to the caller's HeaderMap when one is set, checks connectivity, then starts a
 * thread that runs upload. upload resolves the URL from the api code, opens an HTTPS or plain
 * connection carrying signing headers, copies the caller's headers, and streams the file in chunks
 * of at most 1 MiB while posting progress. It then reads the response body and maps its JSON
 * status_code to a success or error event, with listener calls posted to the main looper.
 * setHeaders must be called before startUpload, because upload iterates every entry of headers.
 */
package app.network;

import ApiCallbacks.DownloadListener;
import app.core.AnalyticsLogger;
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
import com.pelnora.selfcare.utils.RequestLogWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FileUploader {
    private final Context context;
    private final DownloadListener callback;
    /**
     * Main-thread handler used only by the JSON error branches in upload; the notify methods
     * create their own handlers.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The Content-Type header declares boundary "*****"; the body opens the part with "--*****"
     * and ends it with "--*****--".
     */
    String boundaryPrefix = "--";
    String boundary = "*****";
    private String apiCode;
    /**
     * Echoed back to the listener in every event; it stays -1 until startUpload runs.
     */
    private int errorType = -1;
    private HeaderMap headers;
    private boolean useAltHost;
    private boolean cancelled = false;
    private long startTime;
    /**
     * Used to salt the X-IMI-HASH signature and sent as X-IMI-OAUTH; when empty at signing time it
     * is replaced by the current time in milliseconds.
     */
    private String authToken = "";
    private String serviceName = "";
    /**
     * Appended after the filename in the part's Content-Disposition line; while empty, that line
     * ends with only a semicolon.
     */
    private String mimeType = "";
    private String requestUrl = "";
    /**
     * Set once, on this instance's first upload; later uploads keep the same session id and report
     * durations measured from this start.
     */
    private long sessionStart = 0;
    private String sessionId = "";

    public FileUploader(Context context, DownloadListener listener) {
        startTime = 0;
        this.context = context;
        callback = listener;
    }

    /**
     * Passed to AppDomains both for the X-IMI-DOMAIN header and for resolving the request URL's
     * host.
     */
    public void setUseAltHost(boolean useAltHost) {
        this.useAltHost = useAltHost;
    }

    public void setHeaders(HeaderMap headers) {
        this.headers = headers;
    }

    /**
     * filePath is stored as serviceName and echoed to the listener; the no-network error is
     * delivered synchronously on the calling thread, whereas every later event is posted to the
     * main looper.
     */
    public void startUpload(int errorType, String apiCode, String filePath, String authToken) {
        this.errorType = errorType;
        this.apiCode = apiCode;
        serviceName = filePath;
        this.authToken = authToken;

        // The domain header is written into the caller's map, so the header-copy loop in upload
        // sends it with the request.
        if (headers != null) {
            AppLogger.logInfo("New IP Header set", "New IP Header set: https://"
                    + AppDomains.getInstance().resolveHost(context, useAltHost, false, false, false));
            headers.putString("X-IMI-DOMAIN", "https://"
                    + AppDomains.getInstance().resolveHost(context, useAltHost, false, false, false));
        }

        if (!isNetworkAvailable()) {
            dispatchError(-1, context.getString(R.string.no_network_connection));
            return;
        }

        // Each call starts a fresh thread; the instance fields it reads are the ones set just
        // above.
        new Thread(() -> upload(filePath)).start();
    }

    private HttpURLConnection openMultipartConnection(File file, URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        String query = url.getQuery();

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("ENCTYPE", "multipart/form-data");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        conn.setRequestProperty("uploaded_file", file.getName());
        conn.setRequestProperty("channel", "ANDROID");
        conn.setRequestProperty("photo_file", file.getName());
        conn.setRequestProperty("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
        // The UID header is the current time in milliseconds, so each connection gets a different
        // value.
        conn.setRequestProperty("X-IMI-UID", "" + System.currentTimeMillis());
        // Both the connect and read timeouts are 60 seconds; exceeding either ends in the
        // SocketTimeoutException branch of upload.
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(60000);

        // Signing happens only when the URL has a query string: X-IMI-HASH is sha512Hex of the
        // query + "&salt=" + oddChars(authToken); for query "a=1" the input starts "a=1&salt=".
        if (query != null) {
            // Assigning the field means a generated token is reused by any later signing on this
            // instance.
            if (authToken.length() == 0) authToken = "" + System.currentTimeMillis();
            SignatureHelper helper = new SignatureHelper();
            conn.setRequestProperty("X-IMI-HASH", helper.sha512Hex(query + "&salt=" + helper.oddChars(authToken)));
            conn.setRequestProperty("X-IMI-OAUTH", authToken);
        }
        return conn;
    }

    private HttpsURLConnection openHttpsConnection(File file, URL url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        String query = url.getQuery();

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("ENCTYPE", "multipart/form-data");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        conn.setRequestProperty("uploaded_file", file.getName());
        conn.setRequestProperty("channel", "ANDROID");
        conn.setRequestProperty("photo_file", file.getName());
        conn.setRequestProperty("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
        conn.setRequestProperty("X-IMI-UID", "" + System.currentTimeMillis());
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(60000);

        if (query != null) {
            if (authToken.length() == 0) authToken = "" + System.currentTimeMillis();
            SignatureHelper helper = new SignatureHelper();
            conn.setRequestProperty("X-IMI-HASH", helper.sha512Hex(query + "&salt=" + helper.oddChars(authToken)));
            conn.setRequestProperty("X-IMI-OAUTH", authToken);
        }
        return conn;
    }

    /**
     * Returns false when the connectivity service is absent or there is no active network, as well
     * as when the active network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    private void reportRequest(Context ctx, String url, String filePath, String apiCode, Object response,
                               String requestHeader, String latlng, long duration) {
        // A null response is logged as an empty string; every entry carries the sessionId fixed on
        // the first upload.
        String responseStr = response == null ? "" : response.toString();
        RequestLogWriter.writeRequestLog(ctx, sessionId, url, filePath, apiCode, responseStr, requestHeader, latlng, duration);
    }

    private void notifyError(final int errorCode, final String message) {
        // Posting to the main looper makes the listener see errors on the main thread, whatever
        // thread called this.
        new Handler(Looper.getMainLooper()).post(() -> dispatchError(errorCode, message));
    }

    /**
     * The listener receives state 1 for progress, 2 for success, and -1, 0 or -1000 for errors.
     */
    private void notifyProgress(final Long... progressArgs) {
        // State 1 carries the five-element Long array built in upload as its payload.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onUploadEvent(context, 1, 0, 0, progressArgs, errorType, serviceName, null));
    }

    private void notifySuccess(final Object response) {
        // State 2 carries the response JSON re-serialised as a string.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onUploadEvent(context, 2, 0, 0, response, errorType, serviceName, null));
    }

    /**
     * Runs on the caller's thread; any code other than -1, 0 or -1000 is dropped without a
     * listener call.
     */
    private void dispatchError(int errorCode, String message) {
        // Codes -1, 0 and -1000 (used for status codes 902, 995 and 996) reach the listener.
        switch (errorCode) {
            case -1:
                callback.onUploadEvent(context, -1, 0, 0, message, errorType, serviceName, null);
                break;
            case -1000:
                callback.onUploadEvent(context, -1000, 0, 0, message, errorType, serviceName, null);
                break;
            case 0:
                callback.onUploadEvent(context, 0, 0, 0, message, errorType, serviceName, null);
                break;
        }
    }

    private void upload(String filePath) {
        File file = new File(filePath);
        AppLogger.logInfo("FILE SIZE", "FILE SIZE IN BYTES: " + file.length());
        // A path that is not a regular file ends the upload with no listener event; the size
        // logged above is read before this check.
        if (!file.isFile()) return;

        FileInputStream fis = null;
        HttpURLConnection connection = null;
        DataOutputStream dataOutputStream = null;
        try {
            long totalBytes = 0;
            long transferred = 0;
            // started drives the speed estimate, while startTime is the basis for the API timing
            // logs in the response and exception paths.
            long started = System.currentTimeMillis();
            startTime = System.currentTimeMillis();
            fis = new FileInputStream(file);

            requestUrl = ApiUrls.getInstance().getUrl(apiCode);
            AppDomains appDomains = AppDomains.getInstance();
            // The api code is mapped to a URL first, then AppDomains resolves its host with
            // fallback, using useAltHost.
            requestUrl = appDomains.resolveHostWithFallback(context, requestUrl, useAltHost, false, false, false);

            URL url = new URL(requestUrl);
            if (sessionStart == 0) {
                sessionStart = System.currentTimeMillis();
                sessionId = AppUtils.getTimestampLine();
            }

            // The scheme decides which opener builds the connection; both apply the same headers
            // and signing.
            connection = requestUrl.startsWith("https://")
                    ? openHttpsConnection(file, url)
                    : openMultipartConnection(file, url);

            // Caller headers are applied after the fixed ones, and setRequestProperty replaces an
            // existing value, so a caller key with the same name wins.
            for (Enumeration<?> e = headers.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement().toString();
                Object value = headers.get(key);
                connection.setRequestProperty(key, value.toString());
            }

            // Getting the output stream connects to the server, so connection errors surface here
            // and reach the catch blocks.
            dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.writeBytes(boundaryPrefix + boundary + "\r\n");
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + file.getName() + "\";" + mimeType + "\r\n");
            dataOutputStream.writeBytes("\r\n");

            // available() serves as the remaining size; a 2.5 MiB file is sent as chunks of 1 MiB,
            // 1 MiB and 0.5 MiB, all fitting the buffer sized from the first chunk.
            int bytesTotal = fis.available();
            totalBytes = bytesTotal;
            int chunk = Math.min(bytesTotal, 1048576);
            byte[] buffer = new byte[chunk];
            int len = fis.read(buffer, 0, chunk);
            while (len > 0 && !cancelled) {
                transferred += len;
                // Integer percentage: 1048576 of 2621440 bytes gives 100 * 1048576 / 2621440 = 40.
                long progress = 100 * transferred / totalBytes;

                // Speed is average bytes per second since start; after 1048576 bytes in 2 s, the
                // rate is 524288 B/s and 1572864 bytes remain, giving 3 s, sent as 3000 ms.
                double secs = (System.currentTimeMillis() - started) / 1000.0;
                double bytesPerSec = transferred / secs;
                double remainingSecs = bytesPerSec > 0 ? (double) (bytesTotal - transferred) / bytesPerSec : -1.0;

                // percent done, bytes sent, total bytes, elapsed ms, estimated remaining ms
                Long[] progressInfo = new Long[]{
                        progress,
                        transferred,
                        totalBytes,
                        (long) (1000 * secs),
                        (long) (1000 * remainingSecs)};

                dataOutputStream.write(buffer, 0, chunk);
                // The next chunk size is recomputed before reading; once nothing is available the
                // read asks for 0 bytes, gets 0, and the loop ends.
                bytesTotal = fis.available();
                chunk = Math.min(bytesTotal, 1048576);
                len = fis.read(buffer, 0, chunk);

                // Progress is posted after the chunk is written, so the listener never sees more
                // than was handed to the stream.
                notifyProgress(progressInfo);
            }
            // The closing boundary is written only if the loop was not cancelled; a cancelled
            // upload returns without reading a response.
            if (!cancelled) {
                dataOutputStream.writeBytes("\r\n");
                dataOutputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + "\r\n");

                // Asking for the response code completes the request body and waits for the
                // server's reply.
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                AppLogger.logInfo("c::", responseMessage);
                if (!cancelled) {
                    AppLogger.logApiCall(new Exception("API Time Capture"), apiCode,
                            System.currentTimeMillis() - startTime, responseCode);
                    // Any status other than 200 is reported as -1 with the HTTP reason phrase and
                    // logged to analytics with the URL and code.
                    if (responseCode != 200) {
                        notifyError(-1, responseMessage);
                        String metaUrl = "Request URL: " + requestUrl;
                        String metaError = "HTTP Code: " + responseCode;
                        AnalyticsLogger.getInstance().logPageWithType(context, "HTTP_ERROR", metaUrl, metaError);
                    } else {
                        // The whole body is read in 4 KB pieces until end of stream, then decoded
                        // as UTF-8.
                        InputStream is = connection.getInputStream();
                        byte[] bufferBytes = new byte[4096];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int readLen;
                        while ((readLen = is.read(bufferBytes)) >= 0) {
                            baos.write(bufferBytes, 0, readLen);
                        }
                        is.close();
                        byte[] result = baos.toByteArray();

                        String responseString = new String(result, StandardCharsets.UTF_8);
                        // Duration here is measured from sessionStart, not from this upload's
                        // startTime.
                        reportRequest(context, requestUrl, file.getName(), "", responseString, "", "", System.currentTimeMillis() - sessionStart);
                        AppLogger.logInfo("Request: ", ".\nRequest API: " + url + "\nRequest Headers: " + headers + "\nRequest Body: " + "\nResponse: " + responseString);

                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject obj = new JSONObject(responseString);
                                // status_code "0" is success; "902", "995" and "996" map to -1000;
                                // any other value, including a missing one (optString returns ""),
                                // maps to -1 with status_desc.
                                if (obj.optString("status_code").equalsIgnoreCase("0")) {
                                    notifySuccess(obj.toString());
                                } else if (!"902".equalsIgnoreCase(obj.optString("status_code"))
                                        && !"995".equalsIgnoreCase(obj.optString("status_code"))
                                        && !"996".equalsIgnoreCase(obj.optString("status_code"))) {
                                    this.mainHandler.post(() -> {
                                        try {
                                            notifyError(-1, obj.optString("status_desc"));
                                        } catch (Exception e) {
                                            AppLogger.logException(e);
                                        }
                                    });
                                } else {
                                    // 902, 995 and 996 are reported with code -1000
                                    this.mainHandler.post(() -> {
                                        try {
                                            notifyError(-1000, obj.optString("status_desc"));
                                        } catch (Exception e) {
                                            AppLogger.logException(e);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                                // A body that is not valid JSON gets the generic response error
                                // instead of its text.
                                notifyError(-1, context.getString(R.string.response_exception));
                            }
                        } else {
                            // An empty body is treated the same as malformed JSON.
                            notifyError(-1, context.getString(R.string.response_exception));
                        }
                    }
                } else return;
            } else return;
            // Reached only after a response was handled; the finally block closes the stream in
            // every case.
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (MalformedURLException ex) {
            AppLogger.logException(ex);
            notifyError(-1, context.getString(R.string.invalid_url));
            AppLogger.logApiCall(ex, apiCode, System.currentTimeMillis() - startTime, -1);
            String metaUrl = "Request URL: " + requestUrl + ", Exception: " + ex.getMessage();
            String metaError = "Exception";
            AnalyticsLogger.getInstance().logPageWithType(context, "HTTP_ERROR", metaUrl, metaError);

        } catch (ConnectException ex) {
            AppLogger.logException(ex);
            notifyError(-1, context.getString(R.string.connection_exception));
            AppLogger.logApiCall(ex, apiCode, System.currentTimeMillis() - startTime, -1);
            String metaUrl = "Request URL: " + requestUrl + ", Exception: " + ex.getMessage();
            String metaError = "Exception";
            AnalyticsLogger.getInstance().logPageWithType(context, "HTTP_ERROR", metaUrl, metaError);

        } catch (SocketException ex) {
            AppLogger.logException(ex);
            notifyError(-1, context.getString(R.string.connection_exception_please_try_again));
            AppLogger.logApiCall(ex, apiCode, System.currentTimeMillis() - startTime, -1);
            String metaUrl = "Request URL: " + requestUrl + ", Exception: " + ex.getMessage();
            String metaError = "Exception";
            AnalyticsLogger.getInstance().logPageWithType(context, "HTTP_ERROR", metaUrl, metaError);

        } catch (SocketTimeoutException ex) {
            AppLogger.logException(ex);
            notifyError(-1, context.getString(2131952680));
            AppLogger.logApiCall(ex, apiCode, System.currentTimeMillis() - startTime, -1);
            String metaUrl = "Request URL: " + requestUrl + ", Exception: " + ex.getMessage();
            String metaError = "Exception";
            AnalyticsLogger.getInstance().logPageWithType(context, "HTTP_ERROR", metaUrl, metaError);

        } catch (Exception ex) {
            AppLogger.logException(ex);
            notifyError(-1, context.getString(R.string.response_exception));
            AppLogger.logApiCall(ex, apiCode, System.currentTimeMillis() - startTime, -1);
            String metaUrl = "Request URL: " + requestUrl + ", Exception: " + ex.getMessage();
            String metaError = "Exception";
            AnalyticsLogger.getInstance().logPageWithType(context, "HTTP_ERROR", metaUrl, metaError);

        } finally {
            // Each resource is released independently, so a failed stream close still lets the
            // disconnect and file close run; close failures are only logged.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (connection != null) connection.disconnect();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }
}
