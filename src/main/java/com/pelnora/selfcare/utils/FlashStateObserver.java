/*
 * Detects the soft keyboard appearing or disappearing in an activity by measuring, on each global
 * layout pass, how much of the root view lies outside the visible window frame. Only changes in
 * that state reach the KeyboardVisibilityListener. A static map keyed by listener holds one
 * observer per listener; register replaces any earlier observer for that listener, and unregister
 * detaches it from the view tree and drops it from the map.
 */
package com.pelnora.selfcare.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class FlashStateObserver implements ViewTreeObserver.OnGlobalLayoutListener
{

    private static HashMap watchers = new HashMap();

    private View contentView;
    private float density;
    private KeyboardVisibilityListener listener;
    private Boolean lastState = null;
    // ~ Constructors ------------------------------------------------------------------------------------------------

    private FlashStateObserver(Activity activity, KeyboardVisibilityListener listener)
    {
        this.listener = listener;
        // Watches the first child of the activity's content frame, so the activity's content view
        // must already be set.
        contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static void register(Activity activity, KeyboardVisibilityListener listener)
    {
        unregister(listener);
        watchers.put(listener, new FlashStateObserver(activity, listener));
    }

    public static void unregister(KeyboardVisibilityListener listener)
    {
        if (watchers.containsKey(listener))
        {
            ((FlashStateObserver) watchers.get(listener)).detach();
            watchers.remove(listener);
        }
    }

    private void detach()
    {
        listener = null;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    // ~ Methods -----------------------------------------------------------------------------------------------------

    @Override
    public void onGlobalLayout()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height covered by the keyboard or system bars, converted to dp so the threshold holds
        // across screen densities. Example: root 2400 px, visible frame 1500 px and density 3 give
        // 300 dp, reported as true.
        int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
        float dp = heightDiff / density;
        // more than 200dp hidden behind the visible frame is taken as the keyboard being shown
        boolean hidden = dp > 200;
        // The first layout pass after register always reports; later passes report only when the
        // state flips, and after detach nothing more is reported.
        if (listener != null && (lastState == null || hidden != lastState))
        {
            lastState = hidden;
            listener.onKeyboardVisibilityChanged(hidden);
        }
    }

    public interface KeyboardVisibilityListener
    {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }

}
