/*
 * A FrameLayout that creates one FwVideoFeedView with the same attributes, adds it as a child, and
 * forwards the VideoFeedController calls to it. init must be called with a Lifecycle: it
 * initializes the inner view with the options and destroys it when that lifecycle reaches
 * onDestroy, so callers do not tear it down themselves.
 */
package com.zendevia.videofeed

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.zendevia.error.FwErrorListener
import com.zendevia.viewoptions.ViewOptions

class FwLifecycleAwareVideoFeedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), VideoFeedController {

    private val fwVideoFeedView = FwVideoFeedView(context, attrs).also { addView(it) }

    fun init(
        options: ViewOptions? = null,
        lifecycle: Lifecycle,
    ) {
        fwVideoFeedView.init(options)
        // Only onDestroy is overridden, so stop and pause events leave the feed running; the
        // observer keeps a reference to the inner view until the lifecycle ends.
        lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    fwVideoFeedView.destroy()
                    super.onDestroy(owner)
                }
            },
        )
    }

    override fun refresh() {
        fwVideoFeedView.refresh()
    }

    override fun setOnErrorListener(listener: FwErrorListener) {
        fwVideoFeedView.setOnErrorListener(listener)
    }

    override fun setOnFeedItemClickListener(feedItemClickListener: FeedItemClickListener) {
        fwVideoFeedView.setOnFeedItemClickListener(feedItemClickListener)
    }

    override fun setOnFeedViewStateListener(feedViewStateListener: FeedViewStateListener) {
        fwVideoFeedView.setOnFeedViewStateListener(feedViewStateListener)
    }
}
