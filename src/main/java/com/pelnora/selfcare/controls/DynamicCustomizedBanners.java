/*
 * Shows a swipeable, auto-advancing banner carousel with dot and line indicators and optional
 * inline video on banner pages. setItems takes the banner JSON array, puts a copy of the last
 * banner in front and a copy of the first at the end, and rebuilds the adapter. The page-change
 * listener then jumps without animation from those copies to the matching real page, so paging
 * looks endless. A main-thread Handler reposts autoScrollTask every delayMillis, and the shared
 * scrollLocked flag decides whether each run advances and reposts; touches, dragging, playing
 * video and single-banner lists set that flag. After release the pager and handler are null, so
 * later setItems and auto-scroll calls do nothing.
 */
package com.pelnora.selfcare.controls;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.adapters.DynamicBannerAdapter;

import ApiCallbacks.BannerCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener because setupAdapter registers this view as the adapter's item click
 * listener, so item and action-button clicks come back to onClick.
 */
public class DynamicCustomizedBanners extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    private BannerClickListener clickListener = null;
    private BannersViewPager viewPager;
    private PagerDots dots;
    private LinePageIndicator lines;
    private DynamicBannerAdapter adapter;
    /**
     * Bound to the main looper, so autoScrollTask and its setCurrentItem calls run on the UI
     * thread; release sets it to null, which turns the start and stop methods into no-ops.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * currentPage is an index into the wrapped list. delayMillis is the pause in milliseconds
     * between automatic page turns.
     */
    private int currentPage = 0, delayMillis = 6000;
    /**
     * Read by autoScrollTask on each run: while true, a run neither turns the page nor posts the
     * next run.
     */
    private boolean scrollLocked = false;
    /**
     * initialArray keeps the banners exactly as passed to setItems; items is the wrapped copy with
     * one clone at each end, and it is what the adapter and the page listener index.
     */
    private JSONArray initialArray, items;
    /**
     * lastIndex is the index of the trailing clone, set by wrapWithClones; lastSelected starts at
     * 1, the first real banner after the leading clone.
     */
    private int lastIndex = 0, lastSelected = 1;
    /**
     * Handed to every adapter built here, so touches on banner items reach handleTouch.
     */
    private final View.OnTouchListener touchListener = (v, event) -> handleTouch(v, event);
    private BannerCallback viewChangeListener;
    /**
     * The player on the most recently set-up video page, kept so page changes, hiding and
     * pauseVideo can pause it.
     */
    private CustomVideoPlayer videoPlayer;
    private int width = 0, height = 0;
    private View bannersParent;
    private BaseActivity activity;
    private boolean shimmer = true;
    private boolean loopEnabled;
    private String templateId = "";

    public interface BannerClickListener {
        void onBannerClick(JSONObject obj);
    }

    /**
     * Each run pauses any playing video, turns to the next page with animation, and posts itself
     * again while scrolling stays unlocked.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // While this global flag is set, a run returns without posting itself again, so
            // auto-scroll stays stopped until something calls startAutoScroll.
            if (!Pelnora.balancePanelActive) {
                if (!scrollLocked) {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                    // Resets to 0 only if currentPage already equals the adapter count. Otherwise
                    // it steps forward: with 3 banners (pages 0–4), page 3 goes to 4, the trailing
                    // clone, and the page listener then jumps to page 1.
                    currentPage = adapter.getCount() == currentPage ? 0 : ++currentPage;
                    AppLogger.logInfo("BANNERS", "BANNERS: AUTOSCROLL PAGE run: " + currentPage);
                    viewPager.setCurrentItem(currentPage, true);
                }
                // The lock is read again because the page selection just triggered can set it, for
                // example when the new page autoplays a video.
                if (!scrollLocked)
                    handler.postDelayed(this, delayMillis);
            }
        }
    };


    public DynamicCustomizedBanners(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

    }

    public DynamicCustomizedBanners(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }

    /**
     * Every touch on a banner item is consumed. Pressing down freezes auto-scroll, and lifting the
     * last finger restarts it.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        AppLogger.logInfo("BANNERS CHILD", "handleTouch");
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrollLocked = true;
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                AppLogger.logInfo("TAG", "TOUCH: moving: ");
                break;

            case MotionEvent.ACTION_UP:
                scrollLocked = false;
                startAutoScroll();
                break;

            case MotionEvent.ACTION_POINTER_UP: // Another finger is still down
                break;

            default:
                AppLogger.logInfo("TAG", "TOUCH: default");
                break;
        }
        return true;
    }

    /**
     * Errors from the player are logged and swallowed, so page changes and teardown continue.
     */
    private void pauseCurrentVideo() {
        try {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns true when there is nothing to play: the page is not video, has no player view, or
     * the player carries no options tag. In that case auto-scroll restarts if there is more than
     * one original banner. It returns false only for a tagged video player, which the caller then
     * configures.
     */
    private boolean handleVideoTag(boolean isVideo,
                                   CustomVideoPlayer v) {

        if (v == null || !isVideo) {
            if (initialArray != null && initialArray.length() > 1)
                startAutoScroll();
            return true;
        } else if (v.getTag() == null) {
            if (initialArray != null && initialArray.length() > 1)
                startAutoScroll();
            return true;
        }

        return false;
    }

    /**
     * Called after each page selection. It finds the view shown for the current page, pauses the
     * old player and, for a real (non-clone) video banner, wires playback so that auto-scroll
     * waits while the video plays.
     */
    private void setupVideoForPage() {

        try {
            View pageView = findPageView(viewPager);
            if (videoPlayer != null)
                videoPlayer.pause();

            // A missing page view or an empty items list ends the setup here, after the previous
            // player has been paused.
            if (pageView == null || items == null) return;

            // Stop previous video
            pauseCurrentVideo();

            // Indices 0 and items.length()-1, the leading and trailing clones of the wrapped list,
            // are skipped here.
            if (lastSelected == items.length() - 1 || lastSelected == 0) {
                return;
            }

            // Handle video playback
            JSONObject obj = items.optJSONObject(lastSelected);
            // An item counts as video only when its tempId is 11; a missing tempId defaults to 9
            // and so counts as not video.
            boolean isVideo = (obj != null && 11 == obj.optInt("tempId", 9));
            CustomVideoPlayer v = (CustomVideoPlayer) pageView.findViewById(R.id.bannersView);
            if (handleVideoTag(isVideo, v)) return;
            // The player's tag holds a JSONObject of playback options, read below as vloop,
            // autoplay and audio.
            JSONObject tag = (JSONObject) v.getTag();
            videoPlayer = v;

            videoPlayer.setOnPlaybackListener(new CustomVideoPlayer.PlaybackListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onStarted() {
                    // Starting playback locks scrolling, so the timer cannot turn the page
                    // mid-video.
                    setScrollLocked(true);
                    stopAutoScroll();

                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onMuteChanged(boolean bool) {

                }

                @Override
                public void onCompleted() {

                    // Nothing happens when the activity is not active. Otherwise, with vloop "Y"
                    // the video replays and scrolling stays locked; any other value unlocks and
                    // restarts the timer. This needs an activity set through setActivity.
                    if (activity.isActive()) {
                        if ("Y".equalsIgnoreCase(tag.optString("vloop"))) {
                            v.play();
                            setScrollLocked(true);
                            stopAutoScroll();
                        } else {
                            setScrollLocked(false);
                            startAutoScroll();
                        }
                    }
                }
            });


            // With autoplay "1" the player is prepared and scrolling is locked even if the
            // activity is inactive; play is called only when the activity is active.
            if ("1".equalsIgnoreCase(tag.optString("autoplay"))) {
                v.prepare();


                if (activity.isActive()) {
                    v.play();
                }

                setScrollLocked(true);
                stopAutoScroll();
            }

            // Audio "OFF" mutes the player and prepares it again, whether or not autoplay ran.
            if ("OFF".equalsIgnoreCase(tag.optString("audio"))) {
                v.setMuted(true);
                v.prepare();
            }

            videoPlayer.invalidate();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * ViewPager's child order does not follow page positions, so each child's position is read
     * from its LayoutParams. Returns null when no child matches or the reflection fails, which is
     * logged.
     */
    private View findPageView(ViewPager viewPager) {
        try {
            int currentItem = viewPager.getCurrentItem();

            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

                // Use reflection to access the hidden position field in LayoutParams
                Field positionField = lp.getClass().getDeclaredField("position");
                positionField.setAccessible(true);
                int childPosition = (int) positionField.get(lp);

                // Decor children are not pages, so they are skipped even if their position field
                // matches.
                if (!lp.isDecor && currentItem == childPosition) {
                    return child;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Runs from onFinishInflate. It looks up the pager and any indicators not already supplied
     * through the setters, then attaches a first adapter; setupAdapter later replaces that adapter
     * using the field values current at that time.
     */
    private void initViews(Context context) {
        viewPager = (BannersViewPager) findViewById(R.id.bannersViewPager);
        // Keeps up to 10 pages on each side of the current one attached, so clone pages and video
        // views stay in place across jumps.
        viewPager.setOffscreenPageLimit(10);
        if (dots == null) {
            dots = (PagerDots) findViewById(R.id.mDots);
        }

        if (lines == null) {
            lines = (LinePageIndicator) findViewById(R.id.mLines);
            // Sets infinite mode on the line indicator, matching the cloned, wrap-around page
            // list.
            if (lines != null)
                lines.setInfinite(true);
        }

        adapter = new DynamicBannerAdapter(context, activity, this, fromHome);
        adapter.setAddPlaceholders(shimmer);
        adapter.setCompactLayout(loopEnabled);
        adapter.setOnItemTouchListener(touchListener);
        adapter.setCallback(viewChangeListener);

        viewPager.setAdapter(adapter);

        if (dots != null)
            dots.setViewPager(viewPager);
        if (lines != null)
            lines.setViewPager(viewPager);

        try {
            // Replace the pager's scroller with a custom one
            Interpolator interpolator = PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 0.0F);
            // The interpolator above places both control points at the origin, so the curve is a
            // straight line and scroll progress is linear in time. The private mScroller field is
            // swapped by reflection; if that fails, the error is logged and the default scroller
            // stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), interpolator);

            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }



    /**
     * Turns the cloned list into an endless loop and keeps the indicators, the lock flag, the
     * external callback and video playback in step with the pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {

            // With 3 banners the pages are [copy of 3, 1, 2, 3, copy of 1] and lastIndex is 4.
            // Resting on page 0 jumps to page 3, and resting on page 4 jumps to page 1, both
            // without animation.
            if (lastSelected == 0) {
                viewPager.setCurrentItem(lastIndex - 1, false);
            }
            if (lastSelected == lastIndex) {
                viewPager.setCurrentItem(1, false);
            }

            try {
                // Any non-idle state, dragging or settling, pauses the current video.
                if (i != ViewPager.SCROLL_STATE_IDLE) {
                    if (videoPlayer != null) {
                        videoPlayer.pause();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scrolling stays locked while the page is partly offset. When the offset returns to
            // zero, it unlocks only if the wrapped list has more than one entry.
            if (positionOffsetPixels != 0) {
                scrollLocked = true;
            } else {
                if (items != null && items.length() > 1) {
                    scrollLocked = false;
                }
            }

            if (viewChangeListener != null && items != null) {
                JSONObject obj = items.optJSONObject(position);
                boolean isNoPrev = false, isNoNext = false;
                if (obj != null) {
                    // At either end of the wrapped list there is no neighbour, so the item's own
                    // IsRed flag stands in for the missing side.
                    if (position == 0) {
                        isNoPrev = "1".equalsIgnoreCase(obj.optString("IsRed"));
                        isNoNext = false;
                    } else if (position == (items.length() - 1)) {
                        isNoNext = "1".equalsIgnoreCase(obj.optString("IsRed"));
                        isNoPrev = false;
                    } else {
                        JSONObject objPrev = items.optJSONObject(position - 1);
                        JSONObject objNext = items.optJSONObject(position + 1);
                        isNoPrev = objPrev != null ? "1".equalsIgnoreCase(objPrev.optString("IsRed")) : false;
                        isNoNext = objNext != null ? "1".equalsIgnoreCase(objNext.optString("IsRed")) : false;
                    }
                    // The position is passed as position - 1 to drop the leading clone, so the real first
                    // banner is reported as 0. "IsRed" on the current item and on its neighbours
                    // marks whether a previous or next page is flagged.
                    viewChangeListener.onBannerScrolled(position - 1, positionOffset, positionOffsetPixels, "", isNoPrev, "1".equalsIgnoreCase(obj.optString("IsRed")), isNoNext);
                }
            }
        }

        @Override
        public void onPageSelected(int i) {
            // Every selection, by hand or by timer, removes the pending run and posts a new one,
            // so the next turn comes a full delayMillis later.
            currentPage = i;
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, delayMillis);
            lastSelected = i;
            // Maps a wrapped index to an indicator index. With lastIndex 4: page 4 or 1 gives 0,
            // page 0 gives 2 (the last real banner), and pages 2 and 3 give 1 and 2.
            if (lastSelected == lastIndex) {
                if (dots != null)
                    dots.setCurrentPage(0);
                if (lines != null)
                    lines.setCurrentPage(0);
            } else if (lastSelected == 1) {
                if (dots != null)
                    dots.setCurrentPage(0);
                if (lines != null)
                    lines.setCurrentPage(0);
            } else if (lastSelected == 0) {
                if (dots != null)
                    dots.setCurrentPage(lastIndex - 2);
                if (lines != null)
                    lines.setCurrentPage(lastIndex - 2);
            } else {
                if (dots != null)
                    dots.setCurrentPage(lastSelected - 1); // Adjust for the clone
                if (lines != null)
                    lines.setCurrentItem(lastSelected - 1);
            }

            setupVideoForPage();
        }

    };

    /**
     * Builds a new adapter from the current height, width, template id, placeholder and callback
     * settings and attaches it. Does nothing after releaseViews has cleared the pager.
     */
    private void setupAdapter(JSONArray data) {
        if (viewPager == null)
            return;
        adapter = null;
        adapter = new DynamicBannerAdapter(context, activity, this, fromHome);
        adapter.setCompactLayout(loopEnabled);
        adapter.setOnItemTouchListener(touchListener);
        adapter.setCallback(viewChangeListener);

        // A size of 0 means not set; the adapter keeps its own default for that dimension.
        if (height != 0) {
            adapter.setItemHeight(height);
        }
        if (width != 0) {
            adapter.setItemWidth(width);
        }
        adapter.setBannerType(templateId);
        // The adapter is attached before its items are set; notifyDataSetChanged then tells the
        // pager about the new data.
        viewPager.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        adapter.setAddPlaceholders(shimmer);
        adapter.setItems(data);
        adapter.notifyDataSetChanged();

        // Indicators are bound again because the pager now has a different adapter.
        if (dots != null) {
            dots.setViewPager(viewPager);
        }

        if (lines != null) {
            lines.setViewPager(viewPager);
        }
        // Page 1 is the first real banner, just after the leading clone.
        viewPager.setCurrentItem(1);

        // A null list or a single entry locks scrolling and clears any pending run.
        if (data == null || data.length() == 1) {
            setScrollLocked(true);
            stopAutoScroll();
        }
        // The key listener only logs and returns false, so the pager still handles every key
        // event.
        viewPager.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                AppLogger.logInfo("TAG", "setOnKeyListener");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppLogger.logInfo("TAG", "setOnKeyListener touched down");
                        break;

                    case MotionEvent.ACTION_UP:
                        AppLogger.logInfo("TAG", "setOnKeyListener touched up");

                        break;

                    case MotionEvent.ACTION_MOVE:
                        AppLogger.logInfo("TAG", "setOnKeyListener touched up");

                        break;

                }

                return false;
            }
        });
    }

    /**
     * For banners [A, B, C] the result is [C, A, B, C, A] and lastIndex becomes 4. A single banner
     * gives [A, A, A] with lastIndex 2.
     */
    private JSONArray wrapWithClones(JSONArray banners) {
        try {
            JSONArray jArr = new JSONArray();
            jArr.put(banners.getJSONObject(banners.length() - 1));
            for (int i = 0; i < banners.length(); i++) {
                jArr.put(banners.getJSONObject(i));
            }
            jArr.put(banners.getJSONObject(0));
            lastIndex = jArr.length() - 1;
            return jArr;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // An empty array makes the first lookup throw; the exception is logged and the input comes
        // back unwrapped, with lastIndex unchanged.
        return banners;
    }

    /**
     * Stops the timer and clears the handler, resets the adapter's items, then drops the pager.
     * After this, setItems and the start and stop methods do nothing.
     */
    public void release() {
        stopAutoScroll();
        handler = null;
        if (adapter != null) {
            adapter.resetItems();
        }
        // Null out adapter reference
        this.adapter = null;
        releaseViews();

    }

    /**
     * Hiding pauses the current video; showing again does not resume it.
     */
    public void onHiddenChanged(boolean hidden) {
        try {
            AppLogger.logInfo("Dynamic banners", "onHiddenChanged Dynamic banners: " + hidden);
            if (hidden) {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void pauseVideo() {
        pauseCurrentVideo();
    }

    public void onVisible() {
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applied at the next adapter build, where the flag is passed to setCompactLayout. The clone
     * wrapping in setItems happens regardless of this flag.
     */
    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    /**
     * An adapter with count 1 or less, or a single original banner, cannot scroll, so the timer is
     * cleared and locked. Any
     * pending task is removed before posting, so at most one autoScrollTask is ever queued from
     * here.
     */
    public void startAutoScroll() {
        try {
            if ((adapter != null && adapter.getCount() <= 1)
                    || (initialArray != null && initialArray.length() <= 1)) {
                stopAutoScroll();
                setScrollLocked(true);
                return;
            }
            if (handler != null) {
                stopAutoScroll();
                setScrollLocked(false);
                handler.postDelayed(autoScrollTask, delayMillis);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same guards as startAutoScroll, but the first run waits delay milliseconds. Each later run
     * reposts itself with delayMillis.
     */
    public void startAutoScrollDelayed(int delay) {
        try {
            if ((adapter != null && adapter.getCount() <= 1)
                    || (initialArray != null && initialArray.length() <= 1)) {
                stopAutoScroll();
                setScrollLocked(true);
                return;
            }
            if (handler != null) {
                stopAutoScroll();
                setScrollLocked(false);
                handler.postDelayed(autoScrollTask, delay);

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * When the adapter exists but holds no items, this returns before touching the handler, so any
     * run already queued stays queued.
     */
    public void stopAutoScroll() {
        try {

            if (adapter != null && adapter.getCount() == 0) {
                return;
            }
            if (handler != null) {
                handler.removeCallbacks(autoScrollTask);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }

    /**
     * The flag goes straight to setSwipeLocked: setItems passes true for a single banner and false
     * for several.
     */
    public void setPagingEnabled(boolean enable) {
        if (viewPager != null)
            viewPager.setSwipeLocked(enable);
    }

    public View getBannersParentView() {
        return bannersParent;
    }

    public JSONArray getInitialArray() {
        return initialArray;
    }

    public View getViewPager() {
        return viewPager;
    }

    public PagerDots getmDots() {
        return dots;
    }

    public LinePageIndicator getmLines() {
        return lines;
    }

    /**
     * The action button carries its banner JSONObject as its tag. Any other clicked view carries
     * an integer index into the adapter's items. Cast or lookup failures are logged.
     */
    @Override
    public void onClick(View view) {
        try {
            AppLogger.logInfo("BANNERS CHILD", "DynamicCustomizedBanners onClick: " + view.getTag());
            if (view.getId() == R.id.btnAction) {
                if (clickListener != null) {
                    clickListener.onBannerClick((JSONObject) view.getTag());
                }

            } else {
                if (clickListener != null && adapter != null) {

                    // The index is looked up in the adapter's items, which include the clone
                    // entries.
                    clickListener.onBannerClick(adapter.getItems().getJSONObject((int) view.getTag()));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(context);
    }

    /**
     * Consumes only ACTION_UP, which restarts auto-scroll; every other action returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                return true;
        }
        return false;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setBannersParent(View bannersParent) {
        this.bannersParent = bannersParent;
    }

    /**
     * Binds the new indicator to the current pager right away and keeps it for later rebinding in
     * setupAdapter.
     */
    public void setDots(PagerDots dots) {
        this.dots = dots;
        if (dots != null) {
            dots.setViewPager(viewPager);
        }
    }

    private boolean fromHome;

    /**
     * Read only when an adapter is built, so set it before setItems.
     */
    public void setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
    }

    /**
     * Ignored when arr is null or the pager is gone. It records the original list, sets indicator
     * visibility and the lock for one banner or several, then builds the adapter from the wrapped
     * list and registers the page listener.
     */
    public void setItems(JSONArray arr) {
        try {
            if (arr != null && viewPager != null) {
                initialArray = arr;
                AppLogger.logInfo("Banners", "Banners Length::" + arr.length());
                // For zero or one banner both indicators become INVISIBLE, scrolling and swiping
                // are locked, and an adapter is built from the plain list. The wrapped build below
                // then replaces that adapter.
                if (arr.length() <= 1) {
                    if (dots != null)
                        dots.setVisibility(arr.length() <= 1 ? View.INVISIBLE : View.GONE);
                    if (lines != null)
                        lines.setVisibility(arr.length() <= 1 ? View.INVISIBLE : View.GONE);
                    if (dots != null)
                        dots.invalidate();
                    if (lines != null)
                        lines.invalidate();
                    setScrollLocked(true);
                    setPagingEnabled(true);
                    setupAdapter(arr);
                } else {
                    if (dots != null)
                        dots.setVisibility(View.VISIBLE);
                    if (lines != null)
                        lines.setVisibility(View.VISIBLE);
                    if (dots != null)
                        dots.invalidate();
                    if (lines != null)
                        lines.invalidate();

                    // For several banners the indicators are shown and scrolling is unlocked.
                    // startAutoScroll runs here against the old adapter and runs again after the
                    // rebuild below.
                    setScrollLocked(false);
                    setPagingEnabled(false);
                    startAutoScroll();
                }

                arr = wrapWithClones(arr);
                setupAdapter(arr);
                items = arr;
                // Removing before adding keeps repeated setItems calls from registering the
                // listener twice.
                viewPager.removeOnPageChangeListener(pageChangeListener);
                viewPager.addOnPageChangeListener(pageChangeListener);
                // If neither indicator exists and is visible, scrolling is locked and no timer
                // runs. This covers the single-banner case and also a multi-banner view that has
                // no indicators.
                if (dots == null || (dots != null && dots.getVisibility() != View.VISIBLE)) {
                    if (lines == null || (lines != null && lines.getVisibility() != View.VISIBLE)) {
                        setScrollLocked(true);
                        stopAutoScroll();
                        return;
                    }
                }
                startAutoScroll();

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stored only; it takes effect at the next setupAdapter, and 0 leaves the adapter default.
     */
    public void setMHeight(int height) {
        this.height = height;
    }

    public void setMWidth(int width) {
        this.width = width;
    }

    public void setOnBannersChildClickListener(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Passed to the adapter's setAddPlaceholders at each adapter build.
     */
    public void setShimmer(boolean shimmer) {
        this.shimmer = shimmer;
    }

    /**
     * Sent to the adapter as its banner type at the next build.
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Updates the current adapter at once; every later adapter gets the callback in setupAdapter.
     */
    public void setViewChangeCallback(BannerCallback viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
        if (adapter != null) {
            adapter.setCallback(viewChangeListener);
        }
    }

    public void setmLines(LinePageIndicator lines) {
        this.lines = lines;
        if (lines != null) {
            lines.setViewPager(viewPager);
        }
    }

    /**
     * Detaches all page views and clears the pager and adapter references. Each step catches and
     * logs its own errors, so a failure in the first still lets the second run.
     */
    public void releaseViews() {
        try {
            if (viewPager != null) {
                viewPager.removeAllViews();
                viewPager = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (adapter != null) {
                adapter.clearItems();
                adapter = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
