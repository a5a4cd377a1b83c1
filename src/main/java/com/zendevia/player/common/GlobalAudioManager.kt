/*
 * Coordinates audio focus across the AudioStateObservable instances registered with it. Each
 * registered observable's muted flow is collected on the main thread; an unmute requests media
 * focus, and losing focus mutes every observable and abandons the request. On API 26 and later,
 * requests go through a prebuilt AudioFocusRequest, and below that through the older
 * listener-based calls.
 */
package com.zendevia.player.common

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GlobalAudioManager(
    context: Context
) {
    private val audioManagerScope = CoroutineScope(Dispatchers.Main)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Only assigned on API 26 and later and only read on those versions, so older devices never
     * touch it.
     */
    private lateinit var focusRequest: AudioFocusRequest

    /**
     * A set, so registering the same observable twice stores it once but still launches a second
     * collector.
     */
    internal val audioStateObservables: MutableSet<AudioStateObservable> = mutableSetOf()
    /**
     * Transient and permanent loss both mute everything; other changes, such as ducking or
     * regaining focus, are ignored, so nothing unmutes automatically.
     */
    private val audioFocusChangeListener: OnAudioFocusChangeListener =
        OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AUDIOFOCUS_LOSS) {
                audioStateObservables.forEach { it.mute() }
                abandonAudioRequest()
            }
        }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
            focusRequest =
                AudioFocusRequest.Builder(AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build()
        }
    }

    internal fun abandonAudioRequest() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocus(audioFocusChangeListener)
        } else {
            audioManager.abandonAudioFocusRequest(focusRequest)
        }
    }

    internal fun requestAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AUDIOFOCUS_GAIN
            )
        } else {
            audioManager.requestAudioFocus(focusRequest)
        }
    }

    fun addAudioStateObservable(audioStateObservable: AudioStateObservable) {
        audioStateObservables.add(audioStateObservable)
        // StateFlow emits its current value first, so an observable created unmuted requests focus
        // and mutes the others as soon as it is registered.
        audioManagerScope.launch {
            // Unmuting one observable mutes all the others; focus is released once all are muted.
            audioStateObservable.isMutedFlow.collect { isMuted ->
                if (!isMuted) {
                    requestAudioFocus()
                    val previouslyUnmuted =
                        audioStateObservables.filterNot { it == audioStateObservable }
                    previouslyUnmuted.forEach { it.mute() }
                } else {
                    // An observable muted as a side effect of another's unmute also reaches here,
                    // but the newly unmuted one keeps this check false.
                    if (audioStateObservables.all { it.isMuted() }) {
                        abandonAudioRequest()
                    }
                }
            }
        }
    }
}
