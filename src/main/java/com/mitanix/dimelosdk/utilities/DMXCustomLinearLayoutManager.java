/*
 * Sizes a RecyclerView to the height of its tallest item whenever not every item is attached as a
 * child. RecyclerView calls onMeasure here because auto-measure is reported off. onMeasure then
 * measures each adapter position through measureChildHeight, keeps the largest height, reports it
 * as the measured height, and posts a layout-params update so the RecyclerView keeps that height
 * on later passes. The RecyclerView given to the constructor must be the one this manager is
 * attached to, because its child count and layout params are read directly.
 */
package com.mitanix.dimelosdk.utilities;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Measures the tallest item and uses its height as the RecyclerView's height.
public class DMXCustomLinearLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerview;

    public DMXCustomLinearLayoutManager(Context context, RecyclerView recyclerview, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.recyclerview = recyclerview;
        // Below O_MR1 the auto-measure flag is also cleared through the setter, alongside the
        // override below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            setAutoMeasureEnabled(false);
        }
    }

    /**
     * Always false, so RecyclerView hands measuring to onMeasure here instead of running its own
     * auto-measure pass.
     */
    @Override public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // When all items are attached as children the default measure runs unchanged; otherwise
        // every position is measured by hand.
        if (state.getItemCount() == recyclerview.getChildCount()) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            if (state.getItemCount() > 0) {
                // A one-element array, so the posted Runnable can write back to the value it
                // captures.
                int[] maxMeasuredHeight = {0};
                for (int i = 0; i < state.getItemCount(); i++) {
                    try {
                        View view = recycler.getViewForPosition(i);
                        if (view != null) {
                            maxMeasuredHeight[0] = Math.max(maxMeasuredHeight[0], measureChildHeight(view));
                            // Each view goes back to the recycler right after it is measured, so
                            // it can be reused instead of held for the rest of the loop.
                            recycler.recycleView(view);
                        }
                    } catch (Exception e) {
                        // Items that fail to measure are skipped.
                    }
                }
                // A zero maximum, as when every item throws, falls back to the default measure.
                if (maxMeasuredHeight[0] != 0) {
                    final ViewGroup.LayoutParams layoutParams = recyclerview.getLayoutParams();
                    if (layoutParams.height != maxMeasuredHeight[0]) {
                        // Apply the new height after the current layout pass.
                        recyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutParams.height = maxMeasuredHeight[0];
                                recyclerview.setLayoutParams(layoutParams);
                                maxMeasuredHeight[0] = 0;
                            }
                        });
                    }
                    // This runs before the posted Runnable, so it still reports the maximum: a
                    // width spec size of 1080 and a tallest item of 240 give 1080x240.
                    setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), maxMeasuredHeight[0]);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        }
    }

    /**
     * Measures a detached item view and returns its height. The width spec comes from
     * getChildMeasureSpec with a zero, unspecified parent spec, so a positive layout width is
     * exact and a match or wrap width is unspecified. A positive layout height such as 48 is
     * measured exactly at 48, while a match or wrap height is unspecified, so the view reports its
     * natural height.
     */
    private int measureChildHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views without layout params are treated as full width with wrap-content height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        final int childHeightSpec;
        if (params.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, childHeightSpec);
        return view.getMeasuredHeight();
    }
}
