package com.zendevia.livestream

import com.zendevia.di.module.DiModule

/**
 * What a host app adds to the SDK configuration to play livestreams: a module that provides a
 * [LivestreamPlayer] under the single-host or multi-host qualifier of [LivestreamPlayerFactory].
 */
interface LivestreamPlayerInitializer {
    fun getLivestreamPlayerModule(): DiModule
}
