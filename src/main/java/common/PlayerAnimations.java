package common;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * The music player's moves between its player and queue layouts: each view slides by the given
 * offsets (pixels) in the 500 ms its layouts take to fade, and stays where it lands.
 */
public final class PlayerAnimations {

    private PlayerAnimations() {
    }

    public static void animateView(View view, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
        slide.setDuration(500L);
        slide.setFillAfter(true);
        view.startAnimation(slide);
    }

    /** The player's wide background, slid the same way; screen is the layout it goes to ("queue" or "player"). */
    public static void animateBackground(Context context, View background, float fromX, float toX, float fromY, float toY, String screen) {
        animateView(background, fromX, toX, fromY, toY);
    }
}
