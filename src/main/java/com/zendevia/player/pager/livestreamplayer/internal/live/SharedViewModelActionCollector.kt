/*
 * Reacts to actions from the shared player view model. A restart action restarts the livestream
 * player with the requested mute setting. Story block attach and detach actions unmute or mute
 * audio, but only in compact story block view and outside picture-in-picture.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.common.PlayerSharedViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class SharedViewModelActionCollector(
    private val viewModel: LiveViewModel
) : FlowCollector<PlayerSharedViewModel.Action> {
    override suspend fun emit(value: PlayerSharedViewModel.Action) {
        if (value is PlayerSharedViewModel.Action.RestartLivestream) {
            viewModel.startLivestreamPlayer(value.restartMuted)
        } else if (value is PlayerSharedViewModel.Action.NotifyStoryBlockAttached) {
            // Story block is attached again: restore sound unless it was muted before detaching
            if (viewModel.isStoryBlockCompactView() &&
                !viewModel.wasMutedBeforeDetached &&
                !viewModel.pipObservable.isInPipMode(viewModel.embedInstanceId)
            ) {
                viewModel.audioStateObservable.unMute()
            }
        } else if (value is PlayerSharedViewModel.Action.NotifyStoryBlockDetached) {
            // The mute state is recorded on every detach, before any muting, so the next attach
            // restores sound only if it was on before.
            viewModel.wasMutedBeforeDetached = viewModel.audioStateObservable.isMuted()
            // Story block is detached then mute feed
            if (viewModel.isStoryBlockCompactView() && !viewModel.pipObservable.isInPipMode(viewModel.embedInstanceId)) {
                viewModel.audioStateObservable.mute()
            }
        }
    }
}
