package com.zendevia.player

import android.content.Context
import com.zendevia.android.exoplayer2.database.DatabaseProvider
import com.zendevia.android.exoplayer2.database.StandaloneDatabaseProvider
import com.zendevia.android.exoplayer2.upstream.DataSource
import com.zendevia.android.exoplayer2.upstream.DefaultDataSource
import com.zendevia.android.exoplayer2.upstream.DefaultHttpDataSource
import com.zendevia.android.exoplayer2.upstream.cache.Cache
import com.zendevia.android.exoplayer2.upstream.cache.CacheDataSource
import com.zendevia.android.exoplayer2.upstream.cache.CacheEvictor
import com.zendevia.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.zendevia.android.exoplayer2.upstream.cache.SimpleCache
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.player.player.LightPlayer
import com.zendevia.player.player.Player
import com.zendevia.player.player.internal.factory.FireworkPlayerFactory
import com.zendevia.player.player.internal.light.LightPlayerImpl
import com.zendevia.player.player.internal.threading.ProgressUpdateLooperImpl
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer
import java.io.File
import java.util.UUID

/**
 * Factory object for building FwPlayer instances
 * */
object PlayerFactory {

    private var databaseProvider: DatabaseProvider? = null
    private var cacheEvictor: CacheEvictor? = null
    private var httpDataSource: DataSource.Factory? = null
    private var cacheEnabledDataSource: DataSource.Factory? = null
    private var simpleCache: Cache? = null
    private val progressUpdateLooper = ProgressUpdateLooperImpl()

    private fun databaseProvider(context: Context): DatabaseProvider {
        // Created once and kept for the life of the process; every later SimpleCache shares this
        // provider, whatever context is passed afterwards.
        return databaseProvider ?: StandaloneDatabaseProvider(context).apply {
            databaseProvider = this
        }
    }

    /**
     * Only the first caller's maxBytes takes effect; later calls with a different cacheSize get
     * the existing evictor unchanged.
     */
    private fun cacheEvictor(maxBytes: Long): CacheEvictor {
        if (cacheEvictor == null) {
            cacheEvictor = LeastRecentlyUsedCacheEvictor(maxBytes)
        }
        return cacheEvictor!!
    }

    /**
     * The same evictor instance is handed to every cache built here.
     */
    private fun cache(context: Context, cacheEvictor: CacheEvictor): Cache {
        // The first call opens a SimpleCache in a new random directory and later calls reuse it,
        // because two SimpleCache instances cannot share one folder.
        simpleCache?.let { return it }
        val cacheDir = File(context.cacheDir, "${UUID.randomUUID()}")
        cacheDir.mkdirs()
        return SimpleCache(
            cacheDir,
            cacheEvictor,
            databaseProvider(context)
        ).also { simpleCache = it }
    }

    private fun httpDataSourceFactory(): DataSource.Factory {
        if (httpDataSource == null) {
            // Cross-protocol redirects are allowed so an http URL that redirects to https, or the
            // reverse, still loads.
            httpDataSource = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        }
        return httpDataSource!!
    }

    private fun cacheEnabledDatasourceFactory(
        context: Context,
        useCache: Boolean,
        cache: Cache
    ): DataSource.Factory {
        // Without caching, a plain DefaultDataSource is returned and the cache argument is
        // ignored, though it was still built by the caller.
        if (!useCache) {
            return DefaultDataSource.Factory(context)
        }

        // Built only on the first cached request, so later calls keep reading through the first
        // cache and ignore the one passed in.
        if (cacheEnabledDataSource == null) {
            cacheEnabledDataSource = CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(httpDataSourceFactory())
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        }
        return cacheEnabledDataSource!!
    }

    /**
     * Creates an FwPlayer instance which is used for retrieving a standalone playback.
     * */
    fun create(
        context: Context,
        fwPlayerView: FwPlayerView,
        autoPlayOnComplete: Boolean,
        enableCache: Boolean,
        maxCacheSizeInByte: Long,
        startEventStateContainer: StartEventStateContainer,
        isBoundToLifecycle: Boolean,
        playerConfigProvider: PlayerConfigProvider
    ): Player {
        // The cache and its directory are created before the enableCache check, so even uncached
        // players create one. Moving on to the next item when one completes means no repeat; a
        // player bound to a lifecycle lets the player handle audio focus itself.
        return FireworkPlayerFactory.getExoPlayer(
            context = context,
            display = fwPlayerView,
            isRepeatDisabled = autoPlayOnComplete,
            datasourceFactory = cacheEnabledDatasourceFactory(
                context,
                enableCache,
                cache(context, cacheEvictor(maxCacheSizeInByte))
            ),
            handleAudioFocus = isBoundToLifecycle,
            startEventStateContainer = startEventStateContainer,
            progressUpdateLooper = progressUpdateLooper,
            playerConfigProvider = playerConfigProvider
        )
    }

    /**
     * Creates an FwPlayer instance which is used for retrieving a player with Ima Ad.
     * */
    fun createImaAdSupported(
        context: Context,
        fwPlayerView: FwPlayerView,
        autoPlayOnComplete: Boolean,
        enableCache: Boolean,
        maxCacheSizeInByte: Long,
        imaAdListener: ImaAdListener,
        startEventStateContainer: StartEventStateContainer,
        playerConfigProvider: PlayerConfigProvider,
        isBoundToLifecycle: Boolean
    ): Player {
        return FireworkPlayerFactory.getExoAdsSupportedPlayer(
            context = context,
            display = fwPlayerView,
            imaAdListener = imaAdListener,
            isRepeatDisabled = autoPlayOnComplete,
            datasourceFactory = cacheEnabledDatasourceFactory(
                context,
                enableCache,
                cache(context, cacheEvictor(maxCacheSizeInByte))
            ),
            startEventStateContainer = startEventStateContainer,
            progressUpdateLooper = progressUpdateLooper,
            playerConfigProvider = playerConfigProvider,
            handleAudioFocus = isBoundToLifecycle
        )
    }

    /**
     * Creates an FwPlayer instance which is used for retrieving a light Exoplayer playback.
     * */
    fun createLightPlayer(context: Context, enableCache: Boolean): LightPlayer {
        // Shares the single progressUpdateLooper with the other player kinds. The light player
        // plays feed autoplay previews, which start muted; it reads through MediaPlayer, which
        // keeps no cache.
        return LightPlayerImpl(context, progressUpdateLooper, muted = true)
    }

    fun createStartEventStateContainer(): StartEventStateContainer {
        return StartEventStateContainer()
    }
}
