/*
 * Models highlight changes on questions: a single event names one question entity as highlighted
 * or unhighlighted, and a reset is a separate kind of event.
 */
package com.zendevia.channelconn.question

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamQuestionHighlightEvent {
   sealed interface SingleEvent : LivestreamQuestionHighlightEvent {
      val questionEntity: LivestreamEntity.QuestionEntity

      data class Highlighted(override val questionEntity: LivestreamEntity.QuestionEntity) : SingleEvent
      data class UnHighlighted(override val questionEntity: LivestreamEntity.QuestionEntity) : SingleEvent
   }

   /**
    * The question may be null, so receivers must handle a reset that carries no question.
    */
   data class ResetEvent(val highlightedQuestionEntity: LivestreamEntity.QuestionEntity?) : LivestreamQuestionHighlightEvent
}
