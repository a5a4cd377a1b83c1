/*
 * Resends the failed message through sendMessage and then raises its rank, which
 * SendMessageErrorListener reads to pick the next delay and to stop after three resends.
 */
package com.mitanix.dimelosdk.main;

class SendMessageRetryTask implements Runnable {
    final SendMessageErrorListener listener;

    SendMessageRetryTask(SendMessageErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.connection.sendMessage(listener.message, listener.callback);
        listener.message.rank++;
    }
}
