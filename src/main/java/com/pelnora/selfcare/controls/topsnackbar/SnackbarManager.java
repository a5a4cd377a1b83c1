package com.pelnora.selfcare.controls.topsnackbar;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Keeps at most one TopSnackbar on screen and one waiting: show queues a snackbar behind the
 * current one (or replaces the waiting one), the current one is dismissed after its duration and
 * the waiting one then shows. Duration 0 is the long default, -1 the short one, -2 stays until
 * dismissed, any positive value is milliseconds.
 */
final class SnackbarManager {

    interface Callback {
        void show();

        void dismiss(int event);
    }

    private static final int SHORT_MILLIS = 1500;
    private static final int LONG_MILLIS = 2750;
    private static final int EVENT_TIMEOUT = 2;
    private static final int EVENT_CONSECUTIVE = 4;

    private static SnackbarManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Record current;
    private Record next;

    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private static final class Record {
        final WeakReference<Callback> callback;
        int duration;
        boolean paused;

        Record(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        boolean is(Callback other) {
            return other != null && callback.get() == other;
        }
    }

    synchronized void show(int duration, Callback callback) {
        if (isCurrent(callback)) {
            current.duration = duration;
            scheduleTimeout(current);
            return;
        }
        if (isNext(callback)) {
            next.duration = duration;
        } else {
            next = new Record(duration, callback);
        }
        if (current != null) {
            cancel(current, EVENT_CONSECUTIVE);
        } else {
            showNext();
        }
    }

    synchronized void dismiss(Callback callback, int event) {
        if (isCurrent(callback)) {
            cancel(current, event);
        } else if (isNext(callback)) {
            cancel(next, event);
        }
    }

    synchronized void onDismissed(Callback callback) {
        if (isCurrent(callback)) {
            current = null;
            if (next != null) {
                showNext();
            }
        }
    }

    synchronized void onShown(Callback callback) {
        if (isCurrent(callback)) {
            scheduleTimeout(current);
        }
    }

    synchronized void pauseTimeout(Callback callback) {
        if (isCurrent(callback) && !current.paused) {
            current.paused = true;
            handler.removeCallbacksAndMessages(current);
        }
    }

    synchronized void restoreTimeout(Callback callback) {
        if (isCurrent(callback) && current.paused) {
            current.paused = false;
            scheduleTimeout(current);
        }
    }

    synchronized boolean isCurrent(Callback callback) {
        return current != null && current.is(callback);
    }

    synchronized boolean isCurrentOrNext(Callback callback) {
        return isCurrent(callback) || isNext(callback);
    }

    private boolean isNext(Callback callback) {
        return next != null && next.is(callback);
    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;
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
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    private void scheduleTimeout(Record record) {
        if (record.duration == -2) {
            return;
        }
        int millis = record.duration > 0 ? record.duration : (record.duration == -1 ? SHORT_MILLIS : LONG_MILLIS);
        handler.removeCallbacksAndMessages(record);
        handler.postAtTime(() -> {
            synchronized (SnackbarManager.this) {
                if (current == record || next == record) {
                    cancel(record, EVENT_TIMEOUT);
                }
            }
        }, record, android.os.SystemClock.uptimeMillis() + millis);
    }
}
