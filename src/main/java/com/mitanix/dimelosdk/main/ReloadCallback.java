/*
 * Continues the resend chain that ChatManager.retryPendingThread starts. After a successful send
 * it fetches a 10-message page from lastMessageId and hands off to ReloadPageCallback. After a
 * failed send it retries unless the error's status code is -4.
 */
package com.mitanix.dimelosdk.main;

import messages.Message2;

class ReloadCallback implements ChatManager.ThreadCallback {
    final ChatManager chatManager;
    final String uuid;

    ReloadCallback(ChatManager chatManager, String uuid) {
        this.chatManager = chatManager;
        this.uuid = uuid;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }


    @Override
    public void onError(Message2 message, ApiClient.ApiError error) {
        if (error.statusCode != -4) {
            chatManager.retryPendingThread(uuid);
        }
    }

    public void onLoaded(final Void result) {
        chatManager.fetchMessages(10, chatManager.lastMessageId, 0L, uuid, new ReloadPageCallback(this));
    }
    @Override
    public void onSuccess(Object obj) {
        onLoaded((Void) obj);
    }
}
