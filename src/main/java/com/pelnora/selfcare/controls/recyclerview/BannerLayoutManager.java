package com.pelnora.selfcare.controls.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Carousel layout of RecyclerViewCenterSnap: items in a row (or column) with a space between
 * them, the item in the middle shown at centerScale and the others shrinking with their distance
 * from it. getCurrentPosition is the item nearest the middle.
 */
public class BannerLayoutManager extends LinearLayoutManager {
    private int itemSpace;
    private boolean itemSpaceFlag = true;
    private float centerScale = 1.0f;
    private float moveSpeed = 1.0f;
    private boolean infinite;

    public BannerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    public void setItemSpaceFlag(boolean itemSpaceFlag) {
        this.itemSpaceFlag = itemSpaceFlag;
        requestLayout();
    }

    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        requestLayout();
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed <= 0 ? 1.0f : moveSpeed;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public boolean isInfinite() {
        return infinite;
    }

    /** Adapter position of the child nearest the middle, or 0 with no children. */
    public int getCurrentPosition() {
        View nearest = null;
        int best = Integer.MAX_VALUE;
        int middle = (getOrientation() == HORIZONTAL ? getWidth() : getHeight()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childMiddle(child) - middle);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest == null ? 0 : getPosition(nearest);
    }

    private int childMiddle(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(Math.round(dx * moveSpeed), recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(Math.round(dy * moveSpeed), recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        if (size == 0) {
            return;
        }
        int middle = size / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.min(1f, Math.abs(childMiddle(child) - middle) / (float) middle);
            float scale = centerScale - (centerScale - 1f) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            int space = itemSpaceFlag ? itemSpace / 2 : 0;
            if (getOrientation() == HORIZONTAL) {
                child.setPadding(space, child.getPaddingTop(), space, child.getPaddingBottom());
            } else {
                child.setPadding(child.getPaddingLeft(), space, child.getPaddingRight(), space);
            }
        }
    }
}
