package app.timers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts an offer's remaining time down on a text view: "HH:MM:SS", with the days in front when
 * there are any, ticking at the given interval and showing 00:00:00 at the end. The view shown on
 * is given with attachView (or setTimerView); ticks stop once the activity is finishing.
 */
public class OfferCountdownTimer extends CountDownTimer {
    private final Activity activity;
    private TextView timerView;

    private OfferCountdownTimer(Activity activity, long millisInFuture, long intervalMillis) {
        super(millisInFuture, intervalMillis);
        this.activity = activity;
    }

    public static OfferCountdownTimer create(Activity activity, long millisInFuture, long intervalMillis) {
        return new OfferCountdownTimer(activity, millisInFuture, intervalMillis);
    }

    public OfferCountdownTimer attachView(TextView view) {
        this.timerView = view;
        return this;
    }

    public OfferCountdownTimer setTimerView(TextView view) {
        return attachView(view);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activity != null && activity.isFinishing()) {
            cancel();
            return;
        }
        show(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        show(0);
    }

    private void show(long millis) {
        if (timerView == null) {
            return;
        }
        long seconds = millis / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60);
        timerView.setText(days > 0 ? days + "d " + time : time);
    }
}
