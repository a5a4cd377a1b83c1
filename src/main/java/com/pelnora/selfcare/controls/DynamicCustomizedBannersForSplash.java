/*
 * Shows a looping, auto-scrolling banner carousel with optional inline video inside a
 * RelativeLayout. setItems pads the JSON banner list with a copy of the last item in front and a
 * copy of the first item at the end, and installs a fresh adapter. The page-change listener
 * silently jumps off those copies, maps pager positions back to indicator pages, and starts the
 * video of the shown page. A main-thread Handler advances the pager every autoScrollDelay ms while
 * the shared interacting flag is false; touches, video playback and single-item lists set that
 * flag to hold the carousel still. setActivity, setFromHome, setMWidth, setMHeight, setTemplateId
 * and setViewChangeCallback should run before setItems, because setupAdapter reads them when it
 * builds the adapter.
 */
package com.pelnora.selfcare.controls;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.adapters.DynamicBannerAdapter2;

import ApiCallbacks.BannerCallback;

import android.annotation.SuppressLint;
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

public class DynamicCustomizedBannersForSplash extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    private BaseActivity activity;

    /**
     * Receives the JSON data of a tapped banner; onClick resolves it either from the view tag or
     * from an index into the adapter's data.
     */
    public interface OnBannersChildClickListener {
        void onChildClick(JSONObject jsonObject);
    }

    private BannersViewPager viewPager;
    private PagerDots mDots;
    private LinePageIndicator mLines;
    private View bannersParent;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pager index that autoScrollRunnable advances from; onPageSelected overwrites it so a manual
     * swipe continues from the page the user reached.
     */
    private int currentPosition = 0;
    private DynamicBannerAdapter2 adapter;
    private CustomVideoPlayer currentVideoPlayer;
    /**
     * Delay in milliseconds between automatic page advances, also used when onPageSelected
     * reschedules the runnable.
     */
    private int autoScrollDelay = 6000;
    /**
     * While true, autoScrollRunnable neither advances nor reschedules itself; touches, video
     * playback and the page-scroll callback set it.
     */
    private boolean interacting = false;
    private BannerCallback viewChangeCallback;
    /**
     * Caller's list as given; processedItems holds the padded list that the pager actually shows.
     */
    private JSONArray initialArray;
    private JSONArray processedItems;
    /**
     * Index of the trailing copy of the first item in processedItems, set by wrapWithEdgePages;
     * for three items it is 4.
     */
    private int lastPageIndex = 0;
    /**
     * Starts at 1 because index 1 of the padded list is the first real item.
     */
    private int selectedPosition = 1;
    private String templateId = "";
    private boolean fromHome;
    /**
     * Zero means unset; setupAdapter forwards these two values only when they are nonzero.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    private OnBannersChildClickListener onChildClickListener = null;
    /**
     * Handed to the adapter for its pages. Action codes are MotionEvent constants: 0 is
     * ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE, 6 ACTION_POINTER_UP. A press pauses auto-scroll, a
     * release resumes it, moves only log, and every event is consumed.
     */
    private final OnTouchListener touchListener = (view, event) -> {
        String str = "TAG";
        AppLogger.logInfo("BANNERS CHILD", "handleTouch");
        int action = event.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 6) {
                        AppLogger.logInfo(str, "TOUCH: default");
                        return true;
                    }
                    interacting = false;
                    startAutoScroll();
                } else {
                    AppLogger.logInfo(str, "TOUCH: moving: ");
                }
            } else {
                interacting = false;
                startAutoScroll();
            }
            return true;
        }
        interacting = true;
        stopAutoScroll();
        return true;
    };
    /**
     * Self-rescheduling step of the carousel. While Pelnora.balancePanelActive is true it does
     * nothing and does not repost, so the loop stays stopped until startAutoScroll or
     * onPageSelected posts it again.
     */
    Runnable autoScrollRunnable = new Runnable() {
        @Override 
        public void run() {
            if (!Pelnora.balancePanelActive) {
                if (!DynamicCustomizedBannersForSplash.this.interacting) {
                    DynamicCustomizedBannersForSplash dynamicCustomizedBanners = DynamicCustomizedBannersForSplash.this;
                    // Advances by one and wraps to 0 only when currentPosition equals
                    // adapter.getCount(); otherwise it moves to the next index.
                    dynamicCustomizedBanners.currentPosition = dynamicCustomizedBanners.adapter.getCount() == DynamicCustomizedBannersForSplash.this.currentPosition ? 0 : DynamicCustomizedBannersForSplash.this.currentPosition + 1;
                    AppLogger.logInfo("BANNERS", "BANNERS: PAGE run splash: " + DynamicCustomizedBannersForSplash.this.currentPosition);
                    DynamicCustomizedBannersForSplash.this.viewPager.setCurrentItem(DynamicCustomizedBannersForSplash.this.currentPosition, true);
                }
                // Rechecked here because setCurrentItem above triggers the page listener, which
                // can start a video and set interacting to true.
                if (!DynamicCustomizedBannersForSplash.this.interacting) {
                    DynamicCustomizedBannersForSplash.this.handler.postDelayed(this, DynamicCustomizedBannersForSplash.this.autoScrollDelay);
                }
                // Pauses any video still playing once the page has been advanced.
                if (DynamicCustomizedBannersForSplash.this.currentVideoPlayer != null && DynamicCustomizedBannersForSplash.this.currentVideoPlayer.isPlaying()) {
                    DynamicCustomizedBannersForSplash.this.currentVideoPlayer.pause();
                }
            }
        }
    };
    private boolean fullscreen;
    /**
     * Implements the looping: the padded list lets the user swipe from the first real item onto a
     * copy of the last, and this listener then jumps to the real page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override 
        public void onPageScrollStateChanged(int state) {
            // Jumps without animation from a copy to its real page. With items A,B,C the padded
            // list is C,A,B,C,A and lastPageIndex is 4: position 0 jumps to 3 and position 4 jumps
            // to 1.
            if (DynamicCustomizedBannersForSplash.this.selectedPosition == 0) {
                DynamicCustomizedBannersForSplash.this.viewPager.setCurrentItem(DynamicCustomizedBannersForSplash.this.lastPageIndex - 1, false);
            }
            if (DynamicCustomizedBannersForSplash.this.selectedPosition == DynamicCustomizedBannersForSplash.this.lastPageIndex) {
                DynamicCustomizedBannersForSplash.this.viewPager.setCurrentItem(1, false);
            }
            try {
                // Any non-idle scroll state (state 0 is SCROLL_STATE_IDLE) pauses the running
                // video so it does not play while its page slides out.
                if (state != 0) {
                    if (DynamicCustomizedBannersForSplash.this.currentVideoPlayer != null) {
                        DynamicCustomizedBannersForSplash.this.currentVideoPlayer.pause();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override 
        public void onPageScrolled(int position, float v, int dx) {
            String str = "IsRed";
            // A nonzero pixel offset means a drag or animation is in progress; once the offset
            // returns to 0, auto-scroll may resume, but only with more than one item.
            if (dx != 0) {
                DynamicCustomizedBannersForSplash.this.interacting = true;
            } else if (DynamicCustomizedBannersForSplash.this.processedItems != null && DynamicCustomizedBannersForSplash.this.processedItems.length() > 1) {
                DynamicCustomizedBannersForSplash.this.interacting = false;
            }
            if (DynamicCustomizedBannersForSplash.this.viewChangeCallback != null && DynamicCustomizedBannersForSplash.this.processedItems != null) {
                JSONObject object = DynamicCustomizedBannersForSplash.this.processedItems.optJSONObject(position);
                if (object != null) {
                    boolean isPreviousRed = false;
                    boolean isNextRed = false;
                    // At either end of the padded list the missing neighbour is replaced by the
                    // current item's own IsRed flag, so only one neighbour flag can be true there.
                    if (position == 0) {
                        isPreviousRed = "1".equalsIgnoreCase(object.optString(str));
                    } else if (position == DynamicCustomizedBannersForSplash.this.processedItems.length() - 1) {
                        isNextRed = "1".equalsIgnoreCase(object.optString(str));
                    } else {
                        JSONObject previousObj = DynamicCustomizedBannersForSplash.this.processedItems.optJSONObject(position-1);
                        JSONObject nextObj = DynamicCustomizedBannersForSplash.this.processedItems.optJSONObject(position+1);
                        if (previousObj != null) {
                            isPreviousRed = "1".equalsIgnoreCase(previousObj.optString(str));
                        }
                        if (nextObj != null) {
                            isNextRed = "1".equalsIgnoreCase(nextObj.optString(str));
                        }
                    }
                    // Reports position-1 so the callback sees an index into the caller's original
                    // list; padded index 1 becomes 0, and the leading copy gives -1.
                    DynamicCustomizedBannersForSplash.this.viewChangeCallback.onBannerScrolled(position-1, v, dx, "", isPreviousRed, "1".equalsIgnoreCase(object.optString(str)), isNextRed);
                }
            }
        }

        @Override 
        public void onPageSelected(int position) {
            DynamicCustomizedBannersForSplash.this.currentPosition = position;
            DynamicCustomizedBannersForSplash.this.handler.removeCallbacks(DynamicCustomizedBannersForSplash.this.autoScrollRunnable);
            DynamicCustomizedBannersForSplash.this.handler.postDelayed(DynamicCustomizedBannersForSplash.this.autoScrollRunnable, DynamicCustomizedBannersForSplash.this.autoScrollDelay);
            DynamicCustomizedBannersForSplash.this.selectedPosition = position;
            if (DynamicCustomizedBannersForSplash.this.selectedPosition == DynamicCustomizedBannersForSplash.this.lastPageIndex) {
                if (DynamicCustomizedBannersForSplash.this.mDots != null) {
                    DynamicCustomizedBannersForSplash.this.mDots.setCurrentPage(0);
                }
                if (DynamicCustomizedBannersForSplash.this.mLines != null) {
                    DynamicCustomizedBannersForSplash.this.mLines.setCurrentPage(0);
                }
            } else if (DynamicCustomizedBannersForSplash.this.selectedPosition == 1) {
                if (DynamicCustomizedBannersForSplash.this.mDots != null) {
                    DynamicCustomizedBannersForSplash.this.mDots.setCurrentPage(0);
                }
                if (DynamicCustomizedBannersForSplash.this.mLines != null) {
                    DynamicCustomizedBannersForSplash.this.mLines.setCurrentPage(0);
                }
            } else if (DynamicCustomizedBannersForSplash.this.selectedPosition == 0) {
                if (DynamicCustomizedBannersForSplash.this.mDots != null) {
                    DynamicCustomizedBannersForSplash.this.mDots.setCurrentPage(DynamicCustomizedBannersForSplash.this.lastPageIndex - 2);
                }
                if (DynamicCustomizedBannersForSplash.this.mLines != null) {
                    DynamicCustomizedBannersForSplash.this.mLines.setCurrentPage(DynamicCustomizedBannersForSplash.this.lastPageIndex - 2);
                }
            } else {
                if (DynamicCustomizedBannersForSplash.this.mDots != null) {
                    DynamicCustomizedBannersForSplash.this.mDots.setCurrentPage(DynamicCustomizedBannersForSplash.this.selectedPosition - 1);
                }
                if (DynamicCustomizedBannersForSplash.this.mLines != null) {
                    DynamicCustomizedBannersForSplash.this.mLines.setCurrentItem(DynamicCustomizedBannersForSplash.this.selectedPosition - 1);
                }
            }
            // Runs last so the video lookup sees the updated selectedPosition.
            DynamicCustomizedBannersForSplash.this.setupCurrentVideo();
        }
    };

    public DynamicCustomizedBannersForSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DynamicCustomizedBannersForSplash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Returns true when the page has no playable video: not a video template, no player view, or a
     * player with no tag data. In those cases it restarts auto-scroll, but only if the original
     * list has more than one item. It returns false only for a video template whose player carries
     * a tag.
     */
    private boolean shouldSkipVideo(boolean isVideoTemplate, CustomVideoPlayer videoPlayer) {
        if (videoPlayer != null && isVideoTemplate) {
            if (videoPlayer.getTag() == null) {
                if (this.initialArray != null && this.initialArray.length() > 1) {
                    startAutoScroll();
                }
                return true;
            }
        } else {
            if (this.initialArray != null && this.initialArray.length() > 1) {
                startAutoScroll();
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the previous video, then sets up the player on the newly shown page from the JSON
     * stored in its tag: a playback listener, autoplay, and muting. Exceptions, including a tag
     * that is not a JSONObject, are logged and the page is left without video handling.
     */
    private void setupCurrentVideo() {
        CustomVideoPlayer videoPlayer;
        try {
            // Goes through the pager's children, so it relies on the current page view already
            // existing; initViews keeps up to 10 offscreen pages alive.
            View child = findCurrentPageView(viewPager);
            CustomVideoPlayer customVideoPlayer = currentVideoPlayer;
            if (customVideoPlayer != null) {
                customVideoPlayer.pause();
            }
            if (child != null && processedItems != null) {

                pauseVideo();
                // Edge copies are skipped, because their page views are not the ones shown after
                // the jump. The first check compares against length - 1, which is
                // lastPageIndex.
                if (this.selectedPosition != processedItems.length()-1 && this.selectedPosition != 0) {
                    JSONObject item = processedItems.optJSONObject(selectedPosition);
                    // Only items whose tempId equals 11 are handled as video; a missing tempId
                    // defaults to 9 and so never counts.
                    boolean isVideoTemplate = item != null && 11 == item.optInt("tempId", 9);
                    videoPlayer = child.findViewById(R.id.customVideoPlayer);
                    if (!shouldSkipVideo(isVideoTemplate, videoPlayer)) {
                        // Video options come from the player's tag: autoplay "1" starts playback,
                        // audio "OFF" mutes, and vloop "Y" replays on completion.
                        JSONObject videoData = (JSONObject) videoPlayer.getTag();
                        currentVideoPlayer = videoPlayer;
                        final CustomVideoPlayer finalVideoPlayer = videoPlayer;
                        // Starting playback holds the carousel still. When the video completes and
                        // the activity is active, a looping video plays again and keeps the
                        // carousel held; a non-looping one releases it. activity must have been
                        // set with setActivity, or these callbacks fail.
                        videoPlayer.setOnPlaybackListener(new CustomVideoPlayer.PlaybackListener() {
                            @Override 
                            public void onPrepared() {
                            }

                            @Override 
                            public void onStarted() {
                                setInteracting(true);
                                stopAutoScroll();
                            }

                            @Override 
                            public void onPaused() {
                            }

                            @Override 
                            public void onMuteChanged(boolean hasAudio) {
                            }

                            @Override 
                            public void onCompleted() {
                                if (activity.isActive()) {
                                    if ("Y".equalsIgnoreCase(videoData.optString("vloop"))) {
                                        finalVideoPlayer.play();
                                        setInteracting(true);
                                        stopAutoScroll();
                                    } else {
                                        setInteracting(false);
                                        startAutoScroll();
                                    }
                                }
                            }
                        });
                        // Auto-scroll is stopped for autoplay videos even when the activity is not
                        // active and play is skipped.
                        if ("1".equalsIgnoreCase(videoData.optString("autoplay"))) {
                            videoPlayer.prepare();
                            if (activity.isActive()) {
                                videoPlayer.play();
                            }
                            setInteracting(true);
                            stopAutoScroll();
                        }
                        if ("OFF".equalsIgnoreCase(videoData.optString("audio"))) {
                            videoPlayer.setMuted(true);
                            videoPlayer.prepare();
                        }
                        currentVideoPlayer.invalidate();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Reads ViewPager.LayoutParams' non-public position field by reflection to find the child
     * drawn for getCurrentItem(), ignoring decor views. Returns null if no child matches or
     * reflection fails.
     */
    @SuppressLint({"SoonBlockedPrivateApi"})
    private View findCurrentPageView(ViewPager viewPager) {
        try {
            int currentItem = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
                Field field = lp.getClass().getDeclaredField("position");
                field.setAccessible(true);
                int position = field.getInt(lp);
                if (!lp.isDecor && currentItem == position) {
                    return child;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    @Override 
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(this.context);
    }

    private void initViews(final Context context) {
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to ten pages on each side attached, so page views and their video players
        // survive while the user swipes back and forth.
        viewPager.setOffscreenPageLimit(10);

        // Indicators are looked up in the layout only if setDots or setmLines has not supplied
        // them already.
        if (mDots == null) {
            mDots = findViewById(R.id.pagerDots_id);
        }
        if (mLines == null) {
            mLines = findViewById(R.id.linePageIndicator_id);
            if (mLines != null) {
                mLines.setInfinite(true);
            }
        }

        // This first adapter uses whatever activity and flags are set at inflation time;
        // setupAdapter replaces it with one built from current settings when items arrive.
        adapter = new DynamicBannerAdapter2(context, activity, this, fromHome);
        adapter.setFullscreen(fullscreen);
        adapter.setTouchListener(touchListener);
        adapter.setCallback(viewChangeCallback);
        viewPager.setAdapter(adapter);
        if (mDots != null) {
            mDots.setViewPager(viewPager);
        }
        if (mLines != null) {
            mLines.setViewPager(viewPager);
        }

        // Swap in a custom scroller through reflection
        try {
            // Replaces ViewPager's private mScroller field with a FixedSpeedScroller using this
            // interpolator; if the field cannot be set, the exception is logged and the default
            // scroller stays.
            Interpolator customInterpolator = PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 0.0F);
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            final FixedSpeedScroller mScroller =
                    new FixedSpeedScroller(viewPager.getContext(), customInterpolator);
            mScrollerField.set(viewPager, mScroller);
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }

    /**
     * Builds a new adapter from the current settings, binds it and the indicators to the pager,
     * and loads items. Does nothing before initViews has found the pager.
     */
    private void setupAdapter(JSONArray items) {
        if (this.viewPager == null) {
            return;
        }
        this.adapter = null;
        this.adapter = new DynamicBannerAdapter2(this.context, activity, this, fromHome);
        this.adapter.setFullscreen(this.fullscreen);
        this.adapter.setTouchListener(this.touchListener);
        this.adapter.setCallback(this.viewChangeCallback);
        if (this.bannerHeight != 0) {
            this.adapter.setDefaultHeight(this.bannerHeight);
        }
        if (this.bannerWidth != 0) {
            // The stored width is passed through setSelectedIndex, and only when it is nonzero.
            this.adapter.setSelectedIndex(this.bannerWidth);
        }
        this.adapter.setTitle(this.templateId);
        this.viewPager.setAdapter(this.adapter);
        this.adapter.setItemClickListener(this);
        this.adapter.setBannerData(items);
        this.adapter.notifyDataSetChanged();
        if (this.mDots != null) {
            this.mDots.setViewPager(this.viewPager);
        }
        if (this.mLines != null) {
            this.mLines.setViewPager(this.viewPager);
        }
        // Index 1 is the first real item once the list is padded.
        this.viewPager.setCurrentItem(1);
        // A null or single-item list holds the carousel still.
        if (items == null || items.length() == 1) {
            setInteracting(true);
            stopAutoScroll();
        }
        // Consumes every key event on the pager; the listener only logs and always returns true.
        this.viewPager.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                AppLogger.logInfo("TAG", "setOnKeyListener");
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    AppLogger.logInfo("TAG", "setOnKeyListener touched down");
                } else if (action == KeyEvent.ACTION_UP) {
                    AppLogger.logInfo("TAG", "setOnKeyListener touched up");
                } else if (action != KeyEvent.ACTION_MULTIPLE) {
                    return true;
                } else {
                    AppLogger.logInfo("TAG", "setOnKeyListener touched up");
                }
                return true;
            }
        });
    }

    /**
     * Ignored when items is null or the pager has not been inflated. It stores the caller's list,
     * shows or hides the indicators, then installs the padded list with a fresh adapter and
     * re-registers the page listener. Exceptions are logged.
     */
    public void setItems(final JSONArray items) {
        try {
            if (items != null && this.viewPager != null) {
                this.initialArray = items;
                // With zero or one item, the indicators become INVISIBLE (the ternary always
                // yields that here) and the carousel is held still. The unpadded list is installed
                // first, then replaced by the padded one below.
                if (items.length() <= 1) {
                    if (this.mDots != null) {
                        this.mDots.setVisibility(items.length() <= 1 ? View.INVISIBLE : View.GONE);
                    }
                    if (this.mLines != null) {
                        this.mLines.setVisibility(items.length() <= 1 ? View.INVISIBLE : View.GONE);
                    }
                    if (this.mDots != null) {
                        this.mDots.invalidate();
                    }
                    if (this.mLines != null) {
                        this.mLines.invalidate();
                    }
                    setInteracting(true);
                    setPagingEnabled(true);
                    setupAdapter(items);
                } else {
                    if (this.mDots != null) {
                        this.mDots.setVisibility(View.VISIBLE);
                    }
                    if (this.mLines != null) {
                        this.mLines.setVisibility(View.VISIBLE);
                    }
                    if (this.mDots != null) {
                        this.mDots.invalidate();
                    }
                    if (this.mLines != null) {
                        this.mLines.invalidate();
                    }
                    setInteracting(false);
                    // Multiple items: indicators are shown and auto-scroll is armed; it is rearmed
                    // below after the adapter swap.
                    setPagingEnabled(false);
                    startAutoScroll();
                }
                // One item A becomes A,A,A with lastPageIndex 2. An empty array cannot be padded,
                // so it stays as it is and lastPageIndex keeps its old value.
                JSONArray array = wrapWithEdgePages(items);
                setupAdapter(array);
                processedItems = array;
                // Removed first so repeated setItems calls never register the listener twice.
                viewPager.removeOnPageChangeListener(pageChangeListener);
                viewPager.addOnPageChangeListener(pageChangeListener);

                AppLogger.logInfo("SPLASH", "SPLASH: SET ITEMS: "+initialArray);
                viewPager.setCurrentItem(0);
                // Auto-scroll runs only while an indicator is visible. With no indicators at all
                // it stays stopped, even for several items.
                if ((mDots != null && mDots.getVisibility() == VISIBLE)
                        || (mLines != null && mLines.getVisibility() == VISIBLE)) {
                    startAutoScroll();
                } else {
                    setInteracting(true);
                    stopAutoScroll();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Pads the list for looping: A,B,C becomes C,A,B,C,A and lastPageIndex becomes 4. The trailing
     * copy of A and the leading copy of C are what the page listener jumps away from.
     */
    private JSONArray wrapWithEdgePages(JSONArray inputArray) {
        try {
            JSONArray modified = new JSONArray();

            // Add the last item at first
            modified.put(inputArray.getJSONObject(inputArray.length() - 1));

            // Add the original items
            for (int i = 0; i < inputArray.length(); i++) {
                modified.put(inputArray.getJSONObject(i));
            }

            // Add the first item at last
            modified.put(inputArray.getJSONObject(0));
            this.lastPageIndex = modified.length() - 1;
            return modified;

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return inputArray;
    }


    /**
     * Pauses the last video set up by setupCurrentVideo; currentVideoPlayer is not cleared, so
     * later pauses target the same player.
     */
    private void pauseVideo() {
        try {
            if (currentVideoPlayer != null) {
                currentVideoPlayer.pause();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setOnBannersChildClickListener(OnBannersChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    /**
     * With an adapter of at most one page, it cancels pending steps and marks interacting instead
     * of scheduling. Otherwise it removes any pending step before posting one, so repeated calls
     * leave a single countdown of autoScrollDelay.
     */
    public void startAutoScroll() {
        try {
            if (adapter != null && adapter.getCount() <= 1) {
                stopAutoScroll();
                setInteracting(true);
            } else if (handler != null) {
                stopAutoScroll();
                setInteracting(false);
                handler.postDelayed(autoScrollRunnable, autoScrollDelay);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void stopAutoScroll() {
        try {
            // Removal is skipped only when an adapter exists and reports zero pages; with no
            // adapter, pending steps are still removed.
            if ((adapter == null || adapter.getCount() != 0) && handler != null) {
                handler.removeCallbacks(autoScrollRunnable);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setInteracting(boolean interacting) {
        this.interacting = interacting;
    }

    public void setPagingEnabled(boolean value) {
        if (viewPager != null) {
            viewPager.setPagingEnabled(value);
        }
    }

    /**
     * Set as the adapter's item click listener. Views with id container carry their banner JSON as
     * the tag; other views carry an Integer index into the adapter's banner data. A failed cast or
     * lookup is logged.
     */
    @Override 
    public void onClick(View v) {
        try {
            AppLogger.logInfo("BANNERS CHILD", "DynamicCustomizedBanners onClick: " + v.getTag());
            if (v.getId() == R.id.container) {
                if (this.onChildClickListener != null) {
                    JSONObject jsonObject = (JSONObject) v.getTag();
                    this.onChildClickListener.onChildClick(jsonObject);
                }
            } else if (this.onChildClickListener != null) {
                if (this.adapter != null) {
                    this.onChildClickListener.onChildClick(this.adapter.getBannerData().getJSONObject(((Integer) v.getTag()).intValue()));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only ACTION_UP is consumed; it restarts auto-scroll. Every other action returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        startAutoScroll();
        return true;
    }

    public View getBannersParentView() {
        return this.bannersParent;
    }

    public void setBannersParent(View bannersParent) {
        this.bannersParent = bannersParent;
    }

    public JSONArray getInitialArray() {
        return this.initialArray;
    }

    public View getViewPager() {
        return this.viewPager;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public PagerDots getmDots() {
        return this.mDots;
    }

    /**
     * Binds the new indicator to the pager as it is now; if called before inflation, the pager is
     * still null.
     */
    public void setDots(PagerDots dots) {
        this.mDots = dots;
        if (this.mDots != null) {
            this.mDots.setViewPager(this.viewPager);
        }
    }

    public LinePageIndicator getmLines() {
        return this.mLines;
    }

    public void setmLines(LinePageIndicator mLines) {
        this.mLines = mLines;
        if (this.mLines != null) {
            this.mLines.setViewPager(this.viewPager);
        }
    }

    public void setTemplateId(String tId) {
        this.templateId = tId;
    }

    /**
     * Also pushed into an existing adapter; setupAdapter passes it to every adapter it creates
     * later.
     */
    public void setViewChangeCallback(BannerCallback viewChangeCallback) {
        this.viewChangeCallback = viewChangeCallback;
        if (this.adapter != null) {
            this.adapter.setCallback(this.viewChangeCallback);
        }
    }

    public void setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
    }

    /**
     * Read only when setupAdapter builds an adapter, so a change takes effect on the next setItems
     * call.
     */
    public void setMWidth(int width) {
        this.bannerWidth = width;
    }

    public void setMHeight(int height) {
        this.bannerHeight = height;
    }
}
