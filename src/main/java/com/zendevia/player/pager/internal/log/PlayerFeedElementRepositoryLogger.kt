package com.zendevia.player.pager.internal.log

import com.zendevia.logger.DefaultLogWriter

/**
 * Logger for player feed element repository.
 */
internal class PlayerFeedElementRepositoryLogger : DefaultLogWriter {
    /**
     * The tag comes from the companion constant, so the same string can be read without an
     * instance.
     */
    override val tag = TAG

    companion object {
        const val TAG = "PlayerFeedElementRepository"
    }
}
