package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Page dots in red that follow their pager's page changes themselves (VIP content banners). */
public class PagerDotsRed extends PagerDots {

    public PagerDotsRed(Context context) {
        this(context, null);
    }

    public PagerDotsRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillColor(Color.RED);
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
