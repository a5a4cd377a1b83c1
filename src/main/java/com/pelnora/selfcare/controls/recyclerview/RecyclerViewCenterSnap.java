/*
 * Shows a banner that scrolls horizontally or vertically. The banner is a RecyclerView driven by
 * BannerLayoutManager and CenterSnapHelper, and a second RecyclerView of ImageViews sits over its
 * bottom edge as a dot or line page indicator. Auto-play is a main-thread Handler loop: setPlaying
 * posts message 2000 after autoPlayDuration, and each tick advances currentPosition by one and
 * smooth-scrolls there. The scroll listeners added with an adapter copy the snapped position back
 * into currentPosition, restart play when scrolling goes idle and refresh the indicator, which
 * highlights currentPosition modulo itemCount. Nothing plays until an adapter is set, because
 * setPlaying needs both autoPlaying and adapterReady.
 */
package com.pelnora.selfcare.controls.recyclerview;

import com.pelnora.selfcare.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.utils.AppLogger;

public class RecyclerViewCenterSnap extends FrameLayout {

    /**
     * Image for each indicator slot except the selected one. init builds it only when
     * showLineIndicator or showIndicator is set, so with both off it stays null; the one instance
     * is given to every unselected ImageView.
     */
    private Drawable unselectedDrawable;

    private Drawable selectedDrawable;

    /**
     * Converts with the system display metrics, not this view's context, and truncates toward
     * zero: 5 dp at density 2.75 is 13.75, returned as 13.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * A tick advances only when the layout manager still reports currentPosition, meaning nothing
     * else has moved the list since. Otherwise it clears playing and posts nothing, and play
     * resumes when a scroll listener sees the list go idle. Returning false lets the Handler's own
     * handleMessage run too, which by default does nothing.
     */
    protected Handler autoScrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2000) {
                if (currentPosition == layoutManager.getCurrentPosition()) {
                    // Never wrapped back to the item count: with infinite layout the position
                    // keeps growing, and updateIndicator reduces it, e.g. 7 with 3 items
                    // highlights slot 1.
                    currentPosition++;
                    mainRecycler.smoothScrollToPosition(currentPosition);
                    // autoPlayDuration is read at each post, so a new setAutoPlayDuration value
                    // applies from the next tick on.
                    autoScrollHandler.sendEmptyMessageDelayed(2000, autoPlayDuration);
                    updateIndicator();
                } else {
                    playing = false;
                }
            }
            return false;
        }
    });
    private int autoPlayDuration;
    /**
     * True from posting a tick until play is stopped or a tick finds the list moved; setPlaying
     * compares against it so repeated starts never queue a second message.
     */
    private boolean playing = false;
    /**
     * Master switch: while false, setPlaying ignores every call.
     */
    private boolean autoPlaying = true;
    private RecyclerView mainRecycler;
    private RecyclerView indicatorView;
    private IndicatorAdapter indicatorAdapter;
    private int indicatorMargin;
    /**
     * Starts at 1, so before any adapter the indicator has one slot and updateIndicator does
     * nothing; updateIndicator divides by it only when it is above 1.
     */
    private int itemCount = 1;

    /**
     * Gate for setPlaying: attach and visibility events before an adapter is set start nothing.
     */
    private boolean adapterReady;
    private CenterSnapHelper snapHelper;
    private BannerLayoutManager layoutManager;
    int itemSpace;
    float centerScale;
    /**
     * Unreduced adapter position the banner should show; ticks, setCurrentItem and the scroll
     * listeners write it, and ticks compare it with the layout manager to spot outside scrolling.
     */
    private int currentPosition;
    private boolean showIndicator, showLineIndicator;
    float moveSpeed;

    public RecyclerViewCenterSnap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * init always assigns snapHelper, so the check only matters if an overriding init does not.
     */
    public void releaseSnapHelper() {
        if (snapHelper != null) {
            snapHelper.release();
        }
    }

    public RecyclerViewCenterSnap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach, detach and window visibility all route through setPlaying, so they change
        // nothing until autoPlaying and adapterReady are both true.
        setPlaying(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setPlaying(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        setPlaying(visibility == View.VISIBLE);
    }

    /**
     * Attributes of R.styleable.RecyclerViewCenterSnap, with their defaults: autoPlaying (true),
     * centerScale (1.0), autoPlayDuration in ms (4000), itemSpace (10), moveSpeed (1.0),
     * orientation (0), showIndicator (true), showLineIndicator (false).
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewCenterSnap);

        showIndicator = typedArray.getBoolean(R.styleable.RecyclerViewCenterSnap_showIndicator, true);
        showLineIndicator = typedArray.getBoolean(R.styleable.RecyclerViewCenterSnap_showLineIndicator, false);

        autoPlayDuration = typedArray.getInt(R.styleable.RecyclerViewCenterSnap_autoPlayDuration, 4000);
        autoPlaying = typedArray.getBoolean(R.styleable.RecyclerViewCenterSnap_autoPlaying, true);
        itemSpace = typedArray.getInt(R.styleable.RecyclerViewCenterSnap_itemSpace, 10);
        centerScale = typedArray.getFloat(R.styleable.RecyclerViewCenterSnap_centerScale, 1.0f);
        moveSpeed = typedArray.getFloat(R.styleable.RecyclerViewCenterSnap_moveSpeed, 1.0f);
        // The line style is built first: 35 by 8 dp rounded bars, red when selected and gray
        // otherwise, with a corner radius of half of 15 dp in pixels. When both flags are set, the
        // dot branch below finds both drawables non-null and keeps the bars.
        if (showLineIndicator) {
            if (selectedDrawable == null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(Color.RED);
                drawable.setSize(dpToPx(35), dpToPx(8));
                drawable.setCornerRadius(dpToPx(15) / 2.0f);

                selectedDrawable = new LayerDrawable(new Drawable[]{drawable});
            }

        }
        if (showLineIndicator && unselectedDrawable == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.GRAY);
            drawable.setSize(dpToPx(35), dpToPx(8));
            drawable.setCornerRadius(dpToPx(15) / 2.0f);

            unselectedDrawable = new LayerDrawable(new Drawable[]{drawable});

        }
        // Dot style: 5 dp ovals, built only for drawables not already set above.
        if (showIndicator) {
            if (selectedDrawable == null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(Color.RED);
                drawable.setSize(dpToPx(5), dpToPx(5));
                drawable.setCornerRadius(dpToPx(2) / 2.0f);

                selectedDrawable = new LayerDrawable(new Drawable[]{drawable});
            }
            if (unselectedDrawable == null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(Color.GRAY);
                drawable.setSize(dpToPx(5), dpToPx(5));
                drawable.setCornerRadius(dpToPx(2) / 2.0f);

                unselectedDrawable = new LayerDrawable(new Drawable[]{drawable});
            }

        }

        indicatorMargin = dpToPx(4);

        int marginLeft = dpToPx(16);
        int marginRight = dpToPx(0);
        int marginBottom = dpToPx(2);

        // 0 or any unknown value means horizontal and 1 means vertical; the result orients both
        // the banner and the indicator list.
        int orientation = typedArray.getInt(R.styleable.RecyclerViewCenterSnap_orientation, 0);
        switch (orientation) {
            case 0:
                orientation = RecyclerView.HORIZONTAL;
                break;
            case 1:
                orientation = RecyclerView.VERTICAL;
                break;
            default:
                orientation = RecyclerView.HORIZONTAL;
        }
        typedArray.recycle();

        mainRecycler = new RecyclerView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, dpToPx(10), 0, dpToPx(10));

        addView(mainRecycler, params);
        layoutManager = new BannerLayoutManager(getContext(), orientation);

        layoutManager.setItemSpace(itemSpace);
        layoutManager.setCenterScale(centerScale);
        layoutManager.setMoveSpeed(moveSpeed);

        mainRecycler.setLayoutManager(layoutManager);
        snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(mainRecycler);
        mainRecycler.setNestedScrollingEnabled(false);

        indicatorView = new RecyclerView(context);

        LinearLayoutManager norml = new LinearLayoutManager(context, orientation, false);
        indicatorView.setLayoutManager(norml);
        indicatorAdapter = new IndicatorAdapter();
        indicatorView.setAdapter(indicatorAdapter);

        // 布局参数
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Added after the banner, so the indicator strip draws over the banner's bottom center.
        params2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;


        // The line style gets a 28 dp top margin and a negative 20 dp bottom margin, which pushes
        // the strip past the frame's bottom edge; the dot style sits 2 dp above the bottom.
        if (showLineIndicator) {
            params2.setMargins(marginLeft, dpToPx(28), marginRight, -dpToPx(20));
        } else {
            params2.setMargins(marginLeft, dpToPx(18), marginRight, marginBottom);
        }

        addView(indicatorView, params2);
        // The indicator is visible when showIndicator or showLineIndicator is true.
        if (!showIndicator && !showLineIndicator) {
            indicatorView.setVisibility(View.GONE);
        }


    }

    /**
     * Synchronized on this view, like setPlaying. Selects slot currentPosition modulo itemCount
     * (position 5 with 3 items selects slot 2) and rebinds every slot. Skipped for one or zero
     * items, which also keeps the modulo away from zero. With both flags set, the same update runs
     * twice.
     */
    protected synchronized void updateIndicator() {
        if (showIndicator && itemCount > 1) {
            indicatorAdapter.setSelectedPosition(currentPosition % itemCount);
            indicatorAdapter.notifyDataSetChanged();

        }
        if (showLineIndicator && itemCount > 1) {
            indicatorAdapter.setSelectedPosition(currentPosition % itemCount);
            indicatorAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 滚动设置位置
     */
    public void setCurrentItem(int position) {
        // Jumps at once through the layout manager, then also asks for a smooth scroll to the same
        // position. The position is stored as given, not reduced; any exception is logged and
        // swallowed.
        try {
            layoutManager.scrollToPosition(position);
            currentPosition = position;
            mainRecycler.smoothScrollToPosition(position);
            updateIndicator();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    /**
     * Mode 13 adds a listener that jumps to 0 whenever the first visible item is a nonzero
     * multiple of itemCount. It reads layoutManager, the one set on the list. Other modes track
     * the snapped position and pause on horizontal scroll. Each call adds one more listener; none
     * are removed here.
     */
    public void setAdapterWithMode(RecyclerView.Adapter adapter, int mode) {

        // Cleared while the adapter is swapped. itemCount is read once here, so items later added
        // to or removed from the adapter do not change the indicator's slot count.
        adapterReady = false;
        mainRecycler.setAdapter(adapter);
        itemCount = adapter.getItemCount();
        // Infinite scrolling only with two or more items; one or zero items give a finite list.
        layoutManager.setInfinite(itemCount >= 2);
        if (mode == 13) {
            mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example with itemCount 4: a first visible item of 4, 8 or 12 scrolls back to
                    // 0, while 5 does not. With itemCount 0 the modulo throws ArithmeticException.
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // 如果已经到最后一页
                    if (firstVisibleItem != 0) {
                        // 强行移动回第一页
                        if (firstVisibleItem % itemCount == 0) {
                            recyclerView.getLayoutManager().scrollToPosition(0);
                        }
                    }


                }
            });

        } else {
            // Every state change copies the snapped position into currentPosition and refreshes
            // the indicator; reaching idle restarts play.
            mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    int currentItem = layoutManager.getCurrentPosition();
                    if (currentPosition != currentItem) {
                        currentPosition = currentItem;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setPlaying(true);
                    }
                    updateIndicator();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Any horizontal movement stops play, including the smooth scroll a tick
                    // starts, which removes the tick it just queued. Play restarts at idle, so the
                    // delay counts from when the banner settles. Movement that is only vertical
                    // does not stop play.
                    if (dx != 0) {
                        setPlaying(false);
                    }
                }
            });

        }


        // Set before the final setPlaying so that call can queue the first tick.
        adapterReady = true;
        setPlaying(true);

    }


    public void setAdapter(RecyclerView.Adapter adapter) {
        adapterReady = false;
        mainRecycler.setAdapter(adapter);
        itemCount = adapter.getItemCount();
        layoutManager.setInfinite(itemCount >= 2);


        // Unlike the default listener in setAdapterWithMode, onScrolled is empty here, so dragging
        // does not pause play; a drag is caught when a tick finds the layout manager away from
        // currentPosition. Each call adds another listener and none are removed.
        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int currentItem = layoutManager.getCurrentPosition();
                if (currentPosition != currentItem) {
                    currentPosition = currentItem;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setPlaying(true);
                }
                updateIndicator();
                AppLogger.logInfo("BANNERS", "BANNERS: AUTOSCROLL PAGE run "
                        + "BANNER onPageSelected HOMECENTER: " + "");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        adapterReady = true;
        setPlaying(true);
    }


    public void setAutoPlayDuration(int autoPlayDuration) {
        this.autoPlayDuration = autoPlayDuration;
    }

    public void setAutoPlaying(boolean autoPlaying) {
        // Stops before storing the new value, because once autoPlaying is false setPlaying ignores
        // calls; the final call then starts play when the new value is true.
        if (!autoPlaying) {
            setPlaying(false);
        }
        this.autoPlaying = autoPlaying;
        setPlaying(autoPlaying);
    }

    public void setCenterScale(float centerScale) {
        this.centerScale = centerScale;
        layoutManager.setCenterScale(centerScale);
    }

    /**
     * Id 13 forces horizontal layout. Every other id sets the
     * indicator margins to 8 dp top and 20 dp bottom with zero sides.
     */
    public void setDonDonTemplateId(int donDonTemplateId) {
        try {
            if (donDonTemplateId == 50) {
                // Margins are edited on the LayoutParams the indicator already holds, replacing
                // those set in init.
                mainRecycler.setLayoutManager(layoutManager);
                if (indicatorView != null) {
                    LayoutParams paramsIndicator = (LayoutParams) indicatorView.getLayoutParams();

                    if (paramsIndicator != null) {
                        paramsIndicator.setMargins(0, dpToPx(8), 0, dpToPx(20));
                    }
                    indicatorView.invalidate();


                }

            } else if (donDonTemplateId == 14) {
                mainRecycler.setLayoutManager(layoutManager);
                if (indicatorView != null) {
                    LayoutParams paramsIndicator = (LayoutParams) indicatorView.getLayoutParams();

                    if (paramsIndicator != null) {
                        paramsIndicator.setMargins(0, dpToPx(8), 0, dpToPx(20));
                    }
                    indicatorView.invalidate();


                }
            } else if (donDonTemplateId == 13) {
                // Only the banner turns horizontal; indicator margins and the indicator's
                // orientation stay as init set them.
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                mainRecycler.setLayoutManager(layoutManager);

            } else {
                mainRecycler.setLayoutManager(layoutManager);
                if (indicatorView != null) {
                    LayoutParams paramsIndicator = (LayoutParams) indicatorView.getLayoutParams();

                    if (paramsIndicator != null) {
                        paramsIndicator.setMargins(0, dpToPx(8), 0, dpToPx(20));
                    }
                    indicatorView.invalidate();


                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        layoutManager.setItemSpace(itemSpace);
    }

    public void setItemSpaceFlag(boolean itemSpaceFlag) {
        if (layoutManager != null)
            layoutManager.setItemSpaceFlag(itemSpaceFlag);
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
        layoutManager.setMoveSpeed(moveSpeed);
    }

    /**
     * Changes only the banner list; the indicator list keeps the orientation chosen in init.
     */
    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    public void setPlayState(boolean state) {
        setPlaying(state);
    }

    /**
     * Acts only on a change: starting posts one delayed tick, and stopping removes any pending
     * one. Starting while playing or stopping while stopped does nothing. If autoPlaying or
     * adapterReady is false, the call is ignored and playing keeps its value.
     */
    protected synchronized void setPlaying(boolean playing) {
        if (autoPlaying && adapterReady) {
            if (!this.playing && playing) {
                autoScrollHandler.sendEmptyMessageDelayed(2000, autoPlayDuration);
                this.playing = true;
            } else if (this.playing && !playing) {
                autoScrollHandler.removeMessages(2000);
                this.playing = false;
            }
        }
    }

    /**
     * Shares indicatorView with setShowLineIndicator, so the later call decides visibility; the
     * drawables and item views chosen in init are not rebuilt.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }

    public void setShowLineIndicator(boolean showLineIndicator) {
        this.showLineIndicator = showLineIndicator;
        indicatorView.setVisibility(showLineIndicator ? View.VISIBLE : View.GONE);
    }

    /**
     * One ImageView per banner item; onBindViewHolder gives the selected drawable to the slot at
     * selectedPosition and the unselected one to the rest.
     */
    protected class IndicatorAdapter extends RecyclerView.Adapter {
        int selectedPosition = 0;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The line style wins when both flags are set. Sizes and top margins here are raw
            // pixels, not converted with dpToPx: bars are 45 by 20 px and dots 13 by 13 px.
            if (showLineIndicator) {
                ImageView imageView = new ImageView(getContext());
                ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(45, 20);
                params.setMargins(indicatorMargin, 100, indicatorMargin, 0);
                imageView.setLayoutParams(params);
                RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(imageView) {
                };
                return viewHolder;
            }
            if (showIndicator) {
                ImageView imageView = new ImageView(getContext());
                ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(13, 13);
                params.setMargins(indicatorMargin, 35, indicatorMargin, 0);
                imageView.setLayoutParams(params);
                RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(imageView) {
                };
                return viewHolder;
            }
            // Reached only when both flags are false.
            return null;

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageView imageView = (ImageView) holder.itemView;
            imageView.setImageDrawable(selectedPosition == position ? selectedDrawable : unselectedDrawable);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }
}
