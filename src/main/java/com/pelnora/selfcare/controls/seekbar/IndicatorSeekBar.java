/*
 * Wraps the platform seek bar's change listener with its own, which turns every progress change
 * into a SeekParams for the caller's listener and, when a touch ends, snaps progress to the
 * nearest tick before reporting the stop. Ticks are spread evenly over 0-100, and onDraw adds the
 * indicator text in the top padding that the constructor makes room for.
 */
package com.pelnora.selfcare.controls.seekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A 0-100 seek bar divided into ticks: the thumb settles on the nearest tick, each tick has a text
 * (setTickTexts), and the indicator (the bar's tooltip) shows the current tick's text through the
 * format given to setIndicatorTextFormat, where "${TICK_TEXT}" stands for that text.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    /** The indicator above the thumb: its colour and text. */
    public class Indicator {
        private int color;

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public String getText() {
            // Reads the format and the tick text at call time, so the text always matches the
            // thumb's current tick.
            return indicatorTextFormat.replace("${TICK_TEXT}", currentTickText());
        }
    }

    private final Indicator indicator = new Indicator();
    private OnSeekChangeListener seekChangeListener;
    private int tickCount = 2;
    private String[] tickTexts = new String[0];
    private String indicatorTextFormat = "${TICK_TEXT}";
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        indicatorPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // Top padding grows by 1.5 text heights so the indicator text fits above the bar; at
        // scaled density 2 the text is 24 px and the extra padding 36 px.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (indicatorPaint.getTextSize() * 1.5f), getPaddingRight(), getPaddingBottom());
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekChangeListener != null) {
                    seekChangeListener.onSeeking(getSeekParams(fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onSeekStarted(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With 5 ticks at 0, 25, 50, 75 and 100, a release at 60 gives tick round(2.4) = 2
                // and progress 50; this fires onProgressChanged with fromUser false, so the
                // listener hears onSeeking before onSeekStopped.
                setProgress(getThumbPosition() * 100f / Math.max(1, tickCount - 1));
                if (seekChangeListener != null) {
                    seekChangeListener.onSeekStopped(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
    }

    public OnSeekChangeListener getOnSeekChangeListener() {
        return seekChangeListener;
    }

    public void setProgress(float progress) {
        // Clamps to 0-100 and rounds to the nearest whole value before handing it to the int
        // setProgress.
        setProgress(Math.round(Math.max(0f, Math.min(100f, progress))));
    }

    public void setTickCount(int tickCount) {
        // Fewer than two ticks is raised to two, the two ends, so tickCount - 1 is never zero.
        this.tickCount = Math.max(2, tickCount);
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setTickTexts(String[] texts) {
        this.tickTexts = texts == null ? new String[0] : texts;
    }

    public void setIndicatorTextFormat(String format) {
        this.indicatorTextFormat = format == null ? "${TICK_TEXT}" : format;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setTrackProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setIndicatorProgressColor(int color) {
        indicator.setColor(color);
    }

    /** The indicator's text drawn over the thumb, in the indicator's colour, inside the bar's width. */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = indicator.getText();
        float half = indicatorPaint.measureText(text) / 2;
        // x is the thumb's share of the width inside the padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * getProgress() / (float) getMax();
        // A colour of 0, the unset value, draws black.
        indicatorPaint.setColor(indicator.getColor() == 0 ? 0xFF000000 : indicator.getColor());
        // The text's centre is clamped to [half, width - half] so it never runs past either side,
        // and its baseline sits one text size below the top.
        canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, x)) - half, indicatorPaint.getTextSize(), indicatorPaint);
    }

    /** Index of the tick nearest the thumb. */
    private int getThumbPosition() {
        // With 3 ticks, progress 74 gives round(1.48) = 1.
        return Math.round(getProgress() * (tickCount - 1) / 100f);
    }

    private String currentTickText() {
        int position = getThumbPosition();
        // Ticks beyond the given texts show their index as text.
        return position < tickTexts.length ? tickTexts[position] : String.valueOf(position);
    }

    public SeekParams getSeekParams(boolean fromUser) {
        SeekParams params = new SeekParams(this);
        params.progress = getProgress();
        // progressFloat carries the same whole number as progress.
        params.progressFloat = getProgress();
        params.fromUser = fromUser;
        params.thumbPosition = getThumbPosition();
        params.tickText = currentTickText();
        return params;
    }
}
