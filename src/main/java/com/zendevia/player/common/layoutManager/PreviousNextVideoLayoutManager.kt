/*
 * Drives the previous/next controls of one feed element and the player's repeat mode. Clicks on
 * either view of each pair go to the supplied listener. checkArrowsAndPlayerBehavior stores the
 * latest FeedElementState and works out whether this element is first or last. It then sets the
 * talkback buttons and repeat mode, and after that the story block arrows. setTalkbackMode re-runs
 * that check with the stored state, so it does nothing until a state has been given once.
 */
package com.zendevia.player.common.layoutManager

import android.view.View
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel.FeedElementState
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.TalkbackSupport

class PreviousNextVideoLayoutManager(
    private val scopeComponent: ScopeComponent,
    private val feedElementId: String,
    private val videoPlayerView: VideoPlayerView?,
    private val repeatMode: () -> RepeatMode,
    private val isTalkbackEnabled: () -> Boolean,
    previousNextVideoLayoutBinding: FwPlayerCommonNextPreviousVideoBinding,
    onPreviousNextVideoClickListener: OnPreviousNextVideoClickListener
) : TalkbackSupport {

    interface OnPreviousNextVideoClickListener {
        fun onPreviousVideoClicked()
        fun onNextVideoClicked()
    }

    private val imgPrevVideo: View = previousNextVideoLayoutBinding.imgPrevVideo
    private val imgNextVideo: View = previousNextVideoLayoutBinding.imgNextVideo

    private val imgArrowPrevVideo: View = previousNextVideoLayoutBinding.imgArrowPrevVideo
    private val imgArrowNextVideo: View = previousNextVideoLayoutBinding.imgArrowNextVideo

    // Resolved lazily from the component's scope on first access
    private val storyBlockObservable: StoryBlockObservable by ParametersHolder().let { holder ->
        SynchronizedLazyImpl({
            // The first access fails with an error if the scope has no StoryBlockObservable, so
            // checkArrowsAndPlayerBehavior throws in that case.
            scopeComponent.scope.provideOrNull(
                createKey("", StoryBlockObservable::class.java),
                holder
            ) as StoryBlockObservable?
                ?: error("No value found for type ${StoryBlockObservable::class.java}")
        }, null)
    }

    /**
     * Null until checkArrowsAndPlayerBehavior first runs; setTalkbackMode relies on it to replay
     * the last state.
     */
    private var currentStateFeedElementState: FeedElementState? = null

    init {
        imgPrevVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onPreviousVideoClicked()
        }
        imgArrowPrevVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onPreviousVideoClicked()
        }

        imgNextVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onNextVideoClicked()
        }
        imgArrowNextVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onNextVideoClicked()
        }
    }

    private fun checkStoryBlockArrows(
        isFirstVideo: Boolean,
        isLastVideo: Boolean,
        isTalkbackEnabled: Boolean,
        isStoryBlock: Boolean
    ) {
        // With talkback on, both arrows are hidden whatever the position, and the
        // imgPrevVideo/imgNextVideo views set by the other method are shown instead.
        if (isTalkbackEnabled) {
            imgArrowNextVideo.visibility = View.GONE
            imgArrowPrevVideo.visibility = View.GONE
        } else {
            // Example: in a story block, an element that is last but not first gets a GONE next
            // arrow and a VISIBLE previous arrow, and a one-element feed hides both.
            imgArrowNextVideo.visibility =
                if (isStoryBlock && !isLastVideo) View.VISIBLE else View.GONE
            imgArrowPrevVideo.visibility =
                if (isStoryBlock && !isFirstVideo) View.VISIBLE else View.GONE
        }
    }

    private fun checkTalkbackArrowsAndPlayerBehavior(
        isFirstVideo: Boolean,
        isLastVideo: Boolean,
        isTalkbackEnabled: Boolean
    ) {
        imgNextVideo.visibility =
            if (isTalkbackEnabled && !isLastVideo) View.VISIBLE else View.GONE
        imgPrevVideo.visibility =
            if (isTalkbackEnabled && !isFirstVideo) View.VISIBLE else View.GONE

        // Without a player view, only visibility is updated.
        videoPlayerView ?: return

        // Talkback forces RepeatMode.ONE; otherwise the mode is read fresh from the supplier on
        // every call.
        val mode = if (isTalkbackEnabled) RepeatMode.ONE else repeatMode()
        videoPlayerView.setRepeatMode(mode)
    }

    fun checkArrowsAndPlayerBehavior(
        feedElementState: FeedElementState,
    ) {
        currentStateFeedElementState = feedElementState

        val isFirstVideo = feedElementState.firstFeedElementId == feedElementId
        // Reads the state stored just above, so this equals feedElementState.lastFeedElementId.
        val isLastVideo = currentStateFeedElementState?.lastFeedElementId == feedElementId
        val isTalkback = isTalkbackEnabled()
        // The first call here triggers the lazy scope lookup.
        val isStoryBlock = storyBlockObservable.isStoryBlock()

        checkTalkbackArrowsAndPlayerBehavior(isFirstVideo, isLastVideo, isTalkback)
        checkStoryBlockArrows(isFirstVideo, isLastVideo, isTalkback, isStoryBlock)
    }

    /**
     * isTalkbackMode is not used; the mode is re-read through isTalkbackEnabled, so that supplier
     * must already return the new value.
     */
    override fun setTalkbackMode(isTalkbackMode: Boolean) {
        currentStateFeedElementState?.let { checkArrowsAndPlayerBehavior(it) }
    }

}
