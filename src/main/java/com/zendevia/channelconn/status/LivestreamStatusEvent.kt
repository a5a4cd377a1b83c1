/*
 * Livestream lifecycle events that map onto a LivestreamStatus. Activation may carry a multihost
 * provider payload, and complete or update events carry an optional replay URL and skip value.
 */
package com.zendevia.channelconn.status

import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload

sealed interface LivestreamStatusEvent {
   data class Activated(
      val payload: MultihostLivestreamProviderPayload?
   ) : LivestreamStatusEvent

   object Paused : LivestreamStatusEvent
   object Resume : LivestreamStatusEvent
   object Idle : LivestreamStatusEvent

   data class CompleteLivestream(
      val replayUrl: String?,
      val skipsTo: Int?
   ) : LivestreamStatusEvent

   data class UpdateLivestream(
      val replayUrl: String?,
      val skipsTo: Int?
   ) : LivestreamStatusEvent

   /**
    * UpdateLivestream maps to null, so callers must handle a missing status. hasReplay only
    * matters for CompleteLivestream: true gives REPLAY, false gives COMPLETED.
    */
   fun mapToStatus(hasReplay: Boolean): LivestreamStatus? = when (this) {
      is Activated, Resume -> LivestreamStatus.ACTIVE
      is CompleteLivestream -> if (hasReplay) LivestreamStatus.REPLAY else LivestreamStatus.COMPLETED
      Paused -> LivestreamStatus.PAUSED
      Idle -> LivestreamStatus.IDLE
      else -> null
   }
}
