/*
 * The outcome of a question interaction: success, or a failure that is either no connection or an
 * unknown error carrying a cause string.
 */
package com.zendevia.channelconn.question

sealed interface LivestreamQuestionInteractResult {
   object Success : LivestreamQuestionInteractResult

   sealed interface Failure : LivestreamQuestionInteractResult {
      object NoConnection : Failure
      data class UnknownError(val cause: String) : Failure
   }
}
