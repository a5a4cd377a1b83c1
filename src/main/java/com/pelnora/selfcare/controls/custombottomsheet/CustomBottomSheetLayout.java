/*
 * Makes a vertical LinearLayout that, at construction, gets a rounded background drawable and
 * match-parent width with equal start and end margins, all read from resources.
 */
package com.pelnora.selfcare.controls.custombottomsheet;

import com.pelnora.selfcare.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
public class CustomBottomSheetLayout extends LinearLayout {

    public CustomBottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    public CustomBottomSheetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only the left and right margins are set, and they are equal, so the sheet is inset by
        // the same amount on both sides.
        params.setMargins((int) context.getResources().getDimension(R.dimen._14sdp), 0,
                (int) context.getResources().getDimension(R.dimen._14sdp), 0);
        this.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_sheet_rounded_background));
        this.setLayoutParams(params);
    }
}
