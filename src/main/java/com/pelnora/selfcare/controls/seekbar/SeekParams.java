package com.pelnora.selfcare.controls.seekbar;

/** Where an IndicatorSeekBar's thumb is: its progress (0-100), the tick it sits on and that tick's text. */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    public int thumbPosition;
    public String tickText;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
