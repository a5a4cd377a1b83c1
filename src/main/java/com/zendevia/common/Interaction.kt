package com.zendevia.common

import java.io.Serializable

/**
 * An interactive element shown over a video: a poll or a question.
 */
sealed class Interaction : Serializable {
    abstract val id: String
    abstract val prompt: String

    data class Poll(
        override val id: String,
        override val prompt: String,
        val options: List<PollOption>,
        val total: Int = 0,
    ) : Interaction() {

        data class PollOption(
            val text: String,
            val count: Int = 0,
            val isSelected: Boolean = false,
        ) : Serializable {
            /**
             * The votes this option got, as the tally shows it.
             */
            val tally: Int
                get() = count
        }
    }

    data class Question(
        override val id: String,
        override val prompt: String,
    ) : Interaction()

    companion object {
        const val serialVersionUID = 1L
    }
}
