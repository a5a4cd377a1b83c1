/*
 * Snap helper for a horizontal card list. With START gravity it aligns the chosen card's start
 * with the list's padding edge instead of centring the card. It can also scale fling speed and cap
 * how many cards one fling moves.
 */
package com.mitanix.dimelosdk.utilities;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Snapping of the carousel's cards. */
public class DMXSnappyRecyclerView {

    /** Snaps the card nearest the start (or the centre) edge after a scroll or a fling. */
    public static class SnapHelperConfig extends LinearSnapHelper {
        private final int gravity;
        private boolean snapEnabled = true;
        /**
         * Cap on the cards one fling may move past the current one; 0 or less (the default is -1)
         * means no cap.
         */
        private int maxFlingSize = -1;
        private float speedFactor = 1f;

        public SnapHelperConfig(int gravity) {
            this.gravity = gravity;
        }

        public void setMaxFlingSize(int items) {
            maxFlingSize = items;
        }

        public void setSpeedFactor(float factor) {
            speedFactor = factor;
        }

        public void setSnapEnabled(boolean enabled) {
            snapEnabled = enabled;
        }

        @Override
        public void attachToRecyclerView(RecyclerView recyclerView) {
            // With snapping off it attaches to null, so setSnapEnabled must be called before
            // attaching for the flag to matter.
            super.attachToRecyclerView(snapEnabled ? recyclerView : null);
        }

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            // Any gravity other than START, or a list that does not scroll horizontally, gets
            // LinearSnapHelper's centring.
            if (gravity != Gravity.START || !layoutManager.canScrollHorizontally()) {
                return super.calculateDistanceToFinalSnap(layoutManager, targetView);
            }
            OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
            // For example, a card starting at 120 px with 16 px of start padding gives a scroll of
            // 104 px, bringing the card's edge to the padding.
            return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // speedFactor scales the velocity before the target is chosen; 0.5 turns 4000 px/s
            // into 2000, so fewer cards pass.
            int target = super.findTargetSnapPosition(layoutManager, (int) (velocityX * speedFactor), (int) (velocityY * speedFactor));
            View current = findSnapView(layoutManager);
            if (maxFlingSize > 0 && current != null && target != RecyclerView.NO_POSITION) {
                int from = layoutManager.getPosition(current);
                // Clamps the target to from ± maxFlingSize: from 4 with a cap of 2, a target of 9
                // becomes 6.
                target = Math.max(from - maxFlingSize, Math.min(from + maxFlingSize, target));
            }
            return target;
        }
    }
}
