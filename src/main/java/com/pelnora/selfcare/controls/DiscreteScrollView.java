package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import transform.ItemScaleTransformer;

/**
 * A list that pages one item at a time (the music player's album art picker): a swipe settles on
 * the nearest item, and each item it settles on, after a swipe or a scroll to a position, is
 * reported to the OnItemChangedListeners.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener {
        void onCurrentItemChanged(ViewHolder holder, int position);
    }

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private ItemScaleTransformer transformer;
    private int transitionTimeMillis = 150;
    private int currentPosition = 0;
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(ScrollOrientation orientation) {
        layoutManager.setOrientation(orientation.value);
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        listeners.add(listener);
    }

    /** The time a scroll by one item takes. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(ItemScaleTransformer transformer) {
        this.transformer = transformer;
    }

    /** Like a layout, the item is settled on after the scrolls asked for meanwhile: the last one counts. */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (pendingPosition == NO_POSITION) {
            post(() -> {
                int target = pendingPosition;
                pendingPosition = NO_POSITION;
                settleOn(target);
            });
        }
        pendingPosition = position;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                return transitionTimeMillis * Math.max(1, Math.abs(dx) / Math.max(1, getWidth()));
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && pendingPosition == NO_POSITION) {
            View snapped = snapHelper.findSnapView(layoutManager);
            if (snapped != null) {
                settleOn(getChildAdapterPosition(snapped));
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (transformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            transformer.transformItem(child, (childCentre - centre) / Math.max(1, child.getWidth()));
        }
    }

    /** The item shown is the one settled on; a new one that the adapter holds is reported. */
    private void settleOn(int position) {
        if (position < 0 || position == currentPosition) {
            return;
        }
        currentPosition = position;
        if (getAdapter() == null || position >= getAdapter().getItemCount()) {
            return;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }
}
