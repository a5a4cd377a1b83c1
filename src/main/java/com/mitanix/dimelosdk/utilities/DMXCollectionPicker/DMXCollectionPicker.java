/*
 * Builds a wrapping set of rounded choice buttons from a list of CollectionItem and reports taps
 * on them. setItems rebuilds everything. It measures each button and packs the buttons into
 * horizontal rows stacked in this vertical layout, starting a new row when the next button would
 * pass three quarters of the screen width. The styling fields are read whenever a button is built
 * or repainted, so a setter takes effect on the next setItems, click or clearSelection. views
 * keeps the buttons in item order so that a click can repaint them all by index.
 */
package com.mitanix.dimelosdk.utilities.DMXCollectionPicker;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import collection.CollectionItem;

/**
 * The quick replies under an agent's message: one bordered button per choice, laid out in rows
 * that wrap. Clicking one selects it and tells the listener.
 */
public class DMXCollectionPicker extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(CollectionItem item, int position);
    }

    /**
     * Index i here is item i and the position passed to the listener; setItems clears it before
     * rebuilding so the indices never drift from the items.
     */
    private final List<TextView> views = new ArrayList<>();
    private List<CollectionItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * -1 means no button is selected; setItems and clearSelection both reset it.
     */
    private int selected = -1;
    /**
     * Applied as pixels, not sp (see button); margins, paddings and border width are pixel values
     * too.
     */
    private float textSize = 15;
    /**
     * Colours that are never set stay 0, which is fully transparent in ARGB.
     */
    private int textColor, selectedTextColor, borderWidth = 2, borderColor, selectedBorderColor;
    private int backgroundNormal, backgroundPressed, horizontalMargin = 8, verticalMargin = 8;
    private int paddingLeft = 24, paddingTop = 12, paddingRight = 24, paddingBottom = 12;
    private Typeface textFont;
    /**
     * Given to each row built by setItems, so it decides where short rows sit horizontally.
     */
    private int gravity;

    public DMXCollectionPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        gravity = android.view.Gravity.RIGHT;
    }

    public DMXCollectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // gravity has no initializer, so a value stored by the overridden setGravity during
        // super(...) survives; only when nothing was stored do rows default to RIGHT.
        if (gravity == 0) {
            gravity = android.view.Gravity.RIGHT;
        }
    }

    public void setTextSize(float size) { textSize = size; }
    public void setTextColor(int color) { textColor = color; }
    public void setSelectedTextColor(int color) { selectedTextColor = color; }
    public void setBorderWidth(int width) { borderWidth = width; }
    public void setBorderColor(int color) { borderColor = color; }
    public void setSelectedBorderColor(int color) { selectedBorderColor = color; }
    public void setLayoutBackgroundColorNormal(int color) { backgroundNormal = color; }
    public void setLayoutBackgroundColorPressed(int color) { backgroundPressed = color; }
    public void setItemHorizontalMargin(int margin) { horizontalMargin = margin; }
    public void setItemVerticalMargin(int margin) { verticalMargin = margin; }
    public void setTextPaddingLeft(int padding) { paddingLeft = padding; }
    public void setTextPaddingRight(int padding) { paddingRight = padding; }
    public void setTextPaddingTop(int padding) { paddingTop = padding; }
    public void setTexPaddingBottom(int padding) { paddingBottom = padding; }
    public void setTextFont(Typeface typeface) { textFont = typeface; }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setGravity(int gravity) {
        // Kept so that rows built by later setItems calls use it; rows already laid out keep their
        // old gravity.
        this.gravity = gravity;
        super.setGravity(gravity);
    }

    public void setItems(List<CollectionItem> items) {
        this.items = items;
        selected = -1;
        removeAllViews();
        views.clear();
        // The budget is three quarters of the screen width, not this view's width, so it is known
        // before layout; for example, 1080 px gives 810.
        int available = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        LinearLayout row = null;
        int used = 0;
        for (int i = 0; i < items.size(); i++) {
            TextView view = button(items.get(i).title, i);
            // Measured without constraints to get its natural width.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // With 8 px margins a 300 px button costs 316, so on an 810 px budget two fit (632)
            // and a third (948) starts a new row.
            int width = view.getMeasuredWidth() + 2 * horizontalMargin;
            // A button wider than the budget is still added, alone on a fresh row, and the button
            // after it starts another row.
            if (row == null || used + width > available) {
                row = new LinearLayout(getContext());
                row.setGravity(gravity);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            row.addView(view, params);
            views.add(view);
            used += width;
        }
    }

    private TextView button(String title, final int position) {
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textFont != null) {
            view.setTypeface(textFont);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        paint(view, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled picker ignores taps: nothing is repainted and the listener is not
                // called.
                if (!isEnabled()) {
                    return;
                }
                selected = position;
                // Every button is repainted so the previous choice loses its highlight; tapping
                // the selected button again notifies the listener again.
                for (int i = 0; i < views.size(); i++) {
                    paint(views.get(i), i == selected);
                }
                if (listener != null) {
                    // position was fixed when the button was built and indexes the list last given
                    // to setItems.
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
        return view;
    }

    private void paint(TextView view, boolean isSelected) {
        // A new drawable on each paint keeps buttons from sharing one background; a 100 px radius
        // fully rounds the ends of any button up to 200 px tall.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setColor(isSelected ? backgroundPressed : backgroundNormal);
        shape.setStroke(borderWidth, isSelected ? selectedBorderColor : borderColor);
        view.setBackground(shape);
        view.setTextColor(isSelected ? selectedTextColor : textColor);
    }

    public void clearSelection() {
        // Removes every highlight without calling the listener.
        selected = -1;
        for (TextView view : views) {
            paint(view, false);
        }
    }
}
