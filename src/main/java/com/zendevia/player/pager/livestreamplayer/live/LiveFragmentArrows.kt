/*
 * Passes the livestream feed state to the previous/next layout manager to update the arrows and
 * player behavior.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.player.common.PlayerSharedViewModel

internal fun LiveFragment.updateArrowsAndPlayerBehavior(livestreamState: PlayerSharedViewModel.FeedElementState) {
    previousNextVideoLayoutManager.checkArrowsAndPlayerBehavior(livestreamState)
}
