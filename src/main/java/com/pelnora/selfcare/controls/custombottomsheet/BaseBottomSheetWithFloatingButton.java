/*
 * Builds a FrameLayout that creates and adds its own floating close button during construction,
 * styled from app resources, with its initial visibility read from the closeButtonVisible XML
 * attribute. Clicks on the button are forwarded to whatever listener is stored when the click
 * happens, so a listener can be set or replaced at any time after construction. Children declared
 * in XML are added after the constructor runs, so onFinishInflate moves the button back above
 * them.
 */
package com.pelnora.selfcare.controls.custombottomsheet;

import com.pelnora.selfcare.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.content.ContextCompat;
/**
 * FrameLayout holding a floating close button pinned to the top end corner; other children added
 * from layout sit beneath it in add order, the button being brought to the front once inflation finishes.
 */
public class BaseBottomSheetWithFloatingButton extends FrameLayout {

    private FloatingActionButton floatingButton;
    private boolean closeButtonVisible;
    /**
     * Read at click time, not bound into the button; while it is null, clicks on the button do
     * nothing.
     */
    private OnClickListener closeClickListener;

    public BaseBottomSheetWithFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseBottomSheetWithFloatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {

        // A color resource is loaded as a drawable here, so the whole frame gets a flat
        // background.
        this.setBackground(ContextCompat.getDrawable(context, R.color.bottom_sheet_background));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomBottomSheetLayout);

        // When the attribute is absent the close button starts visible.
        closeButtonVisible = typedArray.getBoolean(R.styleable.CustomBottomSheetLayout_closeButtonVisible, true);
        // The typed array must not be read after recycling, which is why the value is copied into
        // the field first.
        typedArray.recycle();

        LayoutParams params
                = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.END;
        // The same dimension is used for the top and end margins, so the button sits equally far
        // from both edges of the top end corner.
        params.setMargins(0, (int) context.getResources().getDimension(R.dimen._7sdp),
                (int) context.getResources().getDimension(R.dimen._7sdp), 0);

        floatingButton = new FloatingActionButton(context);
        floatingButton.setLayoutParams(params);
        floatingButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        floatingButton.setElevation(0);
        floatingButton.setBackgroundTintList(
                ContextCompat.getColorStateList(context, R.color.toolbar_home));
        // Goes through the setter, which works here only because floatingButton was assigned just
        // above; calling it any earlier would silently skip the icon.
        setFloatingButtonIcon(ContextCompat.getDrawable(context, R.drawable.floating_button_icon));
        floatingButton.setCustomSize((int) context.getResources().getDimension(R.dimen._24sdp));
        floatingButton.setOnClickListener(v -> {
            if (closeClickListener != null)
                closeClickListener.onClick(v);
        });
        // Applied before addView, so when the attribute is false the button is GONE from the start
        // and never shows.
        setFloatingButtonVisible(closeButtonVisible);
        this.addView(floatingButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (floatingButton != null) {
            // Without this, XML children added after the constructor would draw over the button,
            // since FrameLayout draws later children on top.
            floatingButton.bringToFront();
        }
    }

    public void setFloatingButtonIcon(Drawable icon) {
        if (floatingButton != null) {
            floatingButton.setImageDrawable(icon);
        }
    }

    public void setFloatingButtonVisible(boolean visible) {
        // The flag is stored even when the button does not exist yet.
        closeButtonVisible = visible;
        if (floatingButton != null) {
            if (visible) {
                floatingButton.setVisibility(VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no part in measuring the
                // frame.
                floatingButton.setVisibility(GONE);
            }
        }

    }

    public void setCloseClickListner(OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}
