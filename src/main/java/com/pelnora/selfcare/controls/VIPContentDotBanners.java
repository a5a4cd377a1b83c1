/*
 * Layout that groups a JSON array of offers three to a page in a ViewPager, with an optional dot
 * indicator. The constructor casts the context to AppCompatActivity. onFinishInflate finds the
 * pager and dots and fits a custom scroller. setItems splits the items into pages and puts a new
 * adapter in place. setLayoutId, setFrom, setWidth, setHeight and setOnClickListener only take
 * effect at the next setItems, because that is when their values are copied into the new adapter.
 */
package com.pelnora.selfcare.controls;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.adapters.OfferPagerAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPContentDotBanners extends RelativeLayout {
    private ViewPager viewPager;
    private PagerDotsRed dots;
    private OfferPagerAdapter adapter;
    private int layoutId = -1;
    private int width;
    private int height;
    private int from;
    private OnClickListener clickListener;
    private final AppCompatActivity activity;

    public VIPContentDotBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any context that is not an AppCompatActivity throws ClassCastException here.
        this.activity = (AppCompatActivity) context;
    }

    /**
     * optJSONObject returns null for an index past the end, so the item is skipped and the last
     * page can hold fewer than three items.
     */
    private void copyItem(JSONArray items, JSONArray block, int from) {
        try {
            JSONObject item = items.optJSONObject(from);
            if (item == null) return;
            block.put(item);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setupViewPager(AppCompatActivity activity) {
        viewPager = findViewById(R.id.viewPager);
        // The dots are looked up in the layout only if none were set before.
        if(dots == null) dots = findViewById(R.id.layoutDots);
        adapter = new OfferPagerAdapter(activity, layoutId);
        adapter.setMode(from);
        viewPager.setAdapter(adapter);
        if(dots != null) dots.setViewPager(viewPager);

        try {
            // Replace the pager's private scroller through reflection
            Interpolator interpolator = PathInterpolatorCompat.create(0.f, 0.f, 0.f, 0.f);
            // If the field cannot be found or set, the exception is logged and the pager keeps its
            // own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), interpolator);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViewPager(activity);
    }

    public void setDots(PagerDotsRed dots) {
        this.dots = dots;
        // Binds the dots to the current pager. Before onFinishInflate that pager is still null.
        if(this.dots != null) dots.setViewPager(this.viewPager);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setItems(JSONArray items) {
        try {
            // This is rounded-up division by three: 7 items give 7/3 = 2, plus 1 for the
            // remainder, so 3 pages of 3, 3 and 1.
            int pageCount = items.length() / 3;
            pageCount += (items.length() % 3 == 0 ? 0 : 1);
            ArrayList<JSONArray> pages = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < pageCount; i++) {
                JSONArray block = new JSONArray();
                for (int x = start; x < start + 3; x++) copyItem(items, block, x);
                pages.add(block);
                start += 3;
            }

            // A new adapter is made on every call, so earlier pages are discarded along with the
            // old adapter.
            adapter = null;
            adapter = new OfferPagerAdapter(activity, layoutId);
            adapter.setMode(from);
            viewPager.setClipToPadding(false);
            // The dots are shown only when there is more than one page to step through.
            if (pageCount > 1) {
                viewPager.setPadding(0, 0, 0, 0);
                if(dots != null) dots.setVisibility(VISIBLE);
            }
            else {
                viewPager.setPadding(0, 0, 0, 0);
                if(dots != null) dots.setVisibility(GONE);
            }
            viewPager.setAdapter(adapter);
            if(dots != null) dots.setViewPager(viewPager);
            adapter.setClickListener(clickListener);
            // width is passed to setRowCount and height to setSpanCount, unchanged.
            adapter.setRowCount(width);
            adapter.setSpanCount(height);
            adapter.setPages(pages);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored, not registered on this layout. It reaches the adapter at
        // the next setItems.
        this.clickListener = l;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setRightPadding(int pading) {
        // Ignored: the pager padding is always zero.
    }
}
