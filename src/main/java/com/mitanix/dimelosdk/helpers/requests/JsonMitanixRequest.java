/*
 * Base for requests that send an optional JSON string body encoded as UTF-8 and deliver a parsed
 * result to a listener. Subclasses supply parseNetworkResponse to turn the reply into T. Both the
 * current and the legacy post-body methods return the same bytes and content type.
 */
package com.mitanix.dimelosdk.helpers.requests;

import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

public abstract class JsonMitanixRequest<T> extends MitanixRequest<T> {

    private static final String contentType = String.format("application/json; charset=%s", "utf-8");

    private final Response.Listener<T> listener;
    private final String body;

    public JsonMitanixRequest(int method, String uri, String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, uri, errorListener);
        this.listener = listener;
        this.body     = body;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body means the request is sent without one.
            return this.body == null ? null : this.body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    this.body,
                    "utf-8"
            );
            // After logging, falls back to sending no body.
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getPostBody() { return this.getBody(); }

    @Override
    public String getPostBodyContentType() { return this.getBodyContentType(); }

    @Override
    protected void deliverResponse(T response) {
        // Called without a null check, so listener must be non-null.
        listener.onResponse(response);
    }
}
