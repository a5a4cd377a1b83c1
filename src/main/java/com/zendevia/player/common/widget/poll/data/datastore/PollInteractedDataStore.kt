package com.zendevia.player.common.widget.poll.data.datastore

import com.zendevia.json.FwJson
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.poll.data.model.PollInteracted
import com.zendevia.player.common.widget.poll.data.model.PollsInteracted
import com.zendevia.storage.KeyValueStorage
import org.json.JSONException

/**
 * A class responsible for storing all Polls interacted by the user.
 */
internal class PollInteractedDataStore(
    private val storage: KeyValueStorage,
    private val fwJson: FwJson,
    private val logger: PlayerLogger
) {

    private val pollsInteracted: MutableSet<PollInteracted> = mutableSetOf()

    /**
     * Reads storage once when constructed; later lookups use only the in-memory set.
     */
    init {
        pollsInteracted.addAll(
            loadPolls()?.polls ?: listOf()
        )
    }

    /**
     * Loads the stored set of [PollsInteracted]
     */
    private fun loadPolls(): PollsInteracted? {
        val interactedPollsJson = storage.getString(POLLS_INTERACTED_KEY)
        // Both a missing and a blank value count as nothing stored.
        return if (interactedPollsJson.isNullOrBlank()) {
            logger.d("No stored polls interacted")
            null
        } else {
            try {
                fwJson.fromJson(interactedPollsJson, PollsInteracted::class.java)
            } catch (e: JSONException) {
                logger.e("Error parsing stored polls interacted", throwable = e)
                // Drops the unreadable value so the next load reports nothing stored instead of
                // failing again.
                storage.clearValue(POLLS_INTERACTED_KEY)
                null
            }
        }
    }

    /**
     * Stores the set of [PollInteracted] as [PollsInteracted]
     */
    private fun storePolls(polls: Set<PollInteracted>) {
        val interactedPollsJson =
            fwJson.toJson(
                PollsInteracted(polls.toList())
            )

        storage.setValue(POLLS_INTERACTED_KEY, interactedPollsJson)
    }

    /**
     * Gets the selected option of a [PollInteracted] with the given [id]. If an element with that [id] is not
     * found in the set, this method returns `null`.
     */
    fun getPollSelectedOption(id: String) = pollsInteracted.firstOrNull { it.id == id }?.selectedOption

    fun storePollSelectedOption(id: String, selectedOption: String) {
        // Equality is by id only, so if this id is already in the set, add leaves the earlier
        // entry and its option in place; the persisted set then keeps the first stored answer.
        pollsInteracted.add(
            PollInteracted(
                id = id,
                selectedOption = selectedOption
            )
        )
        // The whole set is written back on every call, so storage always mirrors the in-memory
        // set.
        storePolls(pollsInteracted)
    }

    companion object {
        private const val POLLS_INTERACTED_KEY = "polls_interacted"
    }
}
