package com.pelnora.selfcare.seekbar;

/**
 * Holds bubble seek bar settings as package-private fields that code in the same package reads and
 * writes directly.
 */
public class BubbleSeekBarState {
    /* bubble color */
    int bubbleColor;
    int bubbleTextColor;
    /**
     * Back-reference fixed at construction; every other field starts at its Java default until
     * assigned.
     */
    private final BubbleSeekBar seekBar;
    boolean touchToSeek;
    boolean isFloat;
    /* if always show bubble */
    boolean alwaysShowBubble;
    /* bubble radius */
    int bubbleRadius;
    /* final bubble offset */
    int bubbleOffset;
    /* is RtL */
    boolean isRtl;
    int textSize;
    /* text padding */
    int textPadding;
    /* if show thumb text */
    boolean showThumbText;
    /* whether show section mark */
    boolean showSectionText;
    /* the text size of section text */
    int sectionTextSize;
    /* progress text left */
    int progressLeft;
    /* progress text right */
    int progressRight;
    /* max progress true value */
    float maxProgress;
    /* min progress true value */
    float minProgress;
    /* offset distance between view and text */
    int offsetDistance;
    /* seek bar height */
    int barHeight;
    /* section count */
    int sectionCount;
    /* section text position */
    int sectionTextPosition;
    /* auto adjust section mark whether to show */
    boolean autoAdjustSectionMark;
    /* thickness of track */
    float trackSize;
    /* top of thumb */
    int thumbTop;
    /* top of progress */
    int progressTop;
    /* shadow height */
    int shadowHeight;
    /* shadow radius */
    int shadowRadius;
    /* if seek continuously */
    boolean liveDraging;
    /* animation duration */
    long animDuration;
    /* if reverse seek bar */
    boolean reverse;
    /* enable touch  */
    boolean enabled;
    /* whether show mark */
    boolean showMark;
    /* whether show thumb */
    boolean showThumb;
    /* last touch time */
    long lastTouchTime;

    /**
     * Package-private, so only classes in this package can create a state.
     */
    BubbleSeekBarState(BubbleSeekBar seekbar) {
        this.seekBar = seekbar;
    }
}
