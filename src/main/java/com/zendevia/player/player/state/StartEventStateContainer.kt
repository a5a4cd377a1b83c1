/*
 * Remembers which playables have had a start event reported, keyed by id with a "_ima" suffix for
 * IMA, so IMA and non-IMA starts for one id are tracked separately.
 */
package com.zendevia.player.player.state

/**
 * Class responsible for preventing start to be send twice for same playable
 */
class StartEventStateContainer {
    private val startReportedPlayables: MutableMap<String, Boolean> =
        mutableMapOf()

    private fun makeValidId(isIma: Boolean, id: String): String =  if (isIma) "${id}_ima" else id

    fun canSendStartEvent(playableId: String, isIma: Boolean): Boolean {
        val id = makeValidId(isIma, playableId)
        // The stored values are never read; the presence of the key alone marks a reported start.
        return !startReportedPlayables.contains(id)
    }

    fun onStartEventReported(playableId: String, isIma: Boolean) {
        val id = makeValidId(isIma, playableId)
        if (startReportedPlayables.contains(id)) {
            return
        }

        startReportedPlayables[id] = true
    }
}
