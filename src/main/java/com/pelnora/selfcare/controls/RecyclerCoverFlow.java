package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal row of cards (the balance gauges of my account). As a cover flow it shrinks the
 * cards away from the centre; a flat flow leaves every card at full size.
 */
public class RecyclerCoverFlow extends RecyclerView {

    private boolean flatFlow = false;

    public RecyclerCoverFlow(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setFlatFlow(boolean flat) {
        this.flatFlow = flat;
        requestLayout();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(child.getLeft() + child.getWidth() / 2f - centre);
            float scale = flatFlow || centre == 0 ? 1f : Math.max(0.8f, 1f - 0.2f * distance / centre);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
