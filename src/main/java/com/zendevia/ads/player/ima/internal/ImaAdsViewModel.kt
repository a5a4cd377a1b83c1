package com.zendevia.ads.player.ima.internal

import androidx.lifecycle.ViewModel
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.player.common.Playable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the IMA ad page asks its player to do.
 */
internal sealed interface ImaAdsAction

internal object InitializePlayerAction : ImaAdsAction

internal data class PrepareVideoAction(val playable: Playable, val visible: Boolean) : ImaAdsAction

internal object PlayAction : ImaAdsAction

internal object PauseAction : ImaAdsAction

internal object ResumeAction : ImaAdsAction

internal data class SeekToStartAction(val position: Long = 0L) : ImaAdsAction

internal object ReleasePlayerAction : ImaAdsAction

internal data class PlayerVisibilityAction(val visible: Boolean) : ImaAdsAction

/**
 * State of the page that plays an ad before a video: whether it is the visible page, whether
 * shopping or the more-options sheet covers it, and the actions for its player, in the order
 * dispatched.
 */
internal class ImaAdsViewModel(
    val feedElement: BeforeVideoAd,
    val visibility: MoreOptionsViewHelper,
    val fullscreenState: StoryBlockObservable,
    val storyBlockState: StoryBlockCompactStateProvider
) : ViewModel() {

    val visibleState = AtomicBoolean(false)

    var isShoppingOpen = false

    private val _actionFlow = MutableSharedFlow<ImaAdsAction>(extraBufferCapacity = ACTION_BUFFER)
    val actionFlow: SharedFlow<ImaAdsAction> = _actionFlow

    fun dispatch(action: ImaAdsAction) {
        _actionFlow.tryEmit(action)
    }

    private companion object {
        const val ACTION_BUFFER = 16
    }
}
