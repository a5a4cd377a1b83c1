package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnora.selfcare.rfgaemtns.vipnew.BenefitsFragment;

/**
 * Page dots of a looping pager: its adapter counts pages without end and gives its real page count as a
 * BenefitsFragment.PositionProvider (the tiers' pager); the dots are those pages, the pager's page among them the
 * current one.
 */
public class PagerDotsLooping extends PagerDotsNew {

    public PagerDotsLooping(Context context) {
        this(context, null);
    }

    public PagerDotsLooping(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillColor(0xFFA01184); // the current page's dot in the app's colour: the tiers' pages are white
    }

    @Override
    protected int getDotCount() {
        if (viewPager != null && viewPager.getAdapter() instanceof BenefitsFragment.PositionProvider) {
            return ((BenefitsFragment.PositionProvider) viewPager.getAdapter()).position();
        }
        return super.getDotCount();
    }
}
