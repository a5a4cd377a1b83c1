/*
 * Adds touch handling to SeekArc that turns a finger's angle around the view's centre into
 * progress. Max and progress are kept in fields here and also passed on to SeekArc. One listener
 * hears the start of a drag, each change and its end; without a listener, touches are ignored.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The music player's round seek bar: SeekArc's ring, whose progress the user drags round the
 * circle clockwise from the top (the top is 0, a full turn is max).
 */
public class CircularSeekBar extends SeekArc {

    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Kept here because dragTo scales the angle by it; 100 until setMax is called.
     */
    private long max = 100;
    private int progress;
    private OnSeekChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMax(long max) {
        this.max = max;
        super.setMax(max);
    }

    @Override
    public void setProgress(long progress) {
        this.progress = (int) progress;
        super.setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture once a drag begins.
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onStartTrackingTouch(this);
                dragTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(event);
                listener.onStopTrackingTouch(this);
                return true;
            default:
                return false;
        }
    }

    private void dragTo(MotionEvent event) {
        // atan2 of the offset right and the offset up gives degrees clockwise from straight up,
        // from -180 to 180: a touch right of centre gives 90, one left of centre gives -90.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // Adding 360 and taking the remainder maps the angle into 0 to 360, so with max 200, -90
        // becomes 270 and progress becomes 150.
        setProgress(Math.round(max * ((degrees + 360) % 360) / 360));
        listener.onProgressChanged(this, progress, true);
    }
}
