package com.zendevia.player.common.share

import android.app.Activity
import com.zendevia.player.common.R

/**
 * Provides resources to other player modules, not to be used outside of the player library
 */
class ShareResourceProvider(private val activity: Activity) {

    /**
     * Resolved from the activity on every read, so the text follows the activity's current
     * configuration and locale.
     */
    val shareTitle: String get() = activity.getString(R.string.fw_player_common__share_title)

    val shareDescription: String get() = activity.getString(R.string.fw_player_common__share_description)
}
