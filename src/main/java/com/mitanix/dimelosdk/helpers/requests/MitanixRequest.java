/*
 * Base Volley request that gives every request a mutable header map, filled in the constructor
 * with language, accept, content-type, client platform and version headers. addHeader adds to or
 * overwrites these entries before the request is sent. Subclasses that override getHeaders, as
 * ImageRequest does, bypass this map.
 */
package com.mitanix.dimelosdk.helpers.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class MitanixRequest<T> extends Request<T> {
    private HashMap<String, String> headers;

    public MitanixRequest(int method, String uri, Response.ErrorListener errorListener) {
        super(method, uri, errorListener);
        this.initHeaders();
    }

    private void initHeaders() {
        headers = new HashMap<String, String>();
        addDefaultHeaders();
    }

    private void addDefaultHeaders() {
        // Only the language code of the default locale is sent, for example fr for a French
        // locale.
        this.addHeader("Accept-Language", Locale.getDefault().getLanguage().replace("_", "-"));
        this.addHeader("Accept", "application/json");
        this.addHeader("Accept-Charset", "utf-8");
        this.addHeader("Content-Type", "application/json");
        this.addHeader("X-Mitanix-Platform", "android");
        this.addHeader("X-Mitanix-Version", "2.1.0");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        // Returns the live map, so changes made through it reach the request.
        return headers;
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        // An existing key is overwritten, so callers can replace a default header.
        headers.put(key, value);
    }
}
