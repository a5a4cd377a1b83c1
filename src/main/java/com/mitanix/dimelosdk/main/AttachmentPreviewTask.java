/*
 * Wraps one attachment preview load as a Runnable, so it can wait in the connection's pending
 * list. When run, it starts loading the preview URL through the connection's shared image loader.
 */
package com.mitanix.dimelosdk.main;

import com.mitanix.dimelosdk.Models.Attachment;

class AttachmentPreviewTask implements Runnable {
    final MitanixConnection connection;
    final Attachment attachment;
    final MitanixConnection.ImageDownloadCallback callback;

    AttachmentPreviewTask(MitanixConnection connection, Attachment attachment, MitanixConnection.ImageDownloadCallback callback) {
        this.connection = connection;
        this.attachment = attachment;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Each run gets a new listener tied to this task, so a retry reuses the same attachment
        // and callback.
        connection.imageRequest.load(attachment.previewUrl, new AttachmentPreviewListener(this));
    }
}
