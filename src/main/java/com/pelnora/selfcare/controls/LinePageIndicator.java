/*
 * Draws a row of rounded bars, one per page of a bound ViewPager, with the current page's bar in
 * the selected colour, and lets drags or taps on the row move the pager. setViewPager must be
 * called first: it makes the indicator the pager's page-change listener, so onPageSelected records
 * currentPage and redraws, and every callback is then passed on to any listener given to
 * setOnPageChangeListener. onMeasure sizes the view from the adapter's page count, and onDraw lays
 * the bars out around currentPage. onTouchEvent turns horizontal drags into fake drags of the
 * pager and side taps into single page steps. currentPage survives state saving through
 * SavedState.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Number of last adapter pages that get no bar while infinite mode is on; onDraw subtracts it
     * from the page count.
     */
    private int minusDots = 2;
    private boolean centered;
    private float lineWidth;
    private float selectedWidth;
    private float cornerRadius;
    private float gapWidth;
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchSlop;
    /**
     * Touch tracking: lastTouchX is the active pointer's x at the last handled event,
     * activePointerId is -1 between gestures, and isDragging turns true once motion passes
     * touchSlop.
     */
    private float lastTouchX = -1.0F;
    private int activePointerId = -1;
    private boolean isDragging;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean infinite;
    private int currentPage;
    private int scrollPosition;
    private float positionOffset;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiLinePageIndicatorStyle);
    }

    /**
     * EXACTLY takes the parent's size; otherwise the height is vertical padding plus the selected
     * paint's stroke width, capped by the spec size under AT_MOST, then rounded up.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        float result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = (float) specSize;
        } else {
            result = getPaddingTop() + getPaddingBottom() + this.selectedPaint.getStrokeWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, (float) specSize);
            }
        }

        return (int) Math.ceil(result);
    }

    /**
     * Unless the spec is EXACTLY or no pager is bound, the width is horizontal padding plus count
     * bars of lineWidth and count - 1 gaps; with no padding, 3 pages, lineWidth 10 and gapWidth 5
     * that is 3*10 + 2*5 = 40. selectedWidth is not counted here. Without a pager the spec size is
     * used in every mode.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        float result;
        if (specMode != MeasureSpec.EXACTLY && this.viewPager != null) {
            int count = this.viewPager.getAdapter().getCount();
            result = (float) (this.getPaddingLeft() + this.getPaddingRight()) + (float) count * this.lineWidth + (float) (count - 1) * this.gapWidth;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, (float) specSize);
            }
        } else {
            result = (float) specSize;
        }

        return (int) Math.ceil(result);
    }

    public float getGapWidth() {
        return this.gapWidth;
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public int getSelectedColor() {
        return this.selectedPaint.getColor();
    }

    public float getStrokeWidth() {
        return this.selectedPaint.getStrokeWidth();
    }

    public int getUnselectedColor() {
        return this.unselectedPaint.getColor();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.viewPager == null)
            return;

        int count = this.viewPager.getAdapter().getCount();

        if (count == 0) {
            return;
        }

        // In infinite mode the extra pages get no dots
        if (this.infinite) {
            // Example: 7 adapter pages with minusDots 2 draw 5 bars, and nothing at all is drawn
            // while the pager sits on page 5 or 6.
            count -= minusDots;
            if (this.currentPage >= count)
                return;
        }

        // An out-of-range page, such as after the adapter shrank, is clamped to the last bar;
        // setCurrentItem invalidates, so the bars appear on the next draw pass rather than this
        // one.
        if (this.currentPage >= count) {
            this.setCurrentItem(count - 1);
            return;
        }


        float levelPaddingTop = (float) this.getPaddingTop();
        float levelPaddingLeft = (float) this.getPaddingLeft();
        float levelPaddingRight = (float) this.getPaddingRight();
        float indicatorWidth = this.lineWidth;
        float spaceWidth = this.gapWidth;
        // Total row width is count - 1 plain bars with their gaps plus one selected bar; with 3
        // pages, lineWidth 10, selectedWidth 20 and gapWidth 5 it is 2*15 + 25 - 5 = 50.
        float width = (float) (count - 1) * (indicatorWidth + spaceWidth) + (this.selectedWidth + spaceWidth) - spaceWidth;
        float startX = levelPaddingLeft;
        // startY is the vertical middle of the padded area and serves as every bar's top edge.
        float startY = levelPaddingTop + ((float) this.getHeight() - levelPaddingTop - (float) this.getPaddingBottom()) / 2.0F;
        if (this.centered) {
            // Centering shifts the row so its midpoint meets the midpoint of the area inside the
            // horizontal padding.
            startX += ((float) this.getWidth() - levelPaddingLeft - levelPaddingRight) / 2.0F - width / 2.0F;
        }

        for (int j = 0; j < count; ++j) {
            float left;
            // Bars up to and including the current one sit at plain steps; later bars are pushed
            // right by the extra width of the selected bar. With the numbers above and currentPage
            // 1 the bars span 0-10, 15-35 and 40-50.
            if (j <= this.currentPage) {
                left = startX + (float) j * (this.lineWidth + this.gapWidth);
            } else {
                left = startX + (float) (j - 1) * (this.lineWidth + this.gapWidth) + (this.selectedWidth + this.gapWidth);
            }

            float right = left + (j == this.currentPage ? this.selectedWidth : this.lineWidth);
            // Each bar runs from startY down to a fixed y of 12 with fixed corner radii of 10; the
            // paint depends only on whether j is the current page.
            canvas.drawRoundRect(left, startY, right, 12.0F, 10.0F, 10.0F, j == this.currentPage ? this.selectedPaint : this.unselectedPaint);
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
    }

    /**
     * Scroll-state changes are only forwarded; the bars change only through onPageSelected.
     */
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    /**
     * The offset is not stored, so the bars jump on selection rather than following a swipe.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    /**
     * Called by the bound pager; the bar is updated before the outer listener hears of the change.
     */
    public void onPageSelected(int position) {
        this.currentPage = position;
        this.invalidate();
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

    }

    /**
     * The state is cast to SavedState without a check, so it must come from onSaveInstanceState.
     */
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.currentPage;
        this.requestLayout();
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = this.currentPage;
        return savedState;
    }

    /**
     * While a pager with at least one page is bound, every event is reported as consumed so the
     * indicator keeps the whole gesture; any exception is logged and the event still counts as
     * consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        try {
            if (super.onTouchEvent(ev))
                return true;

            if (this.viewPager != null && this.viewPager.getAdapter().getCount() != 0) {
                int edge;

                // Masking with 255 (ACTION_MASK) strips the pointer index bits; the cases are DOWN
                // 0, MOVE 2, UP 1, CANCEL 3, POINTER_DOWN 5 and POINTER_UP 6.
                switch (ev.getAction() & 255) {
                    case 0:
                        this.activePointerId = ev.getPointerId(0);
                        this.lastTouchX = ev.getX();
                        break;
                    case 2:
                        edge = ev.findPointerIndex(this.activePointerId);
                        float x = ev.getX(edge);
                        float deltaX = x - this.lastTouchX;
                        // Dragging starts only after motion beyond the paging touch slop, so a
                        // small wobble still counts as a tap on release.
                        if (!this.isDragging && Math.abs(deltaX) > (float) this.touchSlop) {
                            this.isDragging = true;
                        }

                        if (this.isDragging) {
                            // lastTouchX advances only while dragging, so motion before the slop
                            // is crossed builds up in deltaX and is applied in one step once
                            // dragging begins.
                            this.lastTouchX = x;
                            // A fake drag is begun on first use and reused afterwards; fakeDragBy
                            // moves the pager by the same pixel delta as the finger.
                            if (this.viewPager.isFakeDragging() || this.viewPager.beginFakeDrag()) {
                                this.viewPager.fakeDragBy(deltaX);
                            }
                        }
                        break;
                    case 1:
                    case 3:
                        if (!this.isDragging) {
                            int count = this.viewPager.getAdapter().getCount();
                            int width = this.getWidth();
                            // Tap zones: with width 600, half is 300 and a sixth is 100, so a
                            // release left of 200 goes back one page and right of 400 goes
                            // forward; the middle third does nothing.
                            float halfWidth = (float) width / 2.0F;
                            float sixthWidth = (float) width / 6.0F;
                            if (this.currentPage > 0 && ev.getX() < halfWidth - sixthWidth) {
                                // On CANCEL a tap zone still consumes the event but the page is
                                // left as it is.
                                if ((ev.getAction() & 255) != 3) {
                                    this.viewPager.setCurrentItem(this.currentPage - 1);
                                }

                                return true;
                            }

                            if (this.currentPage < count - 1 && ev.getX() > halfWidth + sixthWidth) {
                                if ((ev.getAction() & 255) != 3) {
                                    this.viewPager.setCurrentItem(this.currentPage + 1);
                                }

                                return true;
                            }
                        }

                        // Ending a gesture clears the drag state and finishes any fake drag so the
                        // pager settles on a page.
                        this.isDragging = false;
                        this.activePointerId = -1;
                        if (this.viewPager.isFakeDragging()) {
                            this.viewPager.endFakeDrag();
                        }
                        break;
                    case 5:
                        // A new finger becomes the active pointer, and lastTouchX restarts from it
                        // so the next MOVE delta does not jump.
                        edge = ev.getActionIndex();
                        this.lastTouchX = ev.getX(edge);
                        this.activePointerId = ev.getPointerId(edge);
                        break;
                    case 6:
                        edge = ev.getActionIndex();
                        if (ev.getPointerId(edge) == this.activePointerId) {
                            // When the active finger lifts, the pointer at index 0 takes over, or
                            // the one at index 1 if index 0 is the finger leaving.
                            int newPointerIndex = edge == 0 ? 1 : 0;
                            this.activePointerId = ev.getPointerId(newPointerIndex);
                        }

                        this.lastTouchX = ev.getX(ev.findPointerIndex(this.activePointerId));
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return true;
        }

    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        this.invalidate();
    }

    /**
     * Only changes the highlighted bar; the pager itself is not moved, and a bound pager is
     * required.
     */
    public void setCurrentItem(int item) {
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            this.currentPage = item;
            this.invalidate();
        }
    }

    /**
     * Unlike setCurrentItem, needs no bound pager and also resets scrollPosition and
     * positionOffset.
     */
    public void setCurrentPage(int position) {
        this.currentPage = position;
        this.positionOffset = 0.0F;
        this.scrollPosition = position;
        this.invalidate();
    }

    public void setGapWidth(float gapWidth) {
        this.gapWidth = gapWidth;
        this.invalidate();
    }

    /**
     * No invalidate here, so the change shows on the next redraw; the same holds for setMinusDots.
     */
    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        this.invalidate();
    }

    public void setMinusDots(int minusDots) {
        this.minusDots = minusDots;
    }

    /**
     * The stored listener receives every pager callback after the indicator has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedPaint.setColor(selectedColor);
        this.invalidate();
    }

    /**
     * Both paints share one stroke width; measureHeight reads it from selectedPaint.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.selectedPaint.setStrokeWidth(strokeWidth);
        this.unselectedPaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedPaint.setColor(unselectedColor);
        this.invalidate();
    }

    /**
     * Rebinding the same pager does nothing. The old pager's listener is cleared before the new
     * pager's adapter is checked, so an adapter-less pager throws after the old pager has already
     * stopped reporting.
     */
    public void setViewPager(ViewPager view) {
        if (this.viewPager == view) {
            return;
        } else {
            if (this.viewPager != null) {
                this.viewPager.setOnPageChangeListener(null);
            }

            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.viewPager = view;
                view.setOnPageChangeListener(this);
                this.invalidate();
            }
        }
    }

    /**
     * In the layout editor no resources are read, so widths and touchSlop stay 0, centered stays
     * false and the paints keep their default colours.
     */
    public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            Resources res = this.getResources();
            int defaultSelectedColor = res.getColor(R.color.default_line_indicator_selected_color);
            int defaultUnselectedColor = res.getColor(R.color.default_line_indicator_unselected_color);
            float defaultLineWidth = res.getDimension(R.dimen.default_line_indicator_line_width);
            float defaultCornerRadius = res.getDimension(R.dimen.default_line_indicator_corner_radius);
            float defaultGapWidth = res.getDimension(R.dimen.default_line_indicator_gap_width);
            float defaultStrokeWidth = res.getDimension(R.dimen.default_line_indicator_gap_width);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator, defStyle, 0);
            // Styled attributes override the resource defaults; selectedWidth falls back to the
            // plain line width, so both kinds of bar are equal unless selectedWidth is set.
            this.centered = typedArray.getBoolean(R.styleable.LinePageIndicator_centered, true);
            this.lineWidth = typedArray.getDimension(R.styleable.LinePageIndicator_lineWidth, defaultLineWidth);
            this.selectedWidth = typedArray.getDimension(R.styleable.LinePageIndicator_selectedWidth, defaultLineWidth);
            this.cornerRadius = typedArray.getDimension(R.styleable.LinePageIndicator_cornerRadius, defaultCornerRadius);
            this.gapWidth = typedArray.getDimension(R.styleable.LinePageIndicator_gapWidth, defaultGapWidth);
            this.setStrokeWidth(typedArray.getDimension(R.styleable.LinePageIndicator_strokeWidth, defaultStrokeWidth));
            this.unselectedPaint.setColor(typedArray.getColor(R.styleable.LinePageIndicator_unselectedColor, defaultUnselectedColor));

            this.selectedPaint.setColor(typedArray.getColor(R.styleable.LinePageIndicator_selectedColor, defaultSelectedColor));


            Drawable background = typedArray.getDrawable(R.styleable.LinePageIndicator_android_background);
            if (background != null) {
                this.setBackgroundDrawable(background);
            }

            typedArray.recycle();
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // Paging touch slop, scaled for the display, is the drag threshold onTouchEvent uses.
            this.touchSlop = configuration.getScaledPagingTouchSlop();
        }
    }

    /**
     * Carries currentPage across state save and restore; the int is written after the superclass
     * state and read back in the same order.
     */
    static class SavedState extends BaseSavedState {
        int currentPage;
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPage);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.currentPage = in.readInt();
        }
    }
}
