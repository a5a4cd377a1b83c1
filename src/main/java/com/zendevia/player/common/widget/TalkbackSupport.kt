package com.zendevia.player.common.widget

/**
 * A control that changes its look while TalkBack is on.
 */
interface TalkbackSupport {
    fun setTalkbackMode(enabled: Boolean)
}
