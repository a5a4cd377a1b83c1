/*
 * Supplies the fixed "Ads:Player" tag to the shared default log writer for ad player messages.
 */
package com.zendevia.ads.player.internal.log

import com.zendevia.logger.DefaultLogWriter

internal class AdsPlayerLogger : DefaultLogWriter {

    override val tag: String
        get() = TAG
    private companion object {
        private const val TAG = "Ads:Player"
    }
}
