/*
 * Opens one HTTP connection per connect call, using the method and headers stored beforehand
 * through the setters, and keeps it so close can disconnect it later. The method is GET unless
 * setMethod changes it, and the header map starts empty. connect applies the method, the timeouts
 * and every header before connecting; any I/O failure is logged and turned into a null result.
 */
package app.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import app.core.HeaderMap;

import com.pelnora.selfcare.utils.AppLogger;

/**
 * Opens one HTTP(S) connection with the given method and headers, for UrlFetcher and
 * AssetDownloader; null when it cannot be opened.
 */
public class HttpConnection {

    private String method = "GET";
    private HeaderMap headers = new HeaderMap();
    private String networkType = "";
    private long requestStart;
    private HttpURLConnection connection;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setHeaders(HeaderMap headers) {
        // A null map is ignored, so connect always has a map to walk.
        if (headers != null) {
            this.headers = headers;
        }
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public HttpURLConnection connect(String url, boolean secure) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // 45000 ms is 45 seconds, both for setting up the connection and for waiting on each
            // read.
            connection.setConnectTimeout(45000);
            connection.setReadTimeout(45000);
            Enumeration keys = headers.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                connection.setRequestProperty(key, headers.getString(key));
            }
            connection.connect();
            return connection;
        } catch (IOException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so that a second close does nothing.
            connection = null;
        }
    }
}
