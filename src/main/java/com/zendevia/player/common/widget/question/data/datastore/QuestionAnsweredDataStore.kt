/*
 * Tracks answered question ids in an in-memory set that is loaded once from key-value storage at
 * construction. Each newly recorded answer rewrites the whole set back to storage.
 */
package com.zendevia.player.common.widget.question.data.datastore

import com.zendevia.storage.KeyValueStorage

internal class QuestionAnsweredDataStore(
    private val storage: KeyValueStorage,
)  {

    companion object {
        private const val QUESTION_ANSWERED_IDS_KEY = "question_answered_ids"
    }

    private val questionAnsweredIds = mutableSetOf<String>()

    init {
        loadQuestions()?.let(questionAnsweredIds::addAll)
    }

    // Answered ids are persisted as a single comma-separated string.
    private fun loadQuestions() : List<String>? {
        // A missing or blank value gives null, so the set starts empty; a stored "a,b" loads as a
        // and b.
        return storage.getString(QUESTION_ANSWERED_IDS_KEY)?.takeIf { it.isNotBlank() }?.split(",")
    }

    private fun storeQuestions(ids: Set<String>) {
        storage.setValue(QUESTION_ANSWERED_IDS_KEY, ids.joinToString(","))
    }

    fun isQuestionAnswered(id: String): Boolean = questionAnsweredIds.contains(id)

    /**
     * Adding an id already in the set leaves it unchanged, but storage is still rewritten.
     */
    fun storeQuestionAnswered(id: String) {
        questionAnsweredIds.add(id)
        storeQuestions(questionAnsweredIds)
    }
}
