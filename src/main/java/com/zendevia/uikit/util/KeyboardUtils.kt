package com.zendevia.uikit.util

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Reports when the soft keyboard of an activity opens or closes.
 */
class KeyboardUtils {

    private var decorView: View? = null
    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Calls onChanged with the keyboard's visibility each time it changes; a later call replaces
     * the earlier observer.
     */
    fun observerKeyboardStateChanges(activity: Activity, onChanged: (Boolean) -> Unit) {
        destroy()
        val decor = activity.window.decorView
        var isVisible = false
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = ViewCompat.getRootWindowInsets(decor)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
            if (visible != isVisible) {
                isVisible = visible
                onChanged(visible)
            }
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        decorView = decor
        listener = layoutListener
    }

    fun destroy() {
        listener?.let { decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        listener = null
        decorView = null
    }
}
