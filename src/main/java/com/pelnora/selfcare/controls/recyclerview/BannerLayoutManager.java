/*
 * Extends LinearLayoutManager in three places: each child is shifted as it is laid out so it sits
 * a fixed gap from its neighbour, every scroll distance is scaled by moveSpeed before the base
 * class moves the items, and after each layout or scroll the child nearest the centre gets full
 * scale and the rest a smaller one. Setters that change scale or gaps request a new layout; speed
 * and infinite take effect on the next scroll.
 */
package com.pelnora.selfcare.controls.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a carousel out in one row (or column) with a gap between items; the item in the centre is
 * shown at full size and the others scaled down by centerScale. With infinite set, scrolling past
 * the end starts over at the first item.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    private float centerScale = 1.0f;
    /**
     * Factor on each scroll distance; with 0.5 a drag of 40 px moves the items 20 px.
     */
    private float moveSpeed = 1.0f;
    private int itemSpace;
    private boolean infinite;
    private boolean spaceInPixels = true;

    public BannerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        requestLayout();
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    /** The gap is given in pixels (true) or as a share of the item size in percent (false). */
    public void setItemSpaceFlag(boolean pixels) {
        this.spaceInPixels = pixels;
        requestLayout();
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    /** Position of the item nearest the centre. */
    public int getCurrentPosition() {
        // Compares each child's decorated midpoint with the middle of the layout; on a tie the
        // earlier child wins, and with no children it returns NO_POSITION.
        int center = getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
        int best = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int mid = getOrientation() == HORIZONTAL ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            int distance = Math.abs(mid - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        int size = getOrientation() == HORIZONTAL ? right - left : bottom - top;
        // As a percentage, a 300 px item with itemSpace 10 gets a 30 px gap.
        int gap = spaceInPixels ? itemSpace : size * itemSpace / 100;
        int shift = 0;
        if (getChildCount() > 1) {
            // A child that is first is placed against child 1; any other is taken as the newest at
            // the end and placed after the child before it.
            boolean atStart = getChildAt(0) == child;
            View neighbour = getChildAt(atStart ? 1 : getChildCount() - 2);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) neighbour.getLayoutParams();
            if (getOrientation() == HORIZONTAL) {
                // Worked horizontal case at the end: neighbour's right edge 500, no margin, gap 20
                // and a proposed left of 500 give a shift of 20, so the child starts at 520.
                shift = atStart ? getDecoratedLeft(neighbour) - lp.leftMargin - gap - right
                        : getDecoratedRight(neighbour) + lp.rightMargin + gap - left;
            } else {
                shift = atStart ? getDecoratedTop(neighbour) - lp.topMargin - gap - bottom
                        : getDecoratedBottom(neighbour) + lp.bottomMargin + gap - top;
            }
        }
        if (getOrientation() == HORIZONTAL) {
            super.layoutDecoratedWithMargins(child, left + shift, top, right + shift, bottom);
        } else {
            super.layoutDecoratedWithMargins(child, left, top + shift, right, bottom + shift);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        applyScale();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy((int) (dx * moveSpeed), recycler, state);
        // A forward scroll that moves nothing has hit the end, so with more than one item the list
        // jumps back to position 0; backward scrolls never wrap.
        if (infinite && scrolled == 0 && dx > 0 && state.getItemCount() > 1) {
            scrollToPosition(0);
        }
        applyScale();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy((int) (dy * moveSpeed), recycler, state);
        if (infinite && scrolled == 0 && dy > 0 && state.getItemCount() > 1) {
            scrollToPosition(0);
        }
        applyScale();
        return scrolled;
    }

    private void applyScale() {
        int current = getCurrentPosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Off-centre children use centerScale, or its inverse when it is above 1, so 1.25 acts
            // as 0.8.
            float scale = getPosition(child) == current ? 1.0f : centerScale <= 1.0f ? centerScale : 1.0f / centerScale;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
