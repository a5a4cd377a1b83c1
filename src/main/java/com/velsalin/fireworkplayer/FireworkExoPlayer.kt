/*
 * A FrameLayout that drives a single ExoPlayer through the PlayerView it inflates as its first
 * child, either as plain progressive playback over a cache-backed OkHttp source or as an IMA ad
 * tag. Control runs from setUrl, which builds the bandwidth meter and cache factory, to
 * setPlaying, which builds the player through loadMedia only once a URL is set. releasePlayer
 * tears everything down and nulls the factories, so the next setPlaying rebuilds them from srcUrl.
 * In frameless mode, sensor events are remapped for the display rotation and fed to
 * FramelessModule, and its angle and offset become view rotation, scale and translation through
 * ScaleCalculator. Player, ad and audio-focus callbacks act on the same shared fields: bPlay,
 * imaAd and the listeners.
 */
package com.velsalin.fireworkplayer

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.media.AudioManager
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import core.PlayerConfig
import core.SensorSource
import frameless.FramelessModule
import frameless.ScaleCalculator
import kotlin.math.absoluteValue
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The view registers itself as player, video, audio-focus and ad-event listener, so every callback
 * below runs against this instance's fields.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class FireworkExoPlayer @JvmOverloads constructor(val viewContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(viewContext), Player.EventListener, VideoListener, AudioManager.OnAudioFocusChangeListener, AdEvent.AdEventListener {

    /**
     * Stays null until loadMedia runs; once it is set, setPlaying only toggles playWhenReady
     * instead of building a player.
     */
    var exoPlayer: SimpleExoPlayer? = null
    private lateinit var playerView: PlayerView
    /**
     * Built in setUrl only when PlayerConfig supplies a cache; while it is null, createMediaSource
     * returns null and the non-ad player is never given media.
     */
    private var cacheDataSourceFactory: DataSource.Factory? = null
    /**
     * Besides metering bandwidth, setPlaying treats a null value as "setUrl has not run since the
     * last release".
     */
    private var transferListener: DefaultBandwidthMeter? = null
    var adsLoader: ImaAdsLoader? = null
    /**
     * Chooses the branch in loadMedia; setImaUrl sets it and releasePlayer clears it, so a rebuild
     * after release always takes the plain path.
     */
    var imaAd: Boolean = false
    var adListener: AdListener? = null
    private var rotationListener: RotationListener? = null
    var srcUrl: String? = null
    /**
     * The requested play state, applied after load and applied again whenever the player reaches
     * STATE_READY.
     */
    var bPlay = false
    var bFrameless = false
    var revealType = ""
    var lockTime = 0L
    /**
     * Last angle passed to applyRotationOf, in degrees; applyVideoScale converts it to radians so
     * a rescale keeps the current tilt.
     */
    var degree = 0.0f
    /**
     * Captured in initFramelessModule and used by rotateValues to map sensor axes onto screen
     * axes.
     */
    var displayRotation: Int = Surface.ROTATION_0
    /**
     * When true, the non-ad player starts muted and audio-focus gain keeps it at zero volume.
     */
    var autoPlay = false
    var autoPlayFrameless = false
    private var subscription: ni.b_2? = null
    var framelessModule: FramelessModule? = null
    private var volume = 1f
    /**
     * Set by CONTENT_PAUSE_REQUESTED and cleared by STARTED, so onAdEvent can tell a content-pause
     * from other ad pauses.
     */
    var contentPauseRequested: Boolean = false
    /**
     * Read at construction; applyVideoScale fills it in if it is zero, and setUrl restores it so a
     * new video starts unscaled.
     */
    var originalScaleX: Float = scaleX
    var originalScaleY: Float = scaleY
    var originalAngel: Float = rotation
    /**
     * Lazy, so each view builds it once and reuses it across player rebuilds; the companion buffer
     * values are read only at first access, and later changes to them do not reach this instance.
     */
    private val loadControl: DefaultLoadControl by lazy {
        DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, 65536))
                .setBufferDurationsMs(getMinBufferMs(),
                        getMaxBufferMs(),
                        getBufferForPlaybackMs(),
                        getBufferForPlaybackAfterRebufferMs())
                .build()
    }
    val cal = ScaleCalculator()
    var defaultScale = 1.0

    interface AdListener {
        fun onAdLoaded()
        fun onAdCompleted()
        fun onAdSkipped()
        fun onPlaybackError()
    }

    interface RotationListener {
        fun onRotationExceeded()
    }

    /**
     * Buffer durations in milliseconds, shared by every instance of the view; defaults are min
     * 3000, max 5000, and 3000 to start or resume after a rebuffer.
     */
    companion object Companion {
        private var maxBufferMs: Int = 5000
        private var minBufferMs: Int = 3000
        private var bufferForPlaybackMs: Int = 3000
        private var bufferForPlaybackAfterRebufferMs: Int = 3000

        fun getBufferForPlaybackAfterRebufferMs(): Int {
            return bufferForPlaybackAfterRebufferMs
        }

        fun getBufferForPlaybackMs(): Int {
            return bufferForPlaybackMs
        }

        fun getMaxBufferMs(): Int {
            return maxBufferMs
        }

        @JvmStatic
        fun getMinBufferMs(): Int {
            return minBufferMs
        }

        /**
         * Only the minimum is settable; keep it at or below maxBufferMs (5000), because
         * DefaultLoadControl.Builder rejects a minimum above the maximum.
         */
        @JvmStatic
        fun setMinBufferMs(value: Int) {
            minBufferMs = value
        }
    }

    /**
     * Falls back to 1080 (and width to 1920) when no video format is known yet, for example before
     * the player reaches READY.
     */
    private val videoHeight: Int
        get() {
            val format = exoPlayer?.videoFormat
            return format?.height ?: 1080
        }

    private val videoWidth: Int
        get() {
            val format = exoPlayer?.videoFormat
            return format?.width ?: 1920
        }

    /**
     * Remaps the first two sensor axes for the current display rotation and leaves the third as
     * is. For example, at ROTATION_90 the input [a, b, c] becomes [-b, a, c]; with no attached
     * display, the values come back unchanged.
     */
    private fun rotateValues(fs: FloatArray): FloatArray {
        var sinY=fs[0]
        var sinX=fs[1]
        val sinZ=fs[2]
        display?.let {
            when (displayRotation) {
                Surface.ROTATION_90 -> {
                    sinY=-fs[1]
                    sinX=fs[0]
                }
                Surface.ROTATION_180 ->{
                    sinX=-fs[1]
                    sinY=-fs[0]
                }
                Surface.ROTATION_270 ->{
                    sinY = fs[1]
                    sinX = -fs[0]
                }
                else ->{
                }
            }
        }?:return floatArrayOf(sinY, sinX, sinZ)
        return floatArrayOf(sinY, sinX, sinZ)
    }

    /**
     * releasePlayer nulls transferListener, so setPlaying(true) goes through setUrl again and
     * builds a fresh player from srcUrl.
     */
    private fun reloadAndPlay() {
        releasePlayer()
        setPlaying(true)
    }

    /**
     * An angle beyond 75 degrees either way fires the rotation listener once and then drops it.
     * The scale is computed in radians, so 30 degrees passes π/6, and it is applied only when it
     * lies strictly between 0 and 100.
     */
    private fun applyRotationOf(angle: Float, translationX: Float) {
        if (angle.absoluteValue > 75) {
            rotationListener?.onRotationExceeded()
            rotationListener = null
        }
        degree = angle
        cal.reset()
        val scale = cal.calculateScale(width, height, videoWidth, videoHeight, angle / 180.0 * Math.PI).toFloat()

        if (0 < scale && scale < 100) {
            scaleX = scale
            scaleY = scale
        }

        rotation = angle
        // Horizontal offset follows the sensor only when manual or automatic panning is enabled;
        // otherwise only rotation and scale change.
        framelessModule?.let {
            if (it.panEnabled || it.autoPanEnabled) {
                this.translationX = translationX
            }
        }
    }

    fun setRotationListener(listener: RotationListener) {
        rotationListener = listener
    }

    fun setImaListener(imaAdListener: AdListener) {
        adListener = imaAdListener
    }

    /**
     * Only records the URL and switches to the ad path; the next setPlaying builds the factories
     * and the player, using this URI both as content and as ad tag.
     */
    fun setImaUrl(imaAdUrl: String?) {
        srcUrl = imaAdUrl
        imaAd = true
    }

    /**
     * Records the current scale as the original if none was captured, then scales the view to fit
     * the video at the last applied angle, using the same 0 to 100 bound as applyRotationOf.
     */
    private fun applyVideoScale(videoWidth: Int, videoHeight: Int) {
        if (originalScaleX == 0f) {
            originalScaleX = scaleX
        }

        if (originalScaleY == 0f) {
            originalScaleY = scaleY
        }

        cal.reset()
        defaultScale = cal.calculateScale(width, height, videoWidth, videoHeight, degree * Math.PI / 180)

        if (0 < defaultScale && defaultScale < 100) {
            scaleX = defaultScale.toFloat()
            scaleY = defaultScale.toFloat()
        }
    }

    /**
     * A null or empty URL changes nothing. A different URL releases the old player first, which
     * also clears imaAd and the listeners. The view's scale and rotation are reset, but no player
     * is built here.
     */
    fun setUrl(newUrl: String?) {
        if (newUrl.isNullOrEmpty()) return

        // Clean up previous player if url has changed
        if (newUrl != srcUrl) {
            if (srcUrl != null) {
                releasePlayer()
            }
        }

        srcUrl = newUrl

        releaseFramelessModule()

        if (originalScaleX != 0f) {
            scaleX = originalScaleX
        }
        if (originalScaleY != 0f) {
            scaleY = originalScaleY
        }

        rotation = 0f

        val appContext = context.applicationContext

        transferListener = DefaultBandwidthMeter.Builder(appContext).build()

        val httpDataSourceFactory = createHttpDataSourceFactory(appContext, transferListener)

        // With FLAG_IGNORE_CACHE_ON_ERROR, a failed cache read falls back to the OkHttp upstream
        // instead of failing playback.
        val cache = PlayerConfig.getCache()
        cacheDataSourceFactory =
                if (cache != null) {
                    CacheDataSource.Factory().run {
                        // set cache settings here
                        setCache(cache)
                        setUpstreamDataSourceFactory(httpDataSourceFactory)
                        setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                    }
                } else null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout must put a PlayerView first; otherwise the cast throws during inflation.
        playerView = getChildAt(0) as PlayerView
        playerView.let {
            it.setKeepContentOnPlayerReset(true)
            it.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
            it.setUseController(false)
        }
    }

    private fun createHttpDataSourceFactory(context: Context, listener: DefaultBandwidthMeter?): HttpDataSource.Factory {
        HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
        // The OkHttp client is limited to HTTP/1.1.
        val spec_ = OkHttpClient.Builder().protocols(listOf(Protocol.HTTP_1_1)).build()
        val factory_ = OkHttpDataSourceFactory(spec_, getUserAgent(context), listener)
        return factory_
    }

    private fun createMediaSource(uri: Uri, type: String?): MediaSource? {
        // Without a cache factory there is no source, so a plain player is built but stays empty.
        val factory = cacheDataSourceFactory?.let { ProgressiveMediaSource.Factory(it) } ?: return null
        return factory.createMediaSource(MediaItem.fromUri(uri))
    }

    /**
     * The plain branch wires in the shared loadControl and repeat mode from PlayerConfig. The ad
     * branch builds a fresh DefaultDataSourceFactory and lets ImaAdsLoader insert ads into the
     * item.
     */
    private fun loadMedia(uri: Uri) {
        if (!imaAd) {
            val appContext = viewContext.applicationContext
            val renderersFactory = DefaultRenderersFactory(appContext)
            val trackSelector = DefaultTrackSelector(appContext, AdaptiveTrackSelection.Factory())
            val player = SimpleExoPlayer.Builder(appContext, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build()
            player.repeatMode = if (PlayerConfig.shouldRepeat()) {
                Player.REPEAT_MODE_ONE
            } else {
                Player.REPEAT_MODE_OFF
            }

            player.addListener(this)

            player.addVideoListener(this)

                // Assign player to playerView
                playerView.setPlayer(player)

                // The real format is not known yet, so this scales for the 1920x1080 fallback;
                // onPlayerStateChanged rescales once the player is READY.
                if (bFrameless or autoPlayFrameless) {
                    applyVideoScale(videoWidth, videoHeight)
                }

                val mediaSource = createMediaSource(uri, null)

                if (mediaSource != null) {
                    // Passing true resets the position, so playback starts from the beginning of
                    // the new source.
                    player.setMediaSource(mediaSource, true)
                    player.prepare()
                }

                player.setPlayWhenReady(bPlay);

                // Muted start; onAudioFocusChange keeps the volume at zero on focus gain while
                // autoPlay is set.
                if (autoPlay)
                {
                    player.setVolume(0f)
                }
            exoPlayer = player
        } else {
            // The provider returns this view's loader for every media item that carries an ad tag.
            adsLoader = ImaAdsLoader.Builder(viewContext).setAdEventListener(this).build()
            //构造DataSource类 每次需要新建
            val dataSourceFactory = DefaultDataSourceFactory(viewContext, getUserAgent(viewContext))
            val factory = DefaultMediaSourceFactory(dataSourceFactory).setAdsLoaderProvider { adsLoader }
            val mediaSource = factory
                .setAdViewProvider(playerView)
            val player = SimpleExoPlayer.Builder(viewContext).setMediaSourceFactory(mediaSource).build()
            exoPlayer = player
            exoPlayer?.addListener(this);

            // Assign player to playerView
            playerView.setPlayer(exoPlayer)

            // The loader is given the player before the item is set and prepared.
            adsLoader!!.setPlayer(exoPlayer)
            val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setAdTagUri(uri)
                .build()

            exoPlayer?.setMediaItem(mediaItem)
            exoPlayer?.prepare()

            // Holds playback here; setPlaying then applies bPlay right after loadMedia returns,
            // and STATE_READY applies it again.
            exoPlayer?.setPlayWhenReady(false);
        }
    }

    private fun getUserAgent(context: Context): String {
        return Util.getUserAgent(context.applicationContext, "AndroidSdkVideoPlayback")
    }

     /* ---------------------
    Public stuff
  ---------------------*/

    fun setPlaying(bFlag : Boolean) {
        // With frameless mode on, playing starts the sensor pipeline and pausing stops it; with
        // frameless mode off, the module is always released.
        bPlay = bFlag

        if (bFrameless) {
            if (bPlay) {
                // Sensor stuff
                initFramelessModule()
            } else {
                releaseFramelessModule()
            }
        } else {
            releaseFramelessModule()
        }

        exoPlayer?.let {
            it.setPlayWhenReady(bPlay);
        }
            ?:

            run {
                // ExoPlayer can only be initialized if there is an url set
                if (transferListener == null) setUrl(srcUrl?: "")

                // With no usable URL, no player is built and the call only records bPlay.
                if (srcUrl != null && srcUrl!!.isNotEmpty())
                {
                    val uri = Uri.parse(srcUrl)
                    loadMedia(uri)
                }

                exoPlayer?.setPlayWhenReady(bPlay);
            }
    }

    private fun releaseFramelessModule() {
        // initFramelessModule replaces the subscription on the next start; the module's listener
        // is cleared before the module is dropped.
        subscription?.m()

        framelessModule?.setListener(null)
        framelessModule = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseFramelessModule()
        releasePlayer()
    }

    /**
     * Listeners are removed before stop and release so that no callbacks reach this view during
     * teardown. playerView is lateinit, so this must not run before onFinishInflate.
     */
    private fun releasePlayer() {
        adListener = null
        adsLoader?.setPlayer(null)
        adsLoader?.release()
        imaAd = false

        // Explicit removal of listeners
        exoPlayer?.removeListener(this)
        exoPlayer?.removeVideoListener(this)

        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
        playerView.setPlayer(null)

        cacheDataSourceFactory = null
        transferListener = null
        adsLoader = null

        rotationListener = null
    }

    /**
     * Runs only when no module exists, so repeated setPlaying(true) calls do not subscribe twice.
     * The initial scale assumes 1920x1080 until the player reports a format.
     */
    private fun initFramelessModule() {
        if (framelessModule == null) {
            framelessModule = FramelessModule(viewContext.applicationContext)

              viewContext.applicationContext?.let {
                  subscription = SensorSource.getInstance()
                    .observe(it)
                    .j(SensorHandler(framelessModule!!, this))
              }

            display?.let {
                val dr = it.getRotation()
                displayRotation  = dr
            }

            applyVideoScale(1920, 1080)
        }
    }

    /**
     * The volume factor stays at 1, so ducking halves the output and gain restores full volume, or
     * zero in autoplay modes; other focus changes are ignored.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        exoPlayer?.let {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> it.setVolume(0.5f * volume)
                AudioManager.AUDIOFOCUS_GAIN -> {
                    if (autoPlay || autoPlayFrameless) {
                        it.setVolume(0f * volume)
                    } else {
                        it.setVolume(1 * volume)
                    }
                }
            }
        }
    }

    /**
     * A PAUSED event that was not preceded by CONTENT_PAUSE_REQUESTED is reported to the listener
     * as a completed ad.
     */
    override fun onAdEvent(adEvent: AdEvent?) {
        when (adEvent?.type) {
            AdEvent.AdEventType.LOADED -> {
                adListener?.onAdLoaded()
            }

            AdEvent.AdEventType.STARTED -> contentPauseRequested = false

            AdEvent.AdEventType.COMPLETED -> adListener?.onAdCompleted()

            AdEvent.AdEventType.SKIPPED -> adListener?.onAdSkipped()

            AdEvent.AdEventType.PAUSED -> {
                if (!contentPauseRequested) {
                    adListener?.onAdCompleted()
                }
            }

            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> contentPauseRequested = true

            else -> {
            }
        }
    }

    /**
     * Receives each sensor event, passes the display-corrected axes to the module, and applies
     * rotation only when the module reports a change.
     */
    private  class SensorHandler(private val framelessModule: FramelessModule, private val viewGroup: FireworkExoPlayer) : qi.d_2<SensorEvent> {
        override fun accept(t: SensorEvent) {
            when (t.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    val axisValues = viewGroup.rotateValues(t.values)
                    if (framelessModule.updateFromAccelerometer(axisValues, viewGroup.translationX)) {
                        viewGroup.applyRotationOf(framelessModule.angle.toFloat(), framelessModule.offsetX.toFloat())
                    }
                }
                Sensor.TYPE_GRAVITY -> {
                    val axisValues = viewGroup.rotateValues(t.values)
                    if (framelessModule.updateFromGravity(axisValues, viewGroup.translationX)) {
                        viewGroup.applyRotationOf(framelessModule.angle.toFloat(), framelessModule.offsetX.toFloat())
                    }
                }
            }
            // The angle is published after every event, including events of other sensor types and
            // updates that changed nothing.
            PlayerConfig.setAngle(framelessModule.angle.toInt())
        }
    }

    /**
     * Called when the player state changes.
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the [Player] STATE constants.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Only READY is handled. It reapplies the requested play state and, in frameless modes,
        // rescales with the now-known video size.
        if (playbackState == Player.STATE_READY) {
            // Once video is loaded, it's width & height can be set
            exoPlayer?.setPlayWhenReady(bPlay);

            if (bFrameless or autoPlayFrameless) {
                applyVideoScale(videoWidth, videoHeight)
            }
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    /**
     * A source error notifies the ad listener and releases the player. A decoder-initialization
     * failure rebuilds the player if playback was requested. Any other renderer error releases the
     * player, and other error types are ignored.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        StringBuilder().run {
            append(" Error : ")
            append(error)
        }
        when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                adListener?.onPlaybackError()
                releasePlayer()
            }

            ExoPlaybackException.TYPE_RENDERER -> {
                val renderError = error.rendererException

                if (renderError is MediaCodecRenderer.DecoderInitializationException) {
                    // Decoder could not be initialised: rebuild the player and retry
                    if (bPlay && srcUrl != null) {
                        // Posted to the next main-loop turn, so the player is released and rebuilt
                        // only after this callback has returned.
                        post { reloadAndPlay() }
                    }
                } else {
                    releasePlayer()
                }
            }
        }
    }
}
