/*
 * Auto-rotating banner carousel built on an inflated ViewPager and optional page dots. After
 * inflation, setupViews wires up a BannerPagerAdapter2 and swaps in a fixed-speed scroller.
 * setItems then rebuilds the adapter from a JSON array, padding lists of two or more with
 * wrap-around copies so paging looks endless. A main-thread Handler runs autoScrollTask every 6000
 * ms, and the page listener resets that timer and maps padded positions back to dot indexes.
 * Layout id, shimmer and click listener are read only when an adapter is built, so they must be
 * set before setItems.
 */
package com.pelnora.selfcare.controls;

import androidx.core.view.animation.PathInterpolatorCompat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.adapters.BannerPagerAdapter2;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.reflect.Field;

import org.json.JSONArray;

public class CustomBanners extends RelativeLayout {
    private BannerPagerAdapter2 pagerAdapter;
    private BannersViewPager viewPager;
    private PagerDots pagerDots;
    private Activity activity;
    private boolean shimmer = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pager position shared by autoScrollTask and the page listener. The tick advances from it,
     * and onPageSelected overwrites it with the page actually shown.
     */
    private int currentIndex = 0;
    /**
     * Index of the trailing padded copy, for example 4 when three items are padded to five
     * entries.
     */
    private int lastIndex = 0;
    private int currentPage = 1;
    private int layoutId = -1;
    private boolean autoScroll = true;
    public Context context;
    private OnClickListener clickListener;
    private final Context appContext;


    /**
     * Moves one page with animation, wrapping to 0 once currentIndex equals the adapter count. It
     * reposts itself after 6000 ms as long as autoScroll stays true.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            currentIndex = (pagerAdapter.getCount() == currentIndex) ? 0 : ++currentIndex;
            viewPager.setCurrentItem(currentIndex, true);
            if (autoScroll) {
                handler.postDelayed(this, 6000);
            }
        }
    };

    public CustomBanners(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context;
    }

    public CustomBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
    }


    /**
     * Needs a child with id viewPager. A dots child is looked up only when setDots has not
     * supplied one already. The adapter built here has no click listener and uses whatever layout
     * id and shimmer were set by this point.
     */
    private void setupViews(Context context) {
        this.context = context;
        viewPager = findViewById(R.id.viewPager);
        if (pagerDots == null)
            pagerDots = findViewById(R.id.viewDots);
        pagerAdapter = new BannerPagerAdapter2(context, layoutId, this, shimmer);
        viewPager.setAdapter(pagerAdapter);
        if (pagerDots != null) {
            pagerDots.setViewPager(viewPager);
        }
        try {
            // With every control point at the origin, the cubic curve follows the diagonal, so
            // page moves run at constant speed.
            Interpolator interpolator = PathInterpolatorCompat.create(0,0,0,0);
            // ViewPager keeps its scroller in the private mScroller field, so reflection is used
            // to swap in FixedSpeedScroller. If the field cannot be found or set, the error is
            // logged and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedSpeedScroller scroll = new FixedSpeedScroller(viewPager.getContext(), interpolator);
            scroller.set(viewPager,scroll);
        }
        catch(Exception e) {
            AppLogger.logException(e);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public View getDotsView() {
        return pagerDots;
    }

    public BannerPagerAdapter2 getPagerAdapter() {
        return pagerAdapter;
    }

    public View getViewPager() {
        return viewPager;
    }

    /**
     * The flag is stored even when nothing is posted. Posting is skipped only when an adapter
     * exists and holds no pages.
     */
    public void startAutoScroll(boolean enabled) {
        this.autoScroll = enabled;
        if ((pagerAdapter == null || pagerAdapter.getCount() != 0)) {
            if (enabled && this.handler != null)
                this.handler.postDelayed(autoScrollTask, 6000);
        }
    }

    /**
     * Removes any pending tick, whatever the adapter currently holds, since a tick posted earlier
     * may still be queued after the items were cleared.
     */
    public void stopAutoScroll() {
        if (this.handler != null)
            this.handler.removeCallbacks(autoScrollTask);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, which the findViewById calls in setupViews
        // depend on.
        setupViews(appContext);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDots(PagerDots viewDots) {
        this.pagerDots = viewDots;
        if (pagerDots != null)
            pagerDots.setViewPager(viewPager);
    }

    /**
     * Every call builds a fresh adapter with the current listener, layout and shimmer.
     */
    public void setItems(JSONArray items) {
        try {
            // Missing or empty input still gets a fresh empty adapter, so old banners disappear,
            // and the dots are hidden.
            if (items == null || items.length() == 0) {
                if (pagerDots != null)
                    pagerDots.setVisibility(GONE);
                pagerAdapter = null;
                pagerAdapter = new BannerPagerAdapter2(appContext, layoutId, this, shimmer);
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.setItemClickListener(clickListener);
                pagerAdapter.setBanners(new JSONArray());
                pagerAdapter.notifyDataSetChanged();
            } else if (items.length() == 1) {
                if (pagerDots != null)
                    pagerDots.setVisibility(GONE);
                pagerAdapter = null;
                pagerAdapter = new BannerPagerAdapter2(appContext, layoutId, this, shimmer);
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.setItemClickListener(clickListener);
                pagerAdapter.setBanners(items);
                pagerAdapter.notifyDataSetChanged();
            } else {
                // Pad with the last item in front and the first item behind for endless paging
                JSONArray bannersArr = new JSONArray();
                bannersArr.put(items.getJSONObject(items.length() - 1));
                for (int i = 0; i < items.length(); i++)
                    bannersArr.put(items.getJSONObject(i));
                bannersArr.put(items.getJSONObject(0));

                // Example: items A, B, C become C, A, B, C, A, so lastIndex is 4 and the real
                // pages sit at positions 1 to 3.
                lastIndex = (bannersArr.length() - 1);

                pagerAdapter = null;
                pagerAdapter = new BannerPagerAdapter2(appContext, layoutId, this, shimmer);
                viewPager.setAdapter(pagerAdapter);
                if (pagerDots != null)
                    pagerDots.setViewPager(viewPager);
                pagerAdapter.setItemClickListener(clickListener);
                pagerAdapter.setBanners(bannersArr);
                pagerAdapter.notifyDataSetChanged();
                // Starting at position 1, the first real item, means a backward swipe lands on the
                // padded copy of the last item.
                viewPager.setCurrentItem(1);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Any page change, manual or automatic, removes the pending tick and posts
                        // a new one, so the next automatic move comes a full 6000 ms after the
                        // latest change.
                        currentIndex = position;
                        handler.removeCallbacks(autoScrollTask);
                        if (autoScroll)
                            handler.postDelayed(autoScrollTask, 6000);

                        currentPage = position;
                        if (pagerDots == null)
                            return;
                        // In the five-entry example, positions 4 and 1 show dot 0, position 0
                        // shows dot lastIndex - 2 = 2 for C, and positions 2 and 3 show dots 1 and
                        // 2.
                        if (currentPage == lastIndex) {
                            pagerDots.setCurrentPage(0);
                        } else if (currentPage == 1) {
                            pagerDots.setCurrentPage(0);
                        } else if (currentPage == 0) {
                            pagerDots.setCurrentPage(lastIndex - 2);
                        } else {
                            pagerDots.setCurrentPage(currentPage - 1);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // When the pager rests on a padded copy it jumps without animation to the
                        // matching real page: position 0 goes to lastIndex - 1 (the real last
                        // item), and lastIndex goes to 1.
                        if (currentPage == 0)
                            viewPager.setCurrentItem(lastIndex - 1, false);
                        if (currentPage == lastIndex)
                            viewPager.setCurrentItem(1, false);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShimmer(boolean shimmer) {
        this.shimmer = shimmer;
    }
}
