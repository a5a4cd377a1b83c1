/*
 * Turns a continuous pager position into subclass hooks: the pair of pages being blended with its
 * fraction, and each page that has left that pair. The last left and right pages are kept between
 * calls, both -1 until the first in-range scroll.
 */
package com.pelnora.selfcare.dotsindicator;

import kotlin.collections.IntIterator;

import java.util.Iterator;

import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public abstract class DotsPagerListener {

    private int lastLeft = -1;
    private int lastRight = -1;


    public final void onPageScrolled(int position, float positionOffset) {
        // With 5 pages, position 1 and offset 0.3 give 1.3, so pages 1 and 2 blend at 0.3.
        // Position 4 with offset 0 becomes about 3.9999, which pairs pages 3 and 4.
        float lerpPos = position + positionOffset;
        final float lastPos = (float)(this.getPageCount() - 1);
        // Keep the position just below the last page so a right neighbour still exists
        if(lerpPos == lastPos) {
            lerpPos = lastPos - 1.0E-4F;
        }

        int currLeft = (int)lerpPos;
        int currRight = currLeft + 1;
        // With one page, lastPos is 0, and the nudged -0.0001 truncates to left 0 and right 1, so
        // nothing is reported.
        if(currRight <= lastPos && currLeft != -1) {
            this.onPageInterpolated(currLeft, currRight, lerpPos % (float)1);
            if(this.lastLeft != -1) {
                int i;
                // Moving right from left 0 to left 2 deactivates pages 0 and 1.
                if(currLeft > this.lastLeft) {
                    i = this.lastLeft;
                    IntProgression ip = RangesKt.until(i, currLeft);


                    Iterator iteratorUnit = ip.iterator();
                    while (iteratorUnit.hasNext()) {
                        int page = ((IntIterator) iteratorUnit).nextInt();
                        this.onPageDeactivated(page);

                    }

                }

                // Moving left from pages 3 and 4 to pages 1 and 2 reports 4, then each page from 3
                // through 4.
                if(currRight < this.lastRight) {
                    this.onPageDeactivated(this.lastRight);
                    IntProgression ip = IntProgression.Companion.fromClosedRange(currLeft + 2, this.lastRight, 1);

                    Iterator iteratorUnit = ip.iterator();
                    while (iteratorUnit.hasNext()) {
                        int page = ((IntIterator) iteratorUnit).nextInt();
                        this.onPageDeactivated(page);

                    }
                }
            }

            this.lastLeft = currLeft;
            this.lastRight = currRight;
    }
    }

    public abstract void onPageInterpolated(int currLeft, int currRight, float lerpAmt);

    public abstract void onPageDeactivated(int page);

    public abstract int getPageCount();

}
