package com.zendevia.storyblock

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zendevia.error.FwErrorListener
import com.zendevia.viewoptions.ViewOptions

public class FwLifecycleAwareStoryBlockView : FrameLayout {

    private val fwStoryBlockView: FwStoryBlockView

    /**
     * Returns the feed id.
     */
    public val feedId: String
        get() = fwStoryBlockView.getFeedId()

    public constructor(context: Context) : this(context, null) {}
    public constructor(
        context: Context,
        attributeSet: AttributeSet?
    ) : super(context, attributeSet) {
        // The wrapped view gets the same attributes as this container, so XML options declared
        // here reach it.
        fwStoryBlockView = FwStoryBlockView(context, attributeSet)
        addView(fwStoryBlockView)
    }

    /**
     * Initializes FwStoryBlockView and sets up lifecycle owner to control lifecycle events in
     * respect to the current context.
     */
    public fun init(
        fragmentManager: FragmentManager,
        lifecycleOwner: LifecycleOwner,
        viewOptions: ViewOptions
    ) {
        // Must run before the observer is added; calling init twice registers a second observer
        // and a second destroy.
        fwStoryBlockView.init(fragmentManager, lifecycleOwner, viewOptions)
        // The observer tears the wrapped view down when the owner is destroyed, so callers never
        // call destroy themselves.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                fwStoryBlockView.destroy()
                // Removing itself keeps the lifecycle from holding this view after destruction.
                lifecycleOwner.lifecycle.removeObserver(this)
            }
        })
    }

    /**
     * Opens the feed in fullscreen.
     */
    public fun openFullscreen() {
        fwStoryBlockView.openFullscreen()
    }

    /**
     * Pauses the current video.
     */
    public fun pause() {
        fwStoryBlockView.pause()
    }

    /**
     * Resumes the current video.
     */
    public fun play() {
        fwStoryBlockView.play()
    }

    /**
     * Removes a listener that was set with [setOnErrorListener].
     */
    public fun removeOnErrorListener(listener: FwErrorListener) {
        fwStoryBlockView.removeOnErrorListener(listener)
    }

    /**
     * Sets a [FeedLoadListener] to listen for feed load completes.
     */
    public fun setFeedLoadListener(listener: FeedLoadListener?) {
        fwStoryBlockView.setFeedLoadListener(listener)
    }

    /**
     * Set a [FwErrorListener] listener.
     */
    public fun setOnErrorListener(listener: FwErrorListener) {
        fwStoryBlockView.setOnErrorListener(listener)
    }
}
