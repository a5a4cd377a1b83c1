/*
 * Exposes the SDK's public entry points as a singleton. Setup and picture-in-picture calls are
 * passed straight to FireworkIoc. Analytics, shopping and the player launcher are looked up in
 * GlobalDiScope on first use and kept afterwards, and the lookup fails with IllegalStateException
 * when nothing is bound. startPlayer turns a share URL into a player scope and starts
 * PlayerActivity. It reports the outcome as a PlayerLaunchResult rather than throwing, except for
 * malformed URLs.
 */
package com.zendevia.sdk

import android.content.ActivityNotFoundException
import com.zendevia.bus.FwReadOnlyBus
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.error.player.PipEnterError
import com.zendevia.logger.LogTarget
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.sdk.internal.PlayerScopeModule
import com.zendevia.sdk.internal.TrackingDependencies
import com.zendevia.sdk.internal.log.SdkLogger
import com.zendevia.sdk.internal.trackVideoUrl
import com.zendevia.shopping.Shopping
import com.zendevia.viewoptions.ViewOptions
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.launch

object FireworkSdk {
    /**
     * Initiate firework sdk.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        fireworkSdkConfig: FireworkSdkConfig,
        onInitialized: (() -> Unit)? = null,
        onError: ((FireworkInitError) -> Unit)? = null,
    ) {
        FireworkIoc.init(fireworkSdkConfig, onInitialized, onError)
    }

    /**
     * Looked up once, on the first getAnalytics call, with an empty qualifier and no parameters; a
     * missing binding makes the lookup throw through error.
     */
    private val analyticsDelegate: Lazy<FwReadOnlyBus> = SynchronizedLazyImpl({
        GlobalDiScope.provide(createKey("", FwReadOnlyBus::class.java), ParametersHolder()) as FwReadOnlyBus?
            ?: error("No value found for type ${FwReadOnlyBus::class.java}")
    }, null)

    @JvmOverloads
    fun enterPip(onPipSessionStarted: ((Unit) -> Unit)? = null, onError: ((PipEnterError) -> Unit)? = null) {
        FireworkIoc.enterPip(onPipSessionStarted, onError)
    }

    fun closePip() {
        FireworkIoc.closePip()
    }

    @Throws(MalformedURLException::class)
    fun startPlayer(viewOptions: ViewOptions, url: String): PlayerLaunchResult {
        val playerLauncher = getPlayerLauncher()
        val query = URL(url).query
        // Only urls whose query contains a video reference can be opened in the player
        if (query != null && query.contains("fw_video")) {
            // Tracking runs in the launcher's coroutine scope and is not awaited, so it proceeds
            // alongside the launch.
            playerLauncher.coroutineScope.launch { playerLauncher.trackVideoUrl(url) }
            // The launcher is one shared instance, so each call overwrites its id, options, scope
            // and logger; the id and options must be set before the scope is built because
            // PlayerScopeModule reads them.
            playerLauncher.embedInstanceId = playerLauncher.uuidProvider.getUUID()
            // This changes the caller's ViewOptions object so that its feed points at the share
            // URL.
            viewOptions.baseOption.feedResource = FeedResource.ShareUrl(url)
            playerLauncher.viewOptions = viewOptions
            playerLauncher.scope = scope(PlayerScopeModule(playerLauncher.viewOptions, playerLauncher.embedInstanceId))
            playerLauncher.bindDi()
            playerLauncher.logger = playerLauncher.scope.provideOrNull(
                createKey("", SdkLogger::class.java),
                ParametersHolder()
            ) as SdkLogger? ?: error("No value found for type ${SdkLogger::class.java}")
            // Only ActivityNotFoundException is turned into a Failure; by that point tracking has
            // been started and the scope built.
            try {
                val intent = PlayerActivity.getIntent(
                    playerLauncher.context,
                    playerLauncher.scope.scopeId,
                    playerLauncher.embedInstanceId,
                    PlayerActivity.EntryPoint.DEEP_LINK,
                    0
                )
                playerLauncher.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                playerLauncher.logger.e("PlayerActivity not found", LogTarget.EXTERNAL, e)
                return PlayerLaunchResult.Failure("Can not find the PlayerActivity")
            }
            return PlayerLaunchResult.Success
        }
        return PlayerLaunchResult.Failure("Url not supported: $url")
    }

    fun isInPip(): Boolean {
        return FireworkIoc.isInPip()
    }

    fun getAnalytics(): FwReadOnlyBus = analyticsDelegate.value

    private val shoppingDelegate: Lazy<Shopping> = SynchronizedLazyImpl({
        GlobalDiScope.provide(createKey("", Shopping::class.java), ParametersHolder()) as Shopping?
            ?: error("No value found for type ${Shopping::class.java}")
    }, null)

    @JvmStatic
    fun getShopping(): Shopping = shoppingDelegate.value

    private val playerLauncherDelegate: Lazy<TrackingDependencies> = SynchronizedLazyImpl({
        GlobalDiScope.provide(createKey("", TrackingDependencies::class.java), ParametersHolder()) as TrackingDependencies?
            ?: error("No value found for type ${TrackingDependencies::class.java}")
    }, null)

    private fun getPlayerLauncher() = playerLauncherDelegate.value
}
