/*
 * Registers player bindings in a DI module: one shared start-event state container, a light
 * player, and two full players told apart by string keys. The full players read autoplay and cache
 * settings from keyed container bindings named by the qualifier constants here. They take the
 * view, and for the ad-supported player the ad listener, from parameters passed when each instance
 * is requested. Both share one PlayerConfigProvider.
 */
package com.zendevia.common

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.player.PlayerConfigProvider
import com.zendevia.player.PlayerFactory
import com.zendevia.player.player.LightPlayer
import com.zendevia.player.player.Player
import com.zendevia.player.player.state.StartEventStateContainer

const val REGULAR_EXO_PLAYER_QUALIFIER = "REGULAR_EXO_PLAYER_QUALIFIER"

const val ADS_SUPPORTED_EXO_PLAYER_QUALIFIER = "ADS_SUPPORTED_EXO_PLAYER_QUALIFIER"

const val AUTO_PLAY_ON_COMPLETE_QUALIFIER = "AUTO_PLAY_ON_COMPLETE_QUALIFIER"

const val ENABLE_CACHE_QUALIFIER = "ENABLE_CACHE_QUALIFIER"

const val MAX_CACHE_SIZE_IN_BYTE_QUALIFIER = "MAX_CACHE_SIZE_IN_BYTE_QUALIFIER"

fun getPlayerCoreScopedModule(): DiModule = module {
    // Registered as a single instance, so every player built below receives the same container
    // from provide().
    singleProvide<StartEventStateContainer> { PlayerFactory.createStartEventStateContainer() }
    // Cache is always on here, whatever value the ENABLE_CACHE_QUALIFIER binding holds.
    factoryProvide<LightPlayer> {
        PlayerFactory.createLightPlayer(
            context = provide(),
            enableCache = true
        )
    }
    // Created once when the module is built and captured by both factory lambdas, so every full
    // player shares this one instance.
    val playerConfigProvider = PlayerConfigProvider()
    // Requests must pass parameters that can supply the view through it.get().
    factoryProvide<Player>(key = REGULAR_EXO_PLAYER_QUALIFIER) {
        PlayerFactory.create(
            context = provide(),
            fwPlayerView = it.get(),
            autoPlayOnComplete = provide(
                key = AUTO_PLAY_ON_COMPLETE_QUALIFIER,
            ),
            enableCache = provide(key = ENABLE_CACHE_QUALIFIER),
            maxCacheSizeInByte = provide(key = MAX_CACHE_SIZE_IN_BYTE_QUALIFIER),
            startEventStateContainer = provide(),
            isBoundToLifecycle = false,
            playerConfigProvider = playerConfigProvider
        )
    }

    // Needs both the view and an ad listener in the request parameters, each read by type through
    // it.get().
    factoryProvide<Player>(key = ADS_SUPPORTED_EXO_PLAYER_QUALIFIER) {
        PlayerFactory.createImaAdSupported(
            context = provide(),
            fwPlayerView = it.get(),
            autoPlayOnComplete = provide(
                key = AUTO_PLAY_ON_COMPLETE_QUALIFIER,
            ),
            enableCache = provide(key = ENABLE_CACHE_QUALIFIER),
            maxCacheSizeInByte = provide(key = MAX_CACHE_SIZE_IN_BYTE_QUALIFIER),
            startEventStateContainer = provide(),
            imaAdListener = it.get(),
            playerConfigProvider = playerConfigProvider,
            isBoundToLifecycle = false,
        )
    }
}
