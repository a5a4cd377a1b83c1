/*
 * Handles the outcome of one image-by-URL load, in the same way as the attachment listener but
 * with its own urlRetries counter. Failures re-request through downloadImage until the counted
 * limit passes. Unlike the attachment path, an empty non-instant response also advances the
 * pending list.
 */
package com.mitanix.dimelosdk.main;

import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;
import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.volley.VolleyError;

class ImageUrlListener implements CachedImageRequest.RequestListener {
    final ImageUrlTask task;

    ImageUrlListener(ImageUrlTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With urlRetries starting at 0, counted failures retry at values 0 through 10. The
        // twelfth counted failure resets the counter to 0 and calls onError.
        MitanixConnection.MitanixError err = MitanixConnection.MitanixError.fromVolleyError(error);
        // Connection errors retry without counting against the limit
        if (task.connection.urlRetries <= 10) {
            if (err.code != MitanixConnection.MitanixError.MITANIX_ERROR_CONNEXION) {
                task.connection.urlRetries++;
            }
            // downloadImage has no enabled check, so these retries go on even while the source is
            // disabled.
            task.connection.downloadImage(task.url, task.callback);
        } else {
            task.connection.urlRetries = 0;
            task.callback.onError(err);
        }
        // Called after the retry is issued, so the next pending entry may start while this image
        // is still being retried.
        task.connection.notifyRequestFinished(true);
    }

    @Override
    public void onResponse(ImageData response, boolean isInstant) {
        if (null != response && null != response.image) {
            if (!isInstant) {
                task.connection.urlRetries = 0;
                task.connection.notifyRequestFinished(true);
            }
            task.callback.onSuccess(response, isInstant);
        } else {
            // Empty network responses still end the request and run the next pending entry;
            // instant ones do not.
            if (!isInstant) {
                task.connection.notifyRequestFinished(true);
            }
            task.callback.onEmptyResponse();
        }
    }
}
