/*
 * Domain outcome of sending an answer, where a failure carries only a text cause.
 */
package com.zendevia.player.common.widget.question.domain

internal sealed interface SendQuestionAnswerResult {
    object Success : SendQuestionAnswerResult
    object AlreadyAnswered : SendQuestionAnswerResult
    class Failed(val cause: String) : SendQuestionAnswerResult
}
