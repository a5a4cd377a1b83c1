/*
 * Implements DefaultLogWriter with its tag fixed to the companion constant below.
 */
package com.zendevia.player.pager.internal.log

import com.zendevia.logger.DefaultLogWriter

/**
 * Logger for player pager.
 */
internal class PlayerPagerLogger : DefaultLogWriter {
    override val tag = TAG

    companion object {
        /**
         * A compile-time constant, readable without creating a logger instance.
         */
        const val TAG = "PlayerPager"
    }
}
