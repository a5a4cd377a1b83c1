/*
 * Syncs the layout manager's talkback mode only when the requested flag agrees with the system
 * talkback setting.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.isTalkbackEnabled

internal fun LiveFragment.applyTalkbackMode(talkbackEnabled: Boolean) {
    // A mismatch, such as the flag being true while system talkback is off, changes nothing.
    if (talkbackEnabled && requireContext().isTalkbackEnabled()) {
        previousNextVideoLayoutManager.setTalkbackMode(true)
    } else if (!talkbackEnabled && !requireContext().isTalkbackEnabled()) {
        previousNextVideoLayoutManager.setTalkbackMode(false)
    }
}
