/*
 * Handles a failed message send. An offline failure (-3) is resent later on the main thread while
 * the message has fewer than three retries; any other error, or the last offline error, goes to
 * the callback.
 */
package com.mitanix.dimelosdk.main;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;


import messages.Message2;

class SendErrorListener implements Response.ErrorListener {
    final ApiClient client;
    final Message2 message;
    final ApiClient.ResponseCallback callback;

    SendErrorListener(ApiClient client, Message2 message, ApiClient.ResponseCallback callback) {
        this.client = client;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        client.finishRequest(false);
        ApiClient.ApiError apiError = ApiClient.ApiError.fromVolleyError(error);

        if (apiError.statusCode == -3 && message.retryCount < 3) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Worked example: the delay is 5 seconds at retryCount 0, 10 seconds at 1 and 20
            // seconds at 2. At 3 the error is reported.
            handler.postDelayed(new SendRetryTask(this), message.retryCount == 0 ? 5 * 1000 : message.retryCount * 10 * 1000);
        }
        else {
            callback.onError(apiError);
        }
    }
}
