package com.pelnora.selfcare.controls.seekbar;

/** Hears an IndicatorSeekBar: while the thumb moves, and when a touch starts and ends. */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onSeekStarted(IndicatorSeekBar seekBar);

    void onSeekStopped(IndicatorSeekBar seekBar);
}
