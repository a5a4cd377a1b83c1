/*
 * Shows a scrolling banner with a dot page indicator. The banner RecyclerView uses
 * BannerLayoutManager and CenterSnapHelper, and a second RecyclerView of ImageViews sits at its
 * bottom center. Auto-play is a main-thread Handler loop on message 1000: setPlaying posts a tick
 * after autoPlayDuration, and each tick advances currentPosition by one while the layout manager
 * still agrees with it. setAdapter installs a single scroll listener, replacing any earlier one,
 * that copies the snapped position into currentPosition, restarts play on idle and refreshes the
 * indicator, which highlights currentPosition modulo itemCount. Play needs both autoPlaying and
 * adapterReady, so nothing runs before an adapter is set.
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

public class RecyclerViewCenterSnapLine extends FrameLayout {

    private Drawable unselectedDrawable;

    private Drawable selectedDrawable;

    /**
     * Uses the system display metrics and truncates, e.g. 5 dp at density 2.75 gives 13.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Each tick advances one item only if the layout manager still reports currentPosition. If a
     * drag or other scroll moved the list, it clears playing without re-posting, and the scroll
     * listener restarts play at idle.
     */
    protected Handler autoScrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (currentPosition == layoutManager.getCurrentPosition()) {
                    // Not wrapped: the indicator reduces it, e.g. 8 with 3 items highlights slot
                    // 2.
                    currentPosition++;
                    mainRecycler.smoothScrollToPosition(currentPosition);
                    autoScrollHandler.sendEmptyMessageDelayed(1000, autoPlayDuration);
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
     * Guards against queuing a second tick; true from a post until a stop or a tick that finds the
     * list moved.
     */
    private boolean playing = false;
    private boolean autoPlaying = true;
    private RecyclerView mainRecycler;
    private RecyclerView indicatorView;
    private LineIndicatorAdapter indicatorAdapter;
    private int indicatorMargin;
    /**
     * Starts at 1, so the indicator shows one slot and updateIndicator skips before any adapter is
     * set.
     */
    private int itemCount = 1;

    private boolean adapterReady;
    /**
     * The listener from the latest setAdapter, kept so the next call can remove it.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private CenterSnapHelper snapHelper;
    private BannerLayoutManager layoutManager;
    private LinearLayoutManager linearLayoutManager;
    int itemSpace;
    float centerScale;
    private int currentPosition;
    private boolean showIndicator;
    float moveSpeed;

    public RecyclerViewCenterSnapLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RecyclerViewCenterSnapLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads showIndicator (true), autoPlayDuration in ms (4000), autoPlaying (true), itemSpace (10),
     * centerScale (1.0), moveSpeed (1.0) and orientation; showLineIndicator is not read here.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewCenterSnap);

        showIndicator = typedArray.getBoolean(R.styleable.RecyclerViewCenterSnap_showIndicator, true);
        autoPlayDuration = typedArray.getInt(R.styleable.RecyclerViewCenterSnap_autoPlayDuration, 4000);
        autoPlaying = typedArray.getBoolean(R.styleable.RecyclerViewCenterSnap_autoPlaying, true);
        itemSpace = typedArray.getInt(R.styleable.RecyclerViewCenterSnap_itemSpace, 10);
        centerScale = typedArray.getFloat(R.styleable.RecyclerViewCenterSnap_centerScale, 1.0f);
        moveSpeed = typedArray.getFloat(R.styleable.RecyclerViewCenterSnap_moveSpeed, 1.0f);

        // Both drawables are built here whatever showIndicator says: 5 dp ovals, red when selected
        // and gray otherwise.
        if (selectedDrawable == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.RED);
            drawable.setSize(dpToPx(5), dpToPx(5));
            drawable.setCornerRadius(dpToPx(5) / 2.0f);

            selectedDrawable = new LayerDrawable(new Drawable[]{drawable});
        }
        if (unselectedDrawable == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.GRAY);
            drawable.setSize(dpToPx(5), dpToPx(5));
            drawable.setCornerRadius(dpToPx(5) / 2.0f);

            unselectedDrawable = new LayerDrawable(new Drawable[]{drawable});

        }

        indicatorMargin = dpToPx(4);

        int marginLeft = dpToPx(16);
        int marginRight = dpToPx(0);
        // Indicator margins applied below: 16 dp left, 18 dp top, 9 dp bottom.
        int marginBottom = dpToPx(9);

        // 0 or any unknown value means horizontal and 1 means vertical; the result is used for
        // both lists.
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
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, orientation, false);
        indicatorView.setLayoutManager(linearLayoutManager);
        indicatorAdapter = new LineIndicatorAdapter();
        indicatorView.setAdapter(indicatorAdapter);

        // 布局参数
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Added after the banner, so the indicator draws over its bottom center.
        params2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params2.setMargins(marginLeft, dpToPx(18), marginRight, marginBottom);

        addView(indicatorView, params2);
        // Only showIndicator hides the strip; this view has no line style.
        if (!showIndicator) {
            indicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Selects slot currentPosition modulo itemCount (7 with 3 items selects slot 1), then rebinds
     * all slots. Skipped for one or zero items, which also keeps the modulo away from zero.
     */
    protected synchronized void updateIndicator() {
        if (showIndicator && itemCount > 1) {
            indicatorAdapter.setSelectedPosition(currentPosition % itemCount);
            indicatorAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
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
     * adapterReady stays false until the end, so setPlaying calls in between have no effect. Each
     * call replaces the scroll listener added by the previous call.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        adapterReady = false;
        mainRecycler.setAdapter(adapter);
        itemCount = adapter.getItemCount();
        // Refreshes the indicator so its slot count follows the new itemCount. itemCount is read
        // once, so later changes inside the adapter are not reflected.
        indicatorAdapter.notifyDataSetChanged();

        // Infinite scrolling only for two or more items.
        layoutManager.setInfinite(itemCount >= 2);
        setPlaying(true);

        // Removing the previous listener keeps one listener per view, so position sync and
        // indicator updates run once per scroll event.
        if (scrollListener != null) {
            mainRecycler.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every state change copies the snapped position into currentPosition and updates
                // the indicator; idle restarts play.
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

            }
        };
        mainRecycler.addOnScrollListener(scrollListener);

        adapterReady = true;
        // This final call queues the first tick if autoPlaying is true and none is pending.
        setPlaying(true);
    }

    public void setAutoPlayDuration(int autoPlayDuration) {
        this.autoPlayDuration = autoPlayDuration;
    }

    public void setAutoPlaying(boolean autoPlaying) {
        // Stops while the old value is still in force, since setPlaying ignores calls once
        // autoPlaying is false; the last call starts play when the new value is true.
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
     * Ids 50 and 14, and every id other than 13, give the indicator 8 dp top and 20 dp bottom
     * margins with zero sides, edited on its existing LayoutParams. Id 13 only turns the banner
     * horizontal. Exceptions are logged, not thrown.
     */
    public void setDonDonTemplateId(int donDonTemplateId) {
        try {
            if (donDonTemplateId == 50) {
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
                linearLayoutManager = new LinearLayoutManager(getContext());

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
     * Affects only the banner; the indicator list keeps the orientation from init.
     */
    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    /**
     * Acts only on a change of state: a start posts one delayed tick, a stop removes pending ones,
     * and repeats do nothing. With autoPlaying or adapterReady false, every call is ignored.
     */
    protected synchronized void setPlaying(boolean playing) {
        if (autoPlaying && adapterReady) {
            if (!this.playing && playing) {
                autoScrollHandler.sendEmptyMessageDelayed(1000, autoPlayDuration);
                this.playing = true;
            } else if (this.playing && !playing) {
                autoScrollHandler.removeMessages(1000);
                this.playing = false;
            }
        }
    }

    /**
     * Only toggles visibility; drawables and margins are unchanged.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        indicatorView.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }

    /**
     * One ImageView per banner item, showing the selected dot at selectedPosition and the
     * unselected dot elsewhere.
     */
    protected class LineIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int selectedPosition = 0;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getContext());
            // Size and top margin are raw pixels, 13 by 13 with 35 px on top, while the side
            // margins use indicatorMargin, which is converted from dp.
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(13, 13);

            params.setMargins(indicatorMargin, 35, indicatorMargin, 0);
            imageView.setLayoutParams(params);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(imageView) {
            };
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageView imageView = (ImageView) holder.itemView;
            imageView.setImageDrawable(selectedPosition == position ? selectedDrawable : unselectedDrawable);
        }

        @Override
        public int getItemCount() {
            // Reads the outer itemCount, so a notifyDataSetChanged is needed after it changes, as
            // setAdapter does.
            return itemCount;
        }
    }
}
