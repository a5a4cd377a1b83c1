/*
 * Runnable that loads the conversation item for a uuid through the client's cached image fetcher,
 * using the uuid itself as the key.
 */
package com.mitanix.dimelosdk.main;

class UuidRequest implements Runnable {
    final ApiClient client;
    final String uuid;
    final ApiClient.PreviewCallback callback;

    UuidRequest(ApiClient client, String uuid, ApiClient.PreviewCallback callback) {
        this.client = client;
        this.uuid = uuid;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.httpClient.fetchWithDefaults(uuid, new UuidResponseHandler(this));
    }
}
