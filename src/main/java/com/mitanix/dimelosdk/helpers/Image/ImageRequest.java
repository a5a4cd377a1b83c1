/*
 * Turns a URL into a GET request for raw bytes, wraps the result as ImageData and hands it to a
 * ResponseListener, with headers supplied per request by a BuilderListener. The request is only
 * built here; it runs once the caller adds getRequest() to a queue, and both callbacks then arrive
 * through Volley's delivery.
 */
package com.mitanix.dimelosdk.helpers.Image;

import com.mitanix.dimelosdk.helpers.BitmapHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitanix.dimelosdk.helpers.requests.ByteArrayMitanixRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a ByteArrayMitanixRequest; the caller must add getRequest() to a RequestQueue for anything to
 * happen.
 */
public class ImageRequest {

    public interface ResponseListener {
        public void onImage(final ImageData imageD);
        public void onError(VolleyError e);
    }

    public interface BuilderListener {
        public Map<String,String> getHeaders();
    }

    private ResponseListener responseListener = null;
    private BuilderListener builderListener = null;
    private ByteArrayMitanixRequest request = null;

    /**
     * Package-private, so only code in this package can build one.
     */
    ImageRequest(String uri, ResponseListener responseListener, BuilderListener builderListener) {

        this.responseListener = responseListener;
        this.builderListener = builderListener;

        request = new ByteArrayMitanixRequest(Request.Method.GET, uri, new Response.Listener<byte[]>()
        {
            @Override
            public void onResponse(byte[] response)
            {
                if (responseListener == null) {return;}
                // Both the decoded bitmap and the raw bytes are kept, so ImageData can sniff the
                // type from the bytes even when decoding yields no bitmap.
                responseListener.onImage(new ImageData(BitmapHelper.decodeBitmapFromBytes(response), response));
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (responseListener != null) {
                    responseListener.onError(error);
                }
            }
        }){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // This override replaces MitanixRequest's header map, so the default
                        // headers added there are not sent; the request carries only what
                        // builderListener returns, or no headers at all.
                        if (builderListener != null) {
                            return builderListener.getHeaders();
                        }
                        return new HashMap<String, String>();
                    }
                };
    }

    public ByteArrayMitanixRequest getRequest() {
        return request;
    }
}
