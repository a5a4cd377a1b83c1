package app.network;

import ApiCallbacks.ResponseListener;

import app.core.HeaderMap;
import app.core.ApiUrls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Background-thread HTTP GET helper. Executes the fetch on a worker
 * thread and hands the result back to the UI thread through the
 * {@link ResponseListener} passed in at construction.
 */
public class UrlFetcher {

    private final Context context;
    private final ResponseListener callback;

    private Object response = null;
    private HeaderMap headers;
    /**
     * Never set to true inside this class; every cancelled check below passes unless something
     * else sets it.
     */
    private boolean cancelled = false;

    public UrlFetcher(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Cheap connectivity probe; no network -> we bail out with an error. */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Routes a result back onto the main thread. Nothing is delivered once
     * the fetcher is cancelled.
     */
    private void postResult(final int id, final int code, final Object data) {
        // A new Handler bound to the main looper per result, so the listener always runs on the UI
        // thread even though fetch() works on a worker thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancelled) return;
            deliver(id, code, data);
        });
    }

    /** Single delivery point used for both success and failure responses. */
    private void deliver(int id, int code, Object data) {
        if (cancelled) return;
        // Only codes -1 and 0 reach the listener; any other code is dropped without a callback.
        switch (code) {
            case -1:
                callback.onError2(id, (String) data);
                break;
            case 0:
                callback.onApiResponse(id, data, false, null);
                break;
        }
    }

    /**
     * Replaces every space with %20; all other characters are kept as they are.
     */
    private String encodeSpaces(String raw) {
        // Builds the result by string concatenation, one new String per character, so cost grows
        // quadratically with URL length.
        String safe = "";
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            safe += (c == ' ') ? "%20" : raw.charAt(i);
        }
        return safe;
    }

    /**
     * Performs a blocking GET for {@code url} on a background thread.
     * The result is delivered to the callback; {@code requestId} is echoed back.
     */
    public void fetch(int requestId, final String url) {
        if (!isNetworkAvailable()) {
            // Delivered directly, not posted, so this error callback runs on the calling thread
            // before fetch() returns.
            deliver(requestId, -1, context.getString(R.string.err_net_error));
            return;
        }
        new Thread(() -> {
            HttpURLConnection con = null;
            InputStream inStr = null;
            String resp = null;
            ByteArrayOutputStream bytesData = null;
            long startTime = 0;
            try {
                // Only spaces are escaped; a URL already containing %20 or other reserved
                // characters is passed through unchanged.
                String finalUrl = encodeSpaces(url);
                startTime = System.currentTimeMillis();
                HttpConnection client = new HttpConnection();
                client.setMethod("GET");
                client.setHeaders(headers);
                con = client.connect(finalUrl, false);
                // Measures only the time to open the connection, not the time spent reading the
                // body.
                double elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;

                // Without a connection only the error is reported; once cancelled,
                // the body is not read and no result is published.
                if (con == null) {
                    postResult(requestId, -1, context.getString(R.string.err_from_server));
                } else {
                    inStr = con.getInputStream();
                    if (!cancelled) {
                        byte[] sBuf = new byte[4096];
                        int readBytes;
                        bytesData = new ByteArrayOutputStream();
                        // Reads until end of stream in 4096-byte chunks; the whole body is held in
                        // memory before decoding.
                        while ((readBytes = inStr.read(sBuf)) >= 0) {
                            bytesData.write(sBuf, 0, readBytes);
                        }
                        // Decoded as UTF-8 whatever charset the server declares.
                        resp = new String(bytesData.toByteArray(), StandardCharsets.UTF_8);
                        AppLogger.logInfo("Request URL: ", finalUrl);
                        AppLogger.logInfo("Request headers", headers + "");
                        AppLogger.logInfo("Response: ", resp.toString());
                        this.response = resp;
                        postResult(requestId, 0, resp);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                // The URL is resolved through ApiUrls here, unlike the encoded URL used for the
                // request itself.
                AppLogger.logApiCall(e, ApiUrls.getInstance().getUrl(url),
                        System.currentTimeMillis() - startTime, -1);
                postResult(requestId, -1, context.getString(R.string.err_unexpected));
            } finally {
                if (inStr != null) {
                    try {
                        inStr.close();
                    } catch (IOException e) {
                        AppLogger.logException(e);
                    }
                }
                if (bytesData != null) {
                    try {
                        bytesData.reset();
                        bytesData.flush();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                // Runs after the stream is closed so the connection is released on success, error
                // and exception paths alike.
                if (con != null) con.disconnect();
            }
        }).start();
    }
}
