package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Page dots that follow their pager's page changes themselves (live TV banners). */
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
                setCurrentPage(position);
            }
        });
    }

    @Override
    protected int getDotCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }
}
