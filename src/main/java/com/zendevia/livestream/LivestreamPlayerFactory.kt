/*
 * Chooses and builds a LivestreamPlayer for a feed livestream by looking up qualified
 * LivestreamPlayer bindings in the global DI scope. getLivestreamPlayer branches on the provider
 * name, checks with find which player modules are registered, and validates the provider-specific
 * fields. It then calls provide with the qualifier key and a parameter set. Agora streams prefer
 * the multi-host module but fall back to the single-host one. Missing modules, unknown providers
 * and missing fields come back as Error results, while a registered binding that provides null
 * throws.
 */
package com.zendevia.livestream

import com.zendevia.common.feed.Livestream
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.parametersOf
import com.zendevia.livestream.internal.log.LivestreamLogger
import com.zendevia.livestream.settings.domain.usecase.LoadMultihostLivestreamSettingsUseCase

/**
 * The use case runs only on the multi-host path, once per call.
 */
class LivestreamPlayerFactory(
    private val loadMultihostLivestreamSettingsUseCase: LoadMultihostLivestreamSettingsUseCase
) {
    /**
     * Shared strings that name the player bindings and the parameters passed to them.
     */
    companion object {
        const val SINGLE_HOST_LIVESTREAM_PLAYER_QUALIFIER = "SINGLE_HOST_LIVESTREAM_PLAYER_QUALIFIER"
        const val SINGLE_HOST_LIVESTREAM_PLAYBACK_URL_QUALIFIER =
            "SINGLE_HOST_LIVESTREAM_PLAYBACK_URL_QUALIFIER"
        const val MULTI_HOST_LIVESTREAM_PLAYER_QUALIFIER = "MULTI_HOST_LIVESTREAM_PLAYER_QUALIFIER"
        const val MULTI_HOST_LIVESTREAM_ENVIRONMENT_SETTINGS_QUALIFIER =
            "MULTI_HOST_LIVESTREAM_ENVIRONMENT_SETTINGS_QUALIFIER"
        const val MULTI_HOST_LIVESTREAM_CHANNEL_NAME_QUALIFIER =
            "MULTI_HOST_LIVESTREAM_CHANNEL_NAME_QUALIFIER"
        const val MULTI_HOST_LIVESTREAM_TOKEN_QUALIFIER = "MULTI_HOST_LIVESTREAM_TOKEN_QUALIFIER"
        const val MULTI_HOST_LIVESTREAM_UID = "MULTI_HOST_LIVESTREAM_UID"
    }

    private val logger = LivestreamLogger()

    /**
     * Example: an AGORA livestream with only the single-host module registered goes to
     * getIvsLivestream, so it still needs a non-null playbackUrl or yields InvalidPlaybackUrl. The
     * call suspends only on the multi-host path, which loads settings.
     */
    suspend fun getLivestreamPlayer(livestream: Livestream): LivestreamPlayerFactoryResult {
        return when (livestream.providerInfo.name) {
            LivestreamProvider.AGORA -> if (hasMultiHostLivestreamPlayer()) {
                getAgoraLivestream(livestream)
            } else if (hasSingleHostLivestreamPlayer()) {
                getIvsLivestream(livestream)
            } else {
                LivestreamPlayerFactoryResult.Error.MissingModule
            }

            LivestreamProvider.IVS -> if (hasSingleHostLivestreamPlayer()) {
                getIvsLivestream(livestream)
            } else {
                LivestreamPlayerFactoryResult.Error.MissingModule
            }

            else -> {
                logger.e("Unknown Livestream payload!")
                LivestreamPlayerFactoryResult.Error.UnknownPayload
            }
        }
    }

    fun isSingleHostSupported(): Boolean {
        return hasSingleHostLivestreamPlayer()
    }

    fun isMultiHostSupported(): Boolean {
        // True when either module exists, because an Agora stream falls back to the single-host
        // player when no multi-host player is registered.
        return hasMultiHostLivestreamPlayer() || hasSingleHostLivestreamPlayer()
    }

    private fun getIvsLivestream(livestream: Livestream): LivestreamPlayerFactoryResult {
        val playbackUrl = livestream.playbackUrl

        if (playbackUrl == null) {
            logger.w("Invalid IVS Livestream payload!")
            return LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl
        }

        // feedElementId is passed under a literal name, not a companion constant.
        val parameters = parametersOf(
            DiParameter(livestream.elementId, "feedElementId"),
            DiParameter(playbackUrl, SINGLE_HOST_LIVESTREAM_PLAYBACK_URL_QUALIFIER)
        )
        val key = createKey(SINGLE_HOST_LIVESTREAM_PLAYER_QUALIFIER, LivestreamPlayer::class.java)
        // provide may still return null after find reported a binding. In that case error throws
        // an IllegalStateException instead of returning an Error result.
        val playerModule = GlobalDiScope.provide(key, parameters) as LivestreamPlayer?
            ?: error("No value found for type ${LivestreamPlayer::class.java}")

        return LivestreamPlayerFactoryResult.Success(playerModule)
    }

    private suspend fun getAgoraLivestream(livestream: Livestream): LivestreamPlayerFactoryResult {
        val payload = livestream.providerInfo.payload

        if (payload == null) {
            logger.w("Invalid Agora Livestream payload!")
            return LivestreamPlayerFactoryResult.Error.InvalidPayload
        }

        // Suspends here, and any exception from the use case propagates out of
        // getLivestreamPlayer, because nothing here catches it.
        val environmentSettings: MultihostLivestreamSettings = loadMultihostLivestreamSettingsUseCase()

        val parameters = parametersOf(
            DiParameter(
                environmentSettings,
                MULTI_HOST_LIVESTREAM_ENVIRONMENT_SETTINGS_QUALIFIER
            ),
            DiParameter(livestream.elementId, "feedElementId"),
            DiParameter(livestream.elementId, MULTI_HOST_LIVESTREAM_CHANNEL_NAME_QUALIFIER),
            DiParameter(payload.token, MULTI_HOST_LIVESTREAM_TOKEN_QUALIFIER),
            DiParameter(payload.uid, MULTI_HOST_LIVESTREAM_UID)
        )
        val key = createKey(MULTI_HOST_LIVESTREAM_PLAYER_QUALIFIER, LivestreamPlayer::class.java)
        val playerModule = GlobalDiScope.provide(key, parameters) as LivestreamPlayer?
            ?: error("No value found for type ${LivestreamPlayer::class.java}")

        return LivestreamPlayerFactoryResult.Success(playerModule)
    }

    /**
     * Returns whether a binding is registered under the single-host key, without passing any
     * parameters.
     */
    private fun hasSingleHostLivestreamPlayer(): Boolean {
        val key = createKey(SINGLE_HOST_LIVESTREAM_PLAYER_QUALIFIER, LivestreamPlayer::class.java)
        return GlobalDiScope.find(key)
    }

    /**
     * Public, unlike its single-host counterpart, so callers can tell whether Agora streams will
     * get the multi-host player.
     */
    fun hasMultiHostLivestreamPlayer(): Boolean {
        val key = createKey(MULTI_HOST_LIVESTREAM_PLAYER_QUALIFIER, LivestreamPlayer::class.java)
        return GlobalDiScope.find(key)
    }
}
