package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.pelnora.selfcare.rfgaemtns.vipnew.BenefitsFragment;

/**
 * Page dots of a looping pager: its adapter counts pages without end and gives its real page count as a
 * BenefitsFragment.PositionProvider (the tiers' pager); the dots are those pages, the pager's page among them the
 * current one.
 */
public class PagerDotsLooping extends PagerDots {

    public PagerDotsLooping(Context context) {
        super(context);
    }

    public PagerDotsLooping(Context context, AttributeSet attrs) {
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
        if (viewPager != null && viewPager.getAdapter() instanceof BenefitsFragment.PositionProvider) {
            return ((BenefitsFragment.PositionProvider) viewPager.getAdapter()).position();
        }
        return super.getDotCount();
    }
}
