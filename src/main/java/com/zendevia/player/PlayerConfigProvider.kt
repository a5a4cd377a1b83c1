package com.zendevia.player

import com.zendevia.common.BuildConfig

/**
 * Player settings taken from the SDK build: a debug build logs the players' events.
 */
class PlayerConfigProvider(val isDebug: Boolean = BuildConfig.DEBUG)
