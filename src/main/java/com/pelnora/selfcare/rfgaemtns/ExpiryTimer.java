/*
 * Counts down one server notification for the Inbox that scheduled it. Each tick recomputes the
 * notification's justnow flag and redraws the list. When it finishes, it marks the notification
 * expired and reloads the list from a refiltered notification array.
 */
package com.pelnora.selfcare.rfgaemtns;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

class ExpiryTimer extends CountDownTimer {
    final Inbox inbox;
    final JSONObject object;
    final long elapsedMillis;
    final JSONArray array;
    private final long totalMillis;

    ExpiryTimer(Inbox inbox, long millisInFuture, long countDownInterval, JSONObject object, long elapsedMillis, JSONArray array) {
        super(millisInFuture, countDownInterval);
        this.inbox = inbox;
        this.object = object;
        this.elapsedMillis = elapsedMillis;
        this.array = array;
        this.totalMillis = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: elapsedMillis 30000, totalMillis 120000 and 80000 left give 30000 + 40000 =
        // 70000, so justnow turns false.
        try {
            // The age is elapsedMillis at construction plus the time run since the timer started.
            object.put("justnow", elapsedMillis + (totalMillis - millisUntilFinished) < 60000);
            inbox.inboxAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onFinish() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // The timer drops itself from expiryTimers before the reload, which keeps that
                    // list to live timers; the reload then rebuilds pendingMessages from the array
                    // this timer was given.
                    inbox.expiryTimers.remove(ExpiryTimer.this);
                    object.put("expired", true);
                    inbox.pendingMessages = inbox.filterActive(array);
                    inbox.loadMessages();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
