/*
 * Volley request that delivers the raw response body as a byte array, with caching turned off, and
 * keeps the response headers for later reading.
 */
package app.media;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class VolleyByteRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    /**
     * Passed in as header but returned from getParams, which Volley encodes into the body for POST
     * or PUT; null means no parameters.
     */
    private Map headers;
    public Map responseHeaders;


    public VolleyByteRequest(int method, String mUrl, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap header) {
        super(method, mUrl, errorListener);
        setShouldCache(false);
        this.listener = listener;
        this.headers = header;
    }


    @Override
    protected Map getParams() {
        return headers;
    }

    /**
     * Runs on a Volley network thread; responseHeaders is set before the listener receives the
     * bytes.
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        //keeping response headers
        responseHeaders = response.headers;
        //parsing bytes
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverBytes(byte[] bytes) {
        listener.onResponse(bytes);
    }

    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);
    }
}
