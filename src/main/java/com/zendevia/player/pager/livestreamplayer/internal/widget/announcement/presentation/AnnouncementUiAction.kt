/*
 * Commands that tell the announcement view to play, pause or reset its animation.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

sealed interface AnnouncementUiAction {

    object PlayAnimation : AnnouncementUiAction

    object PauseAnimation : AnnouncementUiAction

    object ResetAnimation : AnnouncementUiAction
}
