/*
 * Supplies the `TimeHelper` implementation from the player pager's internal utilities.
 */
package com.zendevia.utility

object TimeHelperFactory {
    /**
     * The class shares the simple name `TimeHelper` with the interface of this package, hence the
     * fully qualified name.
     */
    fun create(): TimeHelper = com.zendevia.player.pager.livestreamplayer.internal.utils.TimeHelper()
}
