/*
 * Bridges IMA SDK callbacks to the player's own ImaAdEvent model. Each instance registers itself
 * as both the event listener and the error listener on the ImaAdsLoader it builds, so that
 * loader's ad events and errors arrive here. Errors become ImaAdEvent.AdError, with the SDK error
 * type narrowed to LOAD or PLAY. Ad events are mapped by type and carry the ad data map. Results
 * go to the optional ImaAdListener and are dropped when it is null. Content resume requests also
 * fire onAdSkippedOrEnded, which the owner may replace.
 */
package com.zendevia.player.player.internal.ima

import android.content.Context
import com.zendevia.android.exoplayer2.ext.ima.ImaAdsLoader
import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.errors.AdErrorType
import com.zendevia.player.listeners.ImaAdListener
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

internal class ImaAdsLoaderWrapper(
    context: Context,
    private val imaAdListener: ImaAdListener?,
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    /**
     * The loader is built once, at construction; the factory uses this same instance as its ads
     * loader provider and as the target of setPlayer.
     */
    val adsLoader: ImaAdsLoader = ImaAdsLoader.Builder(context)
        .setAdEventListener(this)
        .setAdErrorListener(this)
        .build()

    /**
     * A no-op by default; it is a var so the owner can assign it, and it runs only for
     * CONTENT_RESUME_REQUESTED.
     */
    var onAdSkippedOrEnded: (AdEvent) -> Unit = {}

    override fun onAdError(event: AdErrorEvent?) {
        // A null event, or an SDK error type other than LOAD or PLAY, yields a null errorType.
        val errorType = when (event?.error?.errorType) {
            AdError.AdErrorType.LOAD -> AdErrorType.LOAD
            AdError.AdErrorType.PLAY -> AdErrorType.PLAY
            else -> null
        }
        // Even a null event is reported, with code, message and type all null; the message is the
        // error's toString.
        imaAdListener?.onImaAdEvent(
            ImaAdEvent.AdError(
                errorCode = event?.error?.errorCodeNumber,
                errorMessage = event?.error?.toString(),
                errorType = errorType
            )
        )
    }

    override fun onAdEvent(event: AdEvent?) {
        // A null event or null ad data falls back to an empty map, so every mapped event carries a
        // non-null map.
        val adData = event?.adData ?: emptyMap()

        val fwEvent: ImaAdEvent? = when (event?.type) {
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                // The callback runs before the listener receives ContentResumeRequested. Inside
                // this branch the event is known to be non-null.
                onAdSkippedOrEnded.invoke(event)
                ImaAdEvent.ContentResumeRequested(adData)
            }

            AdEvent.AdEventType.ALL_ADS_COMPLETED -> ImaAdEvent.AllAdsCompleted(adData)

            AdEvent.AdEventType.TAPPED -> ImaAdEvent.Tapped(adData)

            AdEvent.AdEventType.ICON_TAPPED -> ImaAdEvent.IconTapped(adData)

            AdEvent.AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> ImaAdEvent.IconFallbackImageClosed(
                adData
            )

            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> ImaAdEvent.AdBreakFetchError(adData)

            AdEvent.AdEventType.CLICKED -> ImaAdEvent.Clicked(adData)

            AdEvent.AdEventType.COMPLETED -> ImaAdEvent.Completed(adData)

            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> ImaAdEvent.ContentPauseRequested(adData)

            AdEvent.AdEventType.FIRST_QUARTILE -> ImaAdEvent.FirstQuartile(adData)

            AdEvent.AdEventType.LOADED -> ImaAdEvent.Loaded(adData)

            AdEvent.AdEventType.MIDPOINT -> ImaAdEvent.Midpoint(adData)

            AdEvent.AdEventType.PAUSED -> ImaAdEvent.Paused(adData)

            AdEvent.AdEventType.RESUMED -> ImaAdEvent.Resumed(adData)

            AdEvent.AdEventType.STARTED -> ImaAdEvent.Started(adData)

            AdEvent.AdEventType.THIRD_QUARTILE -> ImaAdEvent.ThirdQuartile(adData)

            AdEvent.AdEventType.CUEPOINTS_CHANGED -> ImaAdEvent.CuePointsChanged(adData)

            AdEvent.AdEventType.LOG -> ImaAdEvent.Log(adData)

            AdEvent.AdEventType.AD_PROGRESS -> ImaAdEvent.AdProgress(adData)

            AdEvent.AdEventType.AD_BUFFERING -> ImaAdEvent.AdBuffering(adData)

            AdEvent.AdEventType.AD_BREAK_READY -> ImaAdEvent.AdBreakReady(adData)

            AdEvent.AdEventType.AD_BREAK_STARTED -> ImaAdEvent.AdBreakStarted(adData)

            AdEvent.AdEventType.AD_BREAK_ENDED -> ImaAdEvent.AdBreakEnded(adData)

            AdEvent.AdEventType.AD_PERIOD_STARTED -> ImaAdEvent.AdPeriodStarted(adData)

            AdEvent.AdEventType.AD_PERIOD_ENDED -> ImaAdEvent.AdPeriodEnded(adData)

            AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED -> ImaAdEvent.SkippableStateChanged(adData)

            AdEvent.AdEventType.SKIPPED -> ImaAdEvent.Skipped(adData)

            // The type is null only when the event itself is null; no event is produced then.
            null -> null
        }

        // Nothing is forwarded when no event was mapped or when no listener was given.
        fwEvent?.let {
            imaAdListener?.onImaAdEvent(it)
        }
    }
}
