package com.pelnora.selfcare.controls.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row whose action views sit beside its content; sliding the row sideways shows them.
 * closeMenu() slides it back so only the content shows.
 */
public class EasySwipeMenuLayout extends LinearLayout {

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }
}
