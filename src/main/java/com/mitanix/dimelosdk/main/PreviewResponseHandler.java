/*
 * Turns the result of a preview load into callback calls and retries failed loads by calling
 * sendPreview again. The failure counter lives on the client and is shared with every preview
 * request.
 */
package com.mitanix.dimelosdk.main;

import com.android.volley.VolleyError;

import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;

class PreviewResponseHandler implements CachedImageRequest.RequestListener {
    final PreviewRequest previewRequest;

    PreviewResponseHandler(PreviewRequest previewRequest) {
        this.previewRequest = previewRequest;
    }

    @Override
    public void onError(VolleyError volleyError) {
        ApiClient.ApiError apiError = ApiClient.ApiError.fromVolleyError(volleyError);
        // Worked example: non-offline failures raise the count from 0 to 11 over eleven failures,
        // and the twelfth failure is reported. Offline (-3) failures never raise it and keep
        // retrying.
        if (previewRequest.client.previewRetryCount > 10) {
            previewRequest.client.previewRetryCount = 0;
            previewRequest.callback.onError(apiError);
        }
        else {
            if (apiError.statusCode != -3) {
                previewRequest.client.previewRetryCount++;
            }
            previewRequest.client.sendPreview(previewRequest.metadata, previewRequest.callback);
        }
        // Runs after the retry has been queued, which can start the retry itself.
        previewRequest.client.finishRequest(true);
    }

    @Override
    public void onImage(ImageData uuidData, boolean fromCache) {
        if( uuidData != null && uuidData.bitmap != null ) {
            if (!fromCache) {
                previewRequest.client.finishRequest(true);
            }
            previewRequest.client.previewRetryCount = 0;
            previewRequest.callback.onSuccess(uuidData, fromCache);
        } else {
            // A load without a bitmap gets onStart instead of a result.
            previewRequest.callback.onStart();
        }
    }
}
