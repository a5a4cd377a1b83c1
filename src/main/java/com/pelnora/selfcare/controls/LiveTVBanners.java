/*
 * Hosts a ViewPager of banner pages and an optional dots indicator, and splits a JSON array of
 * items into pages of four for a GridPagerAdapter. Once inflation finishes, the child pager and
 * dots are looked up, a first adapter is attached, and the pager's private scroller is replaced
 * through reflection. setLayoutId and setOnClickListener only store values that the next setItems
 * uses when it builds a fresh adapter, sets padding and dots visibility, and rebinds the dots.
 */
package com.pelnora.selfcare.controls;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.adapters.GridPagerAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveTVBanners extends RelativeLayout {
    private final Context context;
    private ViewPager pager;
    private PagerDotsNew dots;
    private GridPagerAdapter adapter;
    private int layoutId = -1;
    private View.OnClickListener clickListener;

    public LiveTVBanners(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    public LiveTVBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs once after inflation; dots given earlier through setDots are kept in place of the child
     * found by id.
     */
    private void setupViews(Context context) {
        pager = findViewById(R.id.live_tv_banners);

        if (dots == null)
            dots = findViewById(R.id.live_tv_banners_dots);

        adapter = new GridPagerAdapter(context, layoutId);
        pager.setAdapter(adapter);
        if (dots != null)
            dots.setViewPager(pager);

        try {
            // Swap the ViewPager's private scroller for a custom one
            Interpolator sInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 0.0f);
            // Reflection on the private mScroller field; if it is missing or cannot be set, the
            // exception is logged and the pager keeps its own scroller.
            final Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(pager.getContext(), sInterpolator);

            scrollerField.set(pager, mScroller);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews(context);
    }

    public void setDots(PagerDotsNew dots) {
        this.dots = dots;
        if (this.dots != null)
            this.dots.setViewPager(pager);
    }

    public void setItems(JSONArray items) {
        try {
            int itemsPerRow = 4;
            // Ceiling division: 10 items give 10/4 = 2 plus 1 for the remainder, so 3 pages of 4,
            // 4 and 2 items.
            int rowsCount = (items.length() / itemsPerRow) + (items.length() % itemsPerRow == 0 ? 0 : 1);

            int c = 0;

            ArrayList<JSONArray> pages = new ArrayList<>();

            for (int r = 0; r < rowsCount; r++) {
                c = (r * itemsPerRow);

                JSONArray v = new JSONArray();

                for (int i = c; i < c + itemsPerRow; i++) {
                    // optJSONObject yields null past the end of the array or for entries that are
                    // not objects, so the last page may be short and such entries are skipped.
                    JSONObject item = items.optJSONObject(i);

                    if (item != null)
                        v.put(item);
                }

                pages.add(v);
            }

            adapter = null;
            adapter = new GridPagerAdapter(context, layoutId);

            pager.setClipToPadding(false);

            // With more than one page, the 60 px right padding with clipping off leaves room for
            // the next page to show beside the current one, and the dots are shown; a single page
            // gets no padding and hidden dots.
            if (rowsCount > 1) {
                pager.setPadding(0, 0, 60, 0);
                if (dots != null)
                    dots.setVisibility(VISIBLE);
            } else {
                pager.setPadding(0, 0, 0, 0);
                if (dots != null)
                    dots.setVisibility(GONE);
            }

            // Dots are rebound after the new adapter is set so they pick up its page count.
            pager.setAdapter(adapter);

            if (dots != null)
                dots.setViewPager(pager);

            // The click listener is passed in before the pages, and notifyDataSetChanged then
            // refreshes the pager.
            adapter.setClickListener(clickListener);
            adapter.setPages(pages);

            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Replaces View's click registration: the listener is only stored and is not attached to this
     * layout; it reaches the adapter on the next setItems.
     */
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
