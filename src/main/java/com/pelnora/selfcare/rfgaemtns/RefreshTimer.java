/*
 * Gives the inbox a one-shot delay of three seconds before an undo-able delete takes effect. Ticks
 * do nothing. When the countdown ends, it deletes Inbox.selectedItem if Inbox.selecting is still
 * set. CleverTap inbox rows are deleted through the SDK, and server notifications through
 * Inbox.removeNotification.
 */
package com.pelnora.selfcare.rfgaemtns;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.clevertap.android.sdk.inbox.CTInboxMessage;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

class RefreshTimer extends CountDownTimer {
    final Inbox inbox;

    RefreshTimer(Inbox inbox, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.inbox = inbox;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Do nothing
    }

    @Override
    public void onFinish() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // When selecting is false nothing is deleted and selectedItem stays as it was,
                // until a later selectItem overwrites it.
                if (!inbox.selecting) return;
                if (inbox.selectedItem != null) {
                    try {
                        if (inbox.selectedItem instanceof JSONObject) {
                            JSONObject selectedObj = (JSONObject) inbox.selectedItem;

                            if ("inbox".equalsIgnoreCase(selectedObj.optString("msg_type")))
                                // selectedObj id is CTInboxMessage.getMessageId()
                                inbox.clevertapInbox.deleteInboxMessage(inbox.clevertapInbox.getInboxMessageForId(selectedObj.optString("id")));
                            else
                                inbox.removeNotification(selectedObj);
                        } else {
                            // Any selection that is not a JSONObject is treated as a
                            // CTInboxMessage; another type throws ClassCastException, which the
                            // catch below logs.
                            CTInboxMessage inboxMessage = (CTInboxMessage) inbox.selectedItem;
                            inbox.clevertapInbox.deleteInboxMessage(inboxMessage);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
}
