/*
 * Mirrors the preview handler for uuid loads. A failure re-runs fetchConversation until more than
 * ten non-offline failures have been counted on the client's shared uuid counter.
 */
package com.mitanix.dimelosdk.main;

import com.android.volley.VolleyError;

import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;

class UuidResponseHandler implements CachedImageRequest.RequestListener {
    final UuidRequest uuidRequest;

    UuidResponseHandler(UuidRequest uuidRequest) {
        this.uuidRequest = uuidRequest;
    }

    @Override
    public void onError(VolleyError volleyError) {
        ApiClient.ApiError apiError = ApiClient.ApiError.fromVolleyError(volleyError);
        if (uuidRequest.client.uuidRetryCount > 10) {
            uuidRequest.client.uuidRetryCount = 0;
            uuidRequest.callback.onError(apiError);
        }
        else {
            if (apiError.statusCode != -3) {
                uuidRequest.client.uuidRetryCount++;
            }
            // Offline (-3) errors never raise the counter, so they retry without limit.
            uuidRequest.client.fetchConversation(uuidRequest.uuid, uuidRequest.callback);
        }
        uuidRequest.client.finishRequest(true);
    }

    @Override
    public void onImage(ImageData uuidData,boolean fromCache) {
        if( uuidData != null && uuidData.bitmap != null ) {
            // Cached hits skip finishRequest. Only network results start the next held task.
            if (!fromCache) {
                uuidRequest.client.finishRequest(true);
            }
            uuidRequest.client.uuidRetryCount = 0;
            uuidRequest.callback.onSuccess(uuidData,fromCache);
        } else {
            // A load without a bitmap gets onStart instead of a result.
            uuidRequest.callback.onStart();
        }
    }
}
