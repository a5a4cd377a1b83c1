/*
 * Runnable that loads an attachment's preview from its url through the client's cached image
 * fetcher, so ApiClient can run it at once or hold it until the client is ready.
 */
package com.mitanix.dimelosdk.main;

import messages.MessageMetadata;

class PreviewRequest implements Runnable {
    final ApiClient client;
    final MessageMetadata metadata;
    final ApiClient.PreviewCallback callback;

    PreviewRequest(ApiClient client, MessageMetadata metadata, ApiClient.PreviewCallback callback) {
        this.client = client;
        this.metadata = metadata;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.httpClient.fetchWithDefaults(metadata.url, new PreviewResponseHandler(this));
    }
}
