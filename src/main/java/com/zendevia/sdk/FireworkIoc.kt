/*
 * Starts the SDK's dependency-injection graph and exposes picture-in-picture helpers that read
 * from it. init reads base URLs from the host app's manifest metadata and registers log appenders.
 * It then builds the basic and core modules, starts DI with every feature module, and registers a
 * remote log appender resolved from the graph. Finally it starts feature toggles in the
 * background, checks the image disk cache and marks the SDK initialized. The PiP helpers look up
 * their components with provideOrNull, so before init they report an error, do nothing or return
 * false.
 */
package com.zendevia.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.zendevia.authentication.Authenticator
import com.zendevia.authentication.AuthenticatorConfigProvider
import com.zendevia.authentication.authenticationServiceModule
import com.zendevia.analyticsevents.hostAppAnalyticsServiceModule
import com.zendevia.channelconn.livestreamChannelConnectorModule
import com.zendevia.common.InteractionJsonDeserializer
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.locale.localeModule
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.common.productinfo.commonServiceModule
import com.zendevia.cta.ctaFeatureModule
import com.zendevia.datatracking.dataTrackingServiceModule
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.functions.module
import com.zendevia.di.functions.startDi
import com.zendevia.di.module.DiModule
import com.zendevia.environmentsettings.environmentSettingsModule
import com.zendevia.error.player.PipEnterError
import com.zendevia.featuretoggle.ToggleHub
import com.zendevia.featuretoggle.ToggleHubFactory
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.firework.FireworkImageLoaderFactory
import com.zendevia.json.FwJson
import com.zendevia.json.FwJsonFactory
import com.zendevia.bus.FwBus
import com.zendevia.bus.FwBusFactory
import com.zendevia.bus.FwReadOnlyBus
import com.zendevia.livestream.livestreamServiceModule
import com.zendevia.logger.Logger
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpClientFactory
import com.zendevia.player.common.GlobalAudioManager
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.pip.pipFeatureModule
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.widget.more.moreFeatureModule
import com.zendevia.player.common.widget.poll.pollFeatureModule
import com.zendevia.player.common.widget.question.questionFeatureModule
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.remotelogger.QosReporterFactory
import com.zendevia.remotelogger.RemoteLoggerFactory
import com.zendevia.remotelogger.qos.QosReporter
import com.zendevia.sdk.internal.AuthenticatorConfig
import com.zendevia.sdk.internal.FwLogAppenderAdapter
import com.zendevia.sdk.internal.HttpClientConfig
import com.zendevia.sdk.internal.ProductInfoUserAgentConfigProvider
import com.zendevia.sdk.internal.TrackingDependencies
import com.zendevia.sdk.internal.timber.TimberLogAppender
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.sessionmanager.SessionManagerFactory
import com.zendevia.shopping.shoppingFeatureModule
import com.zendevia.storage.CacheWindowManager
import com.zendevia.storage.CacheWindowManagerFactory
import com.zendevia.storage.KeyValueStorage
import com.zendevia.storage.KeyValueStorageFactory
import com.zendevia.uikit.util.KeyboardUtils
import com.zendevia.uikit.util.impressions.impressionsModule
import com.zendevia.useragent.UserAgentConfigProvider
import com.zendevia.useragent.userAgentServiceModule
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.EnvironmentInfoProviderFactory
import com.zendevia.utility.TimeHelper
import com.zendevia.utility.TimeHelperFactory
import com.zendevia.utility.UniqueIdProvider
import com.zendevia.utility.UniqueIdProviderFactory
import com.zendevia.utility.getApplicationInfoCompat

/**
 * Process-wide holder. A second init is rejected through SdkStateHolder, and the PiP calls read
 * whatever graph init left in GlobalDiScope.
 */
object FireworkIoc {

    /**
     * Published to the graph under REDIRECT_COUNT_QUALIFIER.
     */
    private const val ADS_CONFIG_REDIRECT_RETRIES_COUNT = 5

    /**
     * 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, passed as the CacheWindowManager duration.
     */
    private const val DISK_CACHE_INVALIDATE_TIME_IN_MILLIS = 10 * 24 * 60 * 60 * 1000L // 10 days

    /**
     * Manifest meta-data key. When the key is absent, init falls back to its built-in default URL.
     */
    private const val BASE_URL_METADATA_KEY = "fw_base_url"

    private const val PIXEL_BASE_URL_METADATA_KEY = "fw_pixel_base_url"

    private const val WEB_SOCKET_METADATA_KEY = "fw_web_socket"

    internal fun init(
        fireworkSdkConfig: FireworkSdkConfig,
        onSuccess: (() -> Unit)? = null,
        onError: ((FireworkInitError) -> Unit)? = null,
    ) {
        // Locking on the object makes the initialized check and the later sdkInitialized call one
        // step, so two threads calling init at once cannot both build the graph.
        synchronized(FireworkIoc) {
            // A repeat call gets AlreadyInitializedError, and onSuccess is not invoked for it.
            if (SdkStateHolder.isSdkInitialized()) {
                onError?.invoke(FireworkInitError.AlreadyInitializedError.INSTANCE)
                return@synchronized
            }

            val context = fireworkSdkConfig.context
            // metaData is null when the app declares no meta-data. An empty Bundle then makes each
            // getString below return its default.
            val metaData = context.getApplicationInfoCompat(PackageManager.GET_META_DATA).metaData ?: Bundle()
            val baseUrl = metaData.getString(BASE_URL_METADATA_KEY, "https://api.video.example")
            val pixelBaseUrl = metaData.getString(PIXEL_BASE_URL_METADATA_KEY, "https://events.video.example/")
            val webSocket = metaData.getString(WEB_SOCKET_METADATA_KEY, "wss://socket.video.example/socket/websocket")

            // The host's appender, if any, is registered before the Timber one.
            fireworkSdkConfig.logAppender?.let { Logger.registerAppender(FwLogAppenderAdapter(it)) }
            Logger.registerAppender(TimberLogAppender())

            val basicModule = createBasicModule(
                config = fireworkSdkConfig,
                baseUrl = baseUrl,
                pixelBaseUrl = pixelBaseUrl,
            )
            val coreModule = createCoreModule(
                baseUrl = baseUrl,
            )

            // Calls the private overload below, which also appends the livestream player modules
            // and the extended module.
            startDi(basicModule, coreModule, fireworkSdkConfig, webSocket)

            // Registered only after startDi, because every argument is resolved from
            // GlobalDiScope. DEVICE_ID_QUALIFIER comes from the extended module built inside
            // startDi.
            Logger.registerAppender(
                RemoteLoggerFactory.createRemoteLogAppender(
                    pixelBaseUrl = GlobalDiScope.provide<String>("PIXEL_BASE_URL_QUALIFIER"),
                    authenticator = GlobalDiScope.provide<Authenticator>(),
                    httpClient = GlobalDiScope.provide<HttpClient>(),
                    clientId = GlobalDiScope.provide<String>("CLIENT_ID_QUALIFIER"),
                    deviceId = GlobalDiScope.provide<String>("DEVICE_ID_QUALIFIER"),
                    environmentInfoProvider = GlobalDiScope.provide<EnvironmentInfoProvider>(),
                    productInfoProvider = GlobalDiScope.provide<ProductInfoProvider>(),
                    sessionManager = GlobalDiScope.provide<SessionManager>(),
                    timeHelper = GlobalDiScope.provide<TimeHelper>(),
                ),
            )

            // initialize the feature toggles asynchronously
            CoroutineScope(Dispatchers.IO).launch {
                // The coroutine is not awaited, so onSuccess can run before the toggles finish
                // initializing. The scope is not kept anywhere, so nothing here can cancel it.
                GlobalDiScope.provide<ToggleHub>().init()
            }

            // When the host supplied imageLoaderImpl, its cache is checked. When it is null, the
            // run block creates a Firework loader for the context and checks that one instead.
            fireworkSdkConfig.imageLoaderImpl?.invalidateDiskCacheIfNeeded() ?: run {
                FireworkImageLoaderFactory.createInstance(context).invalidateDiskCacheIfNeeded()
            }

            // Reached only if every step above returned normally. An exception earlier propagates
            // out of init without setting this flag or invoking either callback.
            SdkStateHolder.sdkInitialized()

            onSuccess?.invoke()
        }
    }

    /**
     * Registers values taken from the host config and the base URLs, plus small helpers that
     * depend on them.
     */
    private fun createBasicModule(
        config: FireworkSdkConfig,
        baseUrl: String,
        pixelBaseUrl: String,
    ) = module {
        singleProvide<Context> { config.context }
        // The host image loader is registered only when supplied, so the qualifier has no binding
        // otherwise.
        if (config.imageLoaderImpl != null) {
            singleProvide<ImageLoader>("HOST_APP_IMAGE_LOADER_QUALIFIER") { config.imageLoaderImpl }
        }
        // The three dependencies are resolved from the graph when ToggleHub is first provided, not
        // when the module is built.
        singleProvide<ToggleHub> {
            ToggleHubFactory.create(provide(), provide(), provide())
        }
        // This global graph is not a story-block scope, so both story-block values are false here.
        singleProvide<Boolean>("IS_STORY_BLOCK_SCOPE_QUALIFIER") { false }
        singleProvide<StoryBlockCompactStateProvider> {
            StoryBlockCompactStateProvider(false)
        }
        singleProvide<String>("CLIENT_ID_QUALIFIER") { config.clientId }
        singleProvide<Int>("REDIRECT_COUNT_QUALIFIER") { ADS_CONFIG_REDIRECT_RETRIES_COUNT }
        singleProvide<String>("NABOO_BASE_URL_QUALIFIER") { baseUrl }
        singleProvide<String>("PIXEL_BASE_URL_QUALIFIER") { pixelBaseUrl }
        singleProvide<Boolean>("AUTO_PLAY_QUALIFIER") { false }
        singleProvide<Boolean>("ENABLE_CACHE_QUALIFIER") { config.enableCache }
        singleProvide<Long>("MAX_CACHE_SIZE_IN_BYTE_QUALIFIER") { config.maxCacheSizeBytes }
        singleProvide<Boolean>("CHECKSUM_REQUIRED_QUALIFIER") { config.checksumRequired }
        // createExtendedModule resolves this provider directly from GlobalDiScope while building
        // its module, so the binding must live in a module loaded earlier.
        singleProvide { InternalUserIdProvider(config.context, provide()) }
        singleProvide { TrackingDependencies(provide(), provide(), provide()) }
        singleProvide<UserAgentConfigProvider> { ProductInfoUserAgentConfigProvider(provide()) }
        singleProvide { SubtitleHelper(config.context, provide()) }
        // factoryProvide gives a new KeyboardUtils on each request, unlike the singleProvide
        // bindings.
        factoryProvide { KeyboardUtils() }
        singleProvide<Boolean>("MUTE_ON_LAUNCH_QUALIFIER") { config.muteOnLaunch }
        singleProvide { GlobalAudioManager(provide()) }
    }

    /**
     * Registers shared infrastructure: JSON, storage, ids, time, session, bus, HTTP and QoS
     * reporting.
     */
    private fun createCoreModule(
        baseUrl: String,
    ): DiModule {
        return module {
            singleProvide<FwJson> { FwJsonFactory.create(InteractionJsonDeserializer) }
            // The lambda needs DEVICE_ID_QUALIFIER from the extended module and an Authenticator
            // bound elsewhere. It can only be provided once those modules are loaded.
            singleProvide<QosReporter> {
                QosReporterFactory.create(
                    pixelBaseUrl = provide("PIXEL_BASE_URL_QUALIFIER"),
                    authenticator = provide(),
                    httpClient = provide(),
                    clientId = provide("CLIENT_ID_QUALIFIER"),
                    deviceId = provide("DEVICE_ID_QUALIFIER"),
                    environmentInfoProvider = provide(),
                    productInfoProvider = provide(),
                    sessionManager = provide(),
                    timeHelper = provide(),
                )
            }
            singleProvide<KeyValueStorage> {
                KeyValueStorageFactory.create(provide())
            }
            // The cache window persists through the KeyValueStorage bound just above and spans the
            // 10-day duration.
            singleProvide<CacheWindowManager> {
                CacheWindowManagerFactory.create(
                    keyValueStorage = provide(),
                    duration = DISK_CACHE_INVALIDATE_TIME_IN_MILLIS,
                )
            }
            singleProvide<EnvironmentInfoProvider> { EnvironmentInfoProviderFactory.create(provide()) }
            singleProvide<UniqueIdProvider> { UniqueIdProviderFactory.create() }
            singleProvide<TimeHelper> { TimeHelperFactory.create() }
            singleProvide<SessionManager> { SessionManagerFactory.create() }
            singleProvide<FwBus> { FwBusFactory.create() }
            // The full bus and the read-only bus come from two separate factory calls.
            singleProvide<FwReadOnlyBus> { FwBusFactory.createReadOnly() }
            // Uses the same baseUrl that the basic module publishes under
            // NABOO_BASE_URL_QUALIFIER.
            singleProvide<HttpClient> {
                HttpClientFactory.create(
                    httpClientConfig = HttpClientConfig(
                        baseUrl = baseUrl,
                    ),
                )
            }
        }
    }

    /**
     * Unlike the other builders, this one resolves InternalUserIdProvider and UniqueIdProvider
     * from GlobalDiScope as soon as it is called. The basic and core modules must already be
     * resolvable at that moment.
     */
    private fun createExtendedModule(
        config: FireworkSdkConfig,
        webSocket: String,
    ) = run {
        val internalUserIdProvider = GlobalDiScope.provide<InternalUserIdProvider>()
        val uniqueIdProvider = GlobalDiScope.provide<UniqueIdProvider>()
        module {
            // Computed once while the module is built. DEVICE_ID_QUALIFIER and the authenticator
            // config therefore carry the same internal user id.
            val generatedUserId = internalUserIdProvider.get()
            singleProvide<String>("DEVICE_ID_QUALIFIER") { generatedUserId }
            singleProvide<AuthenticatorConfigProvider> {
                AuthenticatorConfig(
                    publicKey = config.clientId,
                    internalUserId = generatedUserId,
                    userId = config.userId,
                    uniqueId = uniqueIdProvider.getUUID(),
                )
            }
            singleProvide<String>("WEB_SOCKET_BASE_URL_QUALIFIER") { webSocket }
        }
    }

    /**
     * Loads the fixed module list first, then one module per configured livestream player
     * initializer, then the extended module.
     */
    private fun startDi(
        basicModule: DiModule,
        coreModule: DiModule,
        config: FireworkSdkConfig,
        webSocket: String,
    ) {
        startDi {
            modules(
                basicModule,
                coreModule,
                localeModule,
                authenticationServiceModule,
                livestreamChannelConnectorModule,
                commonServiceModule,
                dataTrackingServiceModule,
                environmentSettingsModule,
                hostAppAnalyticsServiceModule,
                livestreamServiceModule,
                userAgentServiceModule,
                pipFeatureModule,
                moreFeatureModule,
                ctaFeatureModule,
                impressionsModule,
                shoppingFeatureModule,
                questionFeatureModule,
                pollFeatureModule,
            )

            // modules of the configured livestream players
            modules(
                config.livestreamPlayerInitializers.map { it.getLivestreamPlayerModule() },
            )
            // This argument is evaluated after the modules calls above. It calls
            // GlobalDiScope.provide right away, so it relies on those modules already being
            // resolvable at this point.
            module(createExtendedModule(config, webSocket))
        }
    }

    /**
     * Enters PiP through the graph's PipCommander and forwards its outcome to the optional
     * callbacks.
     */
    internal fun enterPip(
        onEnter: ((Unit) -> Unit)?,
        onError: ((PipEnterError) -> Unit)?,
    ) {
        // Null here means init has not built the graph, which is reported as SdkIsNotInitialized.
        val pipCommander = GlobalDiScope.provideOrNull<PipCommander>()
        if (pipCommander == null) {
            onError?.invoke(PipEnterError.SdkIsNotInitialized.INSTANCE)
        } else {
            // onEnter fires only when the commander reports isInPip as true. A false report
            // invokes neither callback, and errors pass through to onError unchanged.
            pipCommander.enterPip(true, { isInPip -> if (isInPip) onEnter?.invoke(Unit) }, { onError?.invoke(it) })
        }
    }

    internal fun closePip() {
        // Silently does nothing when no PipCommander is bound.
        GlobalDiScope.provideOrNull<PipCommander>()?.closePip()
    }

    internal fun isInPip(): Boolean {
        // Without a PipObservable, for example before init, the result is false.
        return GlobalDiScope.provideOrNull<PipObservable>()?.isInPipMode(null) ?: false
    }
}
