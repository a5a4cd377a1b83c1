/*
 * Builds ExoPlayer instances wrapped in DefaultExoPlayer, in two variants: one whose media source
 * factory routes ads through an IMA ads loader, and one without ad support. Both variants share
 * exoPlayerBuilder for track selection, load control, renderers and audio attributes. The ad
 * variant then swaps in an ad-aware media source factory. After wrapping, each public method
 * attaches the display, hands the raw ExoPlayer to the view's exo player view, and sets the repeat
 * mode from the flag; debug configs also get an EventLogger.
 */
package com.zendevia.player.player.internal.factory

import android.content.Context
import com.zendevia.android.exoplayer2.C
import com.zendevia.android.exoplayer2.DefaultLoadControl
import com.zendevia.android.exoplayer2.DefaultRenderersFactory
import com.zendevia.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
import com.zendevia.android.exoplayer2.ExoPlayer
import com.zendevia.android.exoplayer2.audio.AudioAttributes
import com.zendevia.android.exoplayer2.source.DefaultMediaSourceFactory
import com.zendevia.android.exoplayer2.trackselection.DefaultTrackSelector
import com.zendevia.android.exoplayer2.upstream.DataSource
import com.zendevia.android.exoplayer2.util.EventLogger
import com.zendevia.player.PlayerConfigProvider
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.internal.exo.DefaultExoPlayer
import com.zendevia.player.player.internal.ima.ImaAdsLoaderWrapper
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer

object FireworkPlayerFactory {

    /**
     * Wraps the given data source factory in a media source factory that takes its ads loader from
     * the wrapper and renders ad UI in the view's exo player view, then builds the player with it.
     */
    private fun adSupportedExoPlayer(
        context: Context,
        wrapper: ImaAdsLoaderWrapper,
        view: FwPlayerView,
        factory: DataSource.Factory,
        handleAudioFocus: Boolean
    ) = DefaultMediaSourceFactory(factory)
        .setAdsLoaderProvider { wrapper.adsLoader }
        .setAdViewProvider(view.exoPlayerView)
        .let {
            // The plain media source factory set inside exoPlayerBuilder is replaced here by the
            // ad-aware one, because the later builder setter wins.
            exoPlayerBuilder(context, factory, handleAudioFocus)
                .setMediaSourceFactory(it)
                .build()
        }

    /**
     * Returns an unbuilt builder so each caller can still adjust it, as adSupportedExoPlayer does,
     * before calling build.
     */
    private fun exoPlayerBuilder(
        context: Context,
        factory: DataSource.Factory,
        handleAudioFocus: Boolean = true
    ): ExoPlayer.Builder {
        val loadControl = DefaultLoadControl()
        val trackSelector = DefaultTrackSelector(context)
        // Audio is tagged as media usage with movie content; handleAudioFocus goes to
        // setAudioAttributes, so ExoPlayer manages audio focus itself only when it is true.
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build()

        // Decoder fallback lets playback try another decoder if the first fails to initialise;
        // extension renderers are enabled alongside the built-in ones.
        val renderersFactory = DefaultRenderersFactory(context.applicationContext)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(EXTENSION_RENDERER_MODE_ON)

        return ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setRenderersFactory(renderersFactory)
            .setMediaSourceFactory(DefaultMediaSourceFactory(factory))
            .setAudioAttributes(audioAttributes, handleAudioFocus)
    }

    /**
     * Maps the flag to a repeat mode: true gives NONE, false gives ONE.
     */
    private fun getRepeatMode(isRepeatDisabled: Boolean) = if (isRepeatDisabled) {
        RepeatMode.NONE
    } else {
        RepeatMode.ONE
    }

    fun getExoAdsSupportedPlayer(
        context: Context,
        display: FwPlayerView,
        imaAdListener: ImaAdListener,
        isRepeatDisabled: Boolean,
        datasourceFactory: DataSource.Factory,
        startEventStateContainer: StartEventStateContainer,
        progressUpdateLooper: ProgressUpdateLooper,
        playerConfigProvider: PlayerConfigProvider,
        handleAudioFocus: Boolean
    ): Player {
        // The wrapper is created first because its adsLoader must exist before the media source
        // factory and the player are built.
        val adsLoaderWrapper = ImaAdsLoaderWrapper(
            context = context,
            imaAdListener = imaAdListener
        )

        val exoPlayer = adSupportedExoPlayer(context, adsLoaderWrapper, display, datasourceFactory, handleAudioFocus)

        return DefaultExoPlayer(
            exoPlayer = exoPlayer,
            logger = if (playerConfigProvider.isDebug) EventLogger(null) else null,
            imaAdsLoaderWrapper = adsLoaderWrapper,
            startEventStateContainer = startEventStateContainer,
            progressUpdateLooper = progressUpdateLooper
        ).also { player ->
            player.setDisplay(display) {}
            // Binds the ads loader to this same ExoPlayer so that ads requested by the media
            // source factory play in it.
            adsLoaderWrapper.adsLoader.setPlayer(exoPlayer)
            display.exoPlayerView.player = exoPlayer
            player.setRepeatMode(getRepeatMode(isRepeatDisabled))
        }
    }

    /**
     * Builds a player without ad insertion, since the media source factory has no ads loader
     * provider.
     */
    fun getExoPlayer(
        context: Context,
        display: FwPlayerView,
        isRepeatDisabled: Boolean,
        datasourceFactory: DataSource.Factory,
        handleAudioFocus: Boolean,
        startEventStateContainer: StartEventStateContainer,
        progressUpdateLooper: ProgressUpdateLooper,
        playerConfigProvider: PlayerConfigProvider
    ): Player {
        // A wrapper with no listener is still passed so that DefaultExoPlayer always receives one;
        // any events it gets are dropped.
        val adsLoaderWrapper = ImaAdsLoaderWrapper(context, imaAdListener = null)
        val exoPlayer = exoPlayerBuilder(context, datasourceFactory, handleAudioFocus).build()
        return DefaultExoPlayer(
            exoPlayer = exoPlayer,
            logger = if (playerConfigProvider.isDebug) EventLogger(null) else null,
            imaAdsLoaderWrapper = adsLoaderWrapper,
            startEventStateContainer = startEventStateContainer,
            progressUpdateLooper = progressUpdateLooper
        ).apply {
            // Same wiring as the ad variant, with an empty display callback, minus the ads loader
            // binding.
            setDisplay(display) {}
            display.exoPlayerView.player = exoPlayer
            setRepeatMode(getRepeatMode(isRepeatDisabled))
        }
    }
}
