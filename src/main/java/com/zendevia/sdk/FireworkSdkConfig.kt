/*
 * Holds the settings the SDK is initialised with, filled only by the nested Builder through a
 * private constructor. Builder methods return the builder itself for chaining. build copies every
 * builder field into a new config and rejects an empty client id with IllegalStateException. The
 * fields are internal, so only code inside the module reads them.
 */
package com.zendevia.sdk

import android.content.Context
import com.zendevia.imageloading.ImageLoader
import com.zendevia.livestream.LivestreamPlayerInitializer

class FireworkSdkConfig private constructor() {
    internal var logAppender: FwLogAppender? = null
    internal lateinit var context: Context
    internal lateinit var livestreamPlayerInitializers: List<LivestreamPlayerInitializer>
    internal var clientId: String = ""
    internal var userId: String = ""
    internal var imageLoaderImpl: ImageLoader? = null
    /**
     * build replaces these field defaults in every case, so the Builder's own defaults are the
     * ones that take effect; for example, checksumRequired ends up false unless it is set.
     */
    internal var checksumRequired: Boolean = true
    internal var muteOnLaunch: Boolean = DEFAULT_MUTE_ON_LAUNCH
    internal var enableCache: Boolean = true
    internal var maxCacheSizeBytes: Long = DEFAULT_MAX_CACHE_SIZE_IN_BYTE

    companion object {
        /**
         * 25 * 1024 * 1024 = 26,214,400 bytes.
         */
        private const val DEFAULT_MAX_CACHE_SIZE_IN_BYTE = 25L * 1024L * 1024L // 25MB

        private const val DEFAULT_MUTE_ON_LAUNCH = false
    }

    class Builder(private val context: Context) {
        private var clientId = ""
        private var userId = ""
        private var imageLoaderImpl: ImageLoader? = null
        /**
         * Each addLivestreamPlayerInitializer call appends, so adding the same initializer twice
         * keeps both entries, and the order of calls is kept.
         */
        private var livestreamPlayerInitializers: MutableList<LivestreamPlayerInitializer> = mutableListOf()
        private var checksumRequired: Boolean = false
        private var muteOnLaunch: Boolean = false
        private var enableCache: Boolean = true
        private var maxCacheSizeBytes: Long = DEFAULT_MAX_CACHE_SIZE_IN_BYTE
        private var logAppender: FwLogAppender? = null

        fun clientId(clientId: String) = apply {
            this.clientId = clientId
        }

        fun userId(userId: String) = apply {
            this.userId = userId
        }

        fun imageLoader(imageLoader: ImageLoader) = apply {
            this.imageLoaderImpl = imageLoader
        }

        fun addLivestreamPlayerInitializer(livestreamPlayerInitializer: LivestreamPlayerInitializer) = apply {
            this.livestreamPlayerInitializers.add(livestreamPlayerInitializer)
        }

        fun checksumRequired(checksumRequired: Boolean) = apply {
            this.checksumRequired = checksumRequired
        }

        fun enableCache(enableCache: Boolean) = apply {
            this.enableCache = enableCache
        }

        fun maxCacheSizeBytes(maxCacheSizeBytes: Long) = apply {
            this.maxCacheSizeBytes = maxCacheSizeBytes
        }

        fun muteOnLaunch(muteOnLaunch: Boolean) = apply {
            this.muteOnLaunch = muteOnLaunch
        }

        fun logAppender(logAppender: FwLogAppender) = apply {
            this.logAppender = logAppender
        }

        fun build(): FireworkSdkConfig {
            return FireworkSdkConfig().apply {
                context = this@Builder.context

                // Only emptiness is checked, so a blank id such as " " passes; userId has no check
                // and may stay empty.
                if (this@Builder.clientId.isNotEmpty()) {
                    clientId = this@Builder.clientId
                } else {
                    throw IllegalStateException("Client Id needs to be set")
                }
                userId = this@Builder.userId
                imageLoaderImpl = this@Builder.imageLoaderImpl
                // The builder's list object is handed over as is, so later additions through the
                // same builder also appear in configs already built.
                livestreamPlayerInitializers = this@Builder.livestreamPlayerInitializers
                checksumRequired = this@Builder.checksumRequired
                enableCache = this@Builder.enableCache
                maxCacheSizeBytes = this@Builder.maxCacheSizeBytes
                muteOnLaunch = this@Builder.muteOnLaunch
                logAppender = this@Builder.logAppender
            }
        }
    }
}
