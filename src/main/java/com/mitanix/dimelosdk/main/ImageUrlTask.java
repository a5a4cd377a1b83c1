/*
 * Wraps a load of an arbitrary image URL as a Runnable, so it can sit in the connection's pending
 * list; run starts the load with a listener bound to this task.
 */
package com.mitanix.dimelosdk.main;

class ImageUrlTask implements Runnable {
    final MitanixConnection connection;
    final String url;
    final MitanixConnection.ImageDownloadCallback callback;

    ImageUrlTask(MitanixConnection connection, String url, MitanixConnection.ImageDownloadCallback callback) {
        this.connection = connection;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        connection.imageRequest.load(url, new ImageUrlListener(this));
    }
}
