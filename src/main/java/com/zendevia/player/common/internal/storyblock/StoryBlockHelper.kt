/*
 * Keeps story block state in one object that serves as observable, commander and livestream
 * controller. onStoryBlockFullScreenChanged writes the full-screen flag into a StateFlow that
 * collectors read. onLivestreamEntered and onLivestreamExited update a plain mutable set of
 * entered ids, which isEntered queries.
 */
package com.zendevia.player.common.internal.storyblock

import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class StoryBlockHelper(private val isStoryBlock: Boolean) : StoryBlockObservable,
    StoryBlockCommander, StoryBlockEnteredLivestreamController {

    private val _isStoryBlockFullScreenStateFlow = MutableStateFlow(false)
    override fun isStoryBlockFullScreenStateFlow(): StateFlow<Boolean> =
        _isStoryBlockFullScreenStateFlow

    /**
     * Set semantics collapse repeated entries of one id, so a single exit removes it.
     */
    private val enteredLivestreams: MutableSet<String> = mutableSetOf()

    override fun isEntered(id: String) = enteredLivestreams.contains(id)

    override fun isStoryBlock(): Boolean = isStoryBlock

    override fun onStoryBlockFullScreenChanged(isFullScreen: Boolean) {
        _isStoryBlockFullScreenStateFlow.value = isFullScreen
    }

    override fun onLivestreamEntered(id: String) {
        enteredLivestreams.add(id)
    }

    override fun onLivestreamExited(id: String) {
        enteredLivestreams.remove(id)
    }


}
