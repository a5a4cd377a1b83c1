package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Page dots that follow their pager's page changes themselves, one dot a page (live TV banners; the red and looping dots). */
public class PagerDotsNew extends PagerDots {

    public PagerDotsNew(Context context) {
        this(context, null);
    }

    public PagerDotsNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int count = getDotCount();
                setCurrentPage(count > 0 ? position % count : 0);
            }
        });
    }

    @Override
    protected int getDotCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }
}
