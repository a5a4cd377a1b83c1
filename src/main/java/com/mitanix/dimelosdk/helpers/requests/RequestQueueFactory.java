/*
 * Builds and starts a Volley RequestQueue backed by a disk cache in the app's cache directory and
 * a single network thread, optionally calling a hook on every request as it is added. With one
 * network dispatcher, requests from a queue reach the network one at a time. Each call creates a
 * new queue and cache.
 */
package com.mitanix.dimelosdk.helpers.requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueFactory {

    public interface OnPreAddRequestListener {
        public void onPreAdd(Request<?> request);
    }

    public static RequestQueue create(Context context, final OnPreAddRequestListener listener) {
        return createWithStack(context, null, listener);
    }

    public static RequestQueue createWithStack(Context context, BaseHttpStack stack, final OnPreAddRequestListener listener) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        if (stack == null) {
            // HurlStack is the default HTTP stack when the caller passes none.
            stack = new HurlStack();
        }

        BasicNetwork network = new BasicNetwork(stack);

        RequestQueue queue;

        if (listener == null) {
            queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 1);
        } else {
            queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 1) {
                @Override
                public <T> Request<T> add(Request<T> request) {
                    // The hook runs before the request is queued, so changes it makes, such as
                    // addHeader on a MitanixRequest, apply to that request.
                    listener.onPreAdd(request);
                    return super.add(request);
                }
            };
        }
        // Started before return, so callers can add requests right away.
        queue.start();

        return queue;
    }
}
