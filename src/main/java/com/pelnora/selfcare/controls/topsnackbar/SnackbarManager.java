/*
 * Keeps one snackbar showing and at most one waiting, guarded by a lock, with timeouts as delayed
 * messages on the main thread. show stores the request as next and asks the current one to
 * dismiss; the next is shown only when onDismissed reports the current one gone, and onShown then
 * starts its timer. Callbacks are held weakly, and one whose callback has been collected counts as
 * gone.
 */
package com.pelnora.selfcare.controls.topsnackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Queues top snackbars so that one shows at a time: a new one replaces the one showing (which is
 * dismissed first), and the one showing is dismissed after its duration unless its timeout is paused.
 */
class SnackbarManager {

    static final int DURATION_SHORT = 1500;
    static final int DURATION_LONG = 2750;
    private static final int MSG_TIMEOUT = 0;
    private static final int DISMISS_EVENT_TIMEOUT = 2;
    private static final int DISMISS_EVENT_CONSECUTIVE = 4;

    private static SnackbarManager instance;

    private final Object lock = new Object();
    /**
     * Timeout messages carry their Record as obj, which lets removeCallbacksAndMessages(record)
     * clear one snackbar's timer without touching another's.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleTimeout);
    private Record current;
    private Record next;

    interface Callback {
        void show();

        void dismiss(int event);
    }

    private static final class Record {
        /**
         * Weak, so a queued entry does not keep its snackbar alive.
         */
        final WeakReference<Callback> callback;
        int duration;

        Record(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        boolean isFor(Callback callback) {
            return callback != null && this.callback.get() == callback;
        }
    }

    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    void show(int duration, Callback callback) {
        synchronized (lock) {
            // Showing the one already on screen only takes the new duration and restarts its
            // timer.
            if (isCurrentLocked(callback)) {
                current.duration = duration;
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            }
            if (next != null && next.isFor(callback)) {
                next.duration = duration;
            } else {
                next = new Record(duration, callback);
            }
            // If the current snackbar's callback is gone, cancel returns false and the waiting one
            // is shown at once instead of after onDismissed.
            if (current != null && cancel(current, DISMISS_EVENT_CONSECUTIVE)) {
                return;
            }
            current = null;
            showNext();
        }
    }

    void dismiss(Callback callback, int event) {
        synchronized (lock) {
            if (isCurrentLocked(callback)) {
                cancel(current, event);
            } else if (next != null && next.isFor(callback)) {
                cancel(next, event);
            }
        }
    }

    void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrentLocked(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    void onShown(Callback callback) {
        synchronized (lock) {
            if (isCurrentLocked(callback)) {
                // The timer starts only once the snackbar reports it is on screen, not when show
                // is called.
                scheduleTimeout(current);
            }
        }
    }

    void pauseTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentLocked(callback)) {
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    void restoreTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrentLocked(callback)) {
                // Restoring runs the whole duration again, not the time left at the pause.
                scheduleTimeout(current);
            }
        }
    }

    boolean isCurrent(Callback callback) {
        synchronized (lock) {
            return isCurrentLocked(callback);
        }
    }

    boolean isCurrentOrNext(Callback callback) {
        synchronized (lock) {
            return isCurrentLocked(callback) || (next != null && next.isFor(callback));
        }
    }

    private boolean isCurrentLocked(Callback callback) {
        return current != null && current.isFor(callback);
    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;
            // A collected callback leaves nothing current, and the waiting slot is already empty.
            Callback callback = current.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    private boolean cancel(Record record, int event) {
        Callback callback = record.callback.get();
        if (callback != null) {
            // Removing the timer before dismissing keeps a later timeout from dismissing the same
            // snackbar a second time.
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    private void scheduleTimeout(Record record) {
        // Positive durations are used as they are; -1 means 1500 ms, -2 means no timeout at all,
        // and 0 or any other negative value means 2750 ms.
        int millis = record.duration > 0 ? record.duration
                : record.duration == -1 ? DURATION_SHORT : DURATION_LONG;
        if (record.duration == -2) {
            return;
        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), millis);
    }

    private boolean handleTimeout(Message message) {
        if (message.what != MSG_TIMEOUT) {
            return false;
        }
        synchronized (lock) {
            Record record = (Record) message.obj;
            // A timeout for a record that is no longer current or waiting is ignored.
            if (current == record || next == record) {
                cancel(record, DISMISS_EVENT_TIMEOUT);
            }
        }
        return true;
    }
}
