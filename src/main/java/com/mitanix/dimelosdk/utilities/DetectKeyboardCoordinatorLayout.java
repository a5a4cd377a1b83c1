/*
 * On each measure pass, sets the chat SDK's chats-visible flag to true if the layout is being
 * measured shorter than its current height and to false otherwise, then measures normally.
 */
package com.mitanix.dimelosdk.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mitanix.dimelosdk.main.ChatSdk;

public class DetectKeyboardCoordinatorLayout extends CoordinatorLayout {

    public DetectKeyboardCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A proposed height smaller than the current one means the layout is being shrunk.
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Zero before the first layout, so the first pass always sets false. A current height of
        // 1800 and a proposed height of 1100 give true; equal heights give false.
        final int actualHeight = getHeight();
        if (actualHeight > proposedHeight){
            ChatSdk.getInstance().setChatsVisible(true);
        } else {
            ChatSdk.getInstance().setChatsVisible(false);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public DetectKeyboardCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
