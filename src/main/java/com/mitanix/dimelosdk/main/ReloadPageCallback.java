/*
 * Calls retryPendingThread again with the same uuid once the reload page arrives or fails, so
 * sending resumes with whatever message the store then lists first. The page itself is ignored,
 * because fetchMessages has already applied it.
 */
package com.mitanix.dimelosdk.main;

import java.util.List;

class ReloadPageCallback implements ChatManager.MessagesCallback {
    final ReloadCallback reloadCallback;

    ReloadPageCallback(ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(ApiClient.ApiError error) {
        reloadCallback.chatManager.retryPendingThread(reloadCallback.uuid);
    }

    @Override
    public void onMessages(List messages, long fromId, long toId, boolean hasMoreMessages, boolean threadClosed) {
        reloadCallback.chatManager.retryPendingThread(reloadCallback.uuid);
    }
}
