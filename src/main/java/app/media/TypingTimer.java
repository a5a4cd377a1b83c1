package app.media;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay, once per scheduling: the chat's polling and the
 * send timers. A new timer is stopped; pause keeps a scheduled run for resume.
 */
public class TypingTimer {
    private static final long DELAY_MS = 10000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean stopped = true;
    private boolean scheduled;
    private boolean paused;

    public TypingTimer(final Runnable task) {
        this.task = new Runnable() {
            @Override
            public void run() {
                scheduled = false;
                task.run();
            }
        };
    }

    public void schedule() {
        handler.removeCallbacks(task);
        stopped = false;
        paused = false;
        scheduled = true;
        handler.postDelayed(task, DELAY_MS);
    }

    public void start() {
        schedule();
    }

    public void reschedule() {
        schedule();
    }

    public void scheduleNext() {
        if (!paused) {
            schedule();
        }
    }

    public void cancel() {
        handler.removeCallbacks(task);
        scheduled = false;
        stopped = true;
    }

    public void stop() {
        cancel();
    }

    public void pause() {
        handler.removeCallbacks(task);
        paused = scheduled || paused;
        scheduled = false;
    }

    public void resume() {
        if (paused) {
            schedule();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isScheduled() {
        return scheduled;
    }
}
