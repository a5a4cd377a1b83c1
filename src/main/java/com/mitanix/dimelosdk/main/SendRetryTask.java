/*
 * Resends the failed message with its original callback, then counts the attempt on the message.
 */
package com.mitanix.dimelosdk.main;

class SendRetryTask implements Runnable {
    final SendErrorListener sendErrorListener;

    SendRetryTask(SendErrorListener sendErrorListener) {
        this.sendErrorListener = sendErrorListener;
    }

    @Override
    public void run() {
        sendErrorListener.client.sendMessage(sendErrorListener.message, sendErrorListener.callback);
        sendErrorListener.message.retryCount += 1;
    }
}
