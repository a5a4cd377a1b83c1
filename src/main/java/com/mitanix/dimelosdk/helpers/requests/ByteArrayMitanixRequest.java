/*
 * Volley request that passes the response body through as raw bytes, with caching driven by the
 * response headers, and that inherits the default header map from MitanixRequest.
 */
package com.mitanix.dimelosdk.helpers.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayMitanixRequest extends MitanixRequest<byte[]> {

    private final Response.Listener<byte[]> listener;

    public ByteArrayMitanixRequest(int method, String uri, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {

        super(method, uri, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse r) {
        return Response.success(r.data, HttpHeaderParser.parseCacheHeaders(r));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // listener is called without a null check, so the constructor must receive a non-null one.
        listener.onResponse(response);
    }
}
