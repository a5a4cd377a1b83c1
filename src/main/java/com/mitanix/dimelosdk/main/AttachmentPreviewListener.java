/*
 * Handles the outcome of one attachment preview load. A failed load is requested again through the
 * connection until a counted retry limit is passed. A load with an image is passed to the task's
 * callback, and one without an image is reported as empty.
 */
package com.mitanix.dimelosdk.main;

import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;
import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.volley.VolleyError;

class AttachmentPreviewListener implements CachedImageRequest.RequestListener {
    final AttachmentPreviewTask task;

    AttachmentPreviewListener(AttachmentPreviewTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // attachmentRetries is shared by every attachment load on the connection. Starting from 0
        // it allows eleven counted retries (at values 0 through 10). The next counted failure, at
        // 11, resets it and reports the error.
        MitanixConnection.MitanixError err = MitanixConnection.MitanixError.fromVolleyError(error);

        // Connection errors retry without counting against the limit
        if (task.connection.attachmentRetries <= 10) {
            if (err.code != MitanixConnection.MitanixError.MITANIX_ERROR_CONNEXION) {
                task.connection.attachmentRetries++;
            }
            // The retry goes back through downloadAttachmentPreview. It waits in the pending list
            // if the connection is not ready, and it is reported as disabled if the source has
            // been switched off.
            task.connection.downloadAttachmentPreview(task.attachment, task.callback);
        } else {
            task.connection.attachmentRetries = 0;
            task.callback.onError(err);
        }
        task.connection.notifyRequestFinished(true);
    }

    @Override
    public void onResponse(ImageData response, boolean isInstant) {
        if (null != response && null != response.image) {
            // Only a non-instant response resets the counter and starts the next pending entry. An
            // instant one is handed to the callback with its flag as is.
            if (!isInstant) {
                task.connection.attachmentRetries = 0;
                task.connection.notifyRequestFinished(true);
            }
            task.callback.onSuccess(response, isInstant);
        } else {
            task.callback.onEmptyResponse();
        }
    }
}
