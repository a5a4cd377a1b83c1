/*
 * Runs a task five minutes after the device is seen running on battery, and restarts that wait on
 * each battery reading. start registers a receiver for battery-changed broadcasts and schedules
 * from the current unplugged flag. The receiver posts each reading to a main-thread handler, which
 * cancels any pending run and, while unplugged, posts the task again with a 300,000 ms delay. stop
 * cancels pending runs and unregisters.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

public class BatteryAwareScheduler {

    private final Context context;
    private final Runnable task;
    private final Handler handler;
    private final BroadcastReceiver batteryReceiver;

    private boolean registered = false;
    /**
     * Starts false, so start schedules nothing until a battery broadcast reports the device
     * unplugged.
     */
    private boolean unplugged;

    public BatteryAwareScheduler(Context context, Runnable task) {
        this.context = context;
        this.task = task;
        this.batteryReceiver = new BatteryReceiver();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts listening for battery changes.
     */
    public void start() {
        register();
        schedule();
    }

    /**
     * Stops listening for battery changes.
     */
    public void stop() {
        cancelPending();
        unregister();
    }

    // ------------------------------------------------------------
    // Receiver
    // ------------------------------------------------------------

    private final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (ctx == null ||
                    intent == null ||
                    !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                return;
            }

            int plugged = intent.getIntExtra(
                    BatteryManager.EXTRA_PLUGGED, -1
            );

            // EXTRA_PLUGGED is 0 on battery, and the -1 default covers a missing extra, so both
            // count as unplugged.
            final boolean isUnplugged = plugged <= 0;

            // Posting keeps the flag change and the rescheduling on the main thread, where the
            // task callbacks also run.
            handler.post(() -> setUnplugged(isUnplugged));
        }
    }

    // ------------------------------------------------------------
    // Scheduling logic
    // ------------------------------------------------------------

    public void setUnplugged(boolean value) {
        unplugged = value;
        // Before start or after stop only the flag changes, so nothing is scheduled.
        if (registered) {
            schedule();
        }
    }

    public void schedule() {
        // Every reading restarts the countdown, so the task runs once, 300,000 ms (five minutes)
        // after the last unplugged reading, if no newer reading arrives first.
        cancelPending();

        if (unplugged) {
            handler.postDelayed(task, 300_000);
        }
    }

    private void cancelPending() {
        // A null token removes every callback and message on this handler, including the task and
        // any receiver posts not yet run.
        handler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------
    // Receiver management
    // ------------------------------------------------------------

    private void register() {
        if (!registered) {
            context.registerReceiver(
                    batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            );
            registered = true;
        }
    }

    private void unregister() {
        if (registered) {
            context.unregisterReceiver(batteryReceiver);
            registered = false;
        }
    }
}
