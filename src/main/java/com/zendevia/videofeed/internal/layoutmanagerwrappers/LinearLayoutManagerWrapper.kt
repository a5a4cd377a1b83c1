package com.zendevia.videofeed.internal.layoutmanagerwrappers

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The linear twin of GridLayoutManagerWrapper: items that move in from off-screen are not laid out
 * ahead of time for animation.
 */
internal class LinearLayoutManagerWrapper(context: Context, orientation: Int) :
    LinearLayoutManager(context, orientation, false) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
