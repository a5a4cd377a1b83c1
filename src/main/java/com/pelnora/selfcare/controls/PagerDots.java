/*
 * Draws a centred row of circles, one per dot, filling the current page's dot and greying the
 * rest. The dot count comes from the pager's adapter, two fewer when there are more than two
 * pages, and subclasses override getDotCount. An optional self-reposting runnable advances the
 * pager every five seconds, wrapping from the last page to the first.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page dots under a banner pager. The looping banners wrap their list with a clone at each end
 * and set the current dot themselves, so a pager of more than two pages gets two dots fewer.
 */
public class PagerDots extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Protected so that subclasses can read the adapter in getDotCount.
     */
    protected ViewPager viewPager;
    /**
     * Set only by callers; a value outside 0 to count-1 fills no dot.
     */
    private int currentPage;

    public PagerDots(Context context) {
        this(context, null);
    }

    public PagerDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        emptyPaint.setColor(Color.argb(120, 200, 200, 200));
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        invalidate();
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
        invalidate();
    }

    public void setCurrentItem(int item) {
        setCurrentPage(item);
    }

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Skipped when there is no adapter or only one page, but the runnable still re-posts,
            // so it keeps checking every 5 s until setAutoScroll(false).
            if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount());
            }
            postDelayed(this, 5000);
        }
    };

    /** true moves the pager on by itself every 5 s; false leaves the pages to the user. */
    public void setAutoScroll(boolean autoScroll) {
        // Removing first keeps repeated calls from stacking several runnables.
        removeCallbacks(advance);
        if (autoScroll) {
            postDelayed(advance, 5000);
        }
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    protected int getDotCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        int count = viewPager.getAdapter().getCount();
        // For example, 5 pages give 3 dots, while 1 or 2 pages give that many dots.
        return count > 2 ? count - 2 : count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // Each dot gets a cell 8 dp high and 16 dp wide, with at least one cell even when there
        // are no dots.
        setMeasuredDimension(resolveSize(size * 2 * Math.max(getDotCount(), 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getDotCount();
        // Fewer than two dots draws nothing, though the view still takes its measured space.
        if (count < 2) {
            return;
        }
        float radius = getHeight() / 2f * 0.8f;
        float step = getHeight() * 2f;
        // Centres are two heights apart and the row is centred: width 96, height 16 and 3 dots
        // give a step of 32 and centres at 16, 48 and 80.
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + step * i, getHeight() / 2f, radius, i == currentPage ? fillPaint : emptyPaint);
        }
    }
}
