/*
 * Poll lifecycle events: a poll launching or ending, or a reset optionally carrying the launched
 * poll.
 */
package com.zendevia.player.common.widget.poll.domain.model

import com.zendevia.common.Interaction

internal sealed interface PollEvent {

    data class Reset(val launchedPoll: Poll.Launched?): PollEvent

    sealed interface Poll: PollEvent {

        data class Launched(val poll: Interaction.Poll): Poll

        data class Ended(val poll: Interaction.Poll): Poll
    }
}
