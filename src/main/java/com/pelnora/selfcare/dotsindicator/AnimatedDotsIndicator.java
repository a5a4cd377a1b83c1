/*
 * Draws a horizontal row of dot images for a pager and highlights one of them. setDotCount
 * rebuilds the row and selects the first dot. selectDot then moves the highlight, animating the
 * old dot back to normal size at half opacity and the new one to double size at full opacity over
 * 200 ms, and swapping their drawables.
 */
package com.pelnora.selfcare.dotsindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnora.selfcare.R;

import java.util.ArrayList;
import java.util.List;

public class AnimatedDotsIndicator extends LinearLayout {

    private Context context;
    /**
     * Holds the dot ImageViews in child order, so an index here is the dot's position in the row.
     */
    private List dots;
    private int selectedIndex=0;

    public AnimatedDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        dots = new ArrayList<ImageView>();
    }


    /**
     * Indexes outside the list are ignored. Picking the already selected dot runs both steps on
     * one view, and the view ends selected because the select animation and image are applied
     * last.
     */
    public void selectDot(int i,int colorId) {
        if (i >= 0 && i < dots.size()) {

            ImageView leavingDot = (ImageView)dots.get(selectedIndex);
            leavingDot.animate().scaleY(1f).scaleX(1f).alpha(0.5f).setDuration(200).start();
            leavingDot.setImageResource(R.drawable.dot_deselected);


            ImageView selectedDot = (ImageView) dots.get(i);
            selectedDot.animate().scaleY(2f).scaleX(2f).alpha(1f).setDuration(200).start();
            selectedDot.setImageResource(R.drawable.dot_selected);

            selectedIndex = i;
        }
    }

    public void setDotCount(int count,int colorId) {
        removeAllViews();
        dots.clear();
        // The old selection may point past the new dots
        selectedIndex = 0;
        for (int i = 0; i < count; i++) {

            ImageView dot = new ImageView(context);
            LayoutParams params = new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.indicator_dot_diameter),
                    getResources().getDimensionPixelSize(R.dimen.indicator_dot_diameter)
            );
            params.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.indicator_dot_margin),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.indicator_dot_margin),
                    0
            );
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.dot_deselected);
            addView(dot);
            dots.add(dot);
        }
        // With count 0, the range check in selectDot turns this call into a no-op.
        selectDot(0, colorId);
    }
}
