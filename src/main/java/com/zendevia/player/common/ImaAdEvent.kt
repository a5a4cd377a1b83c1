/*
 * Carries IMA ad events to the ad listeners as a sealed hierarchy, so a when over ImaAdEvent must
 * cover every case or have an else branch. Every case except AdError holds the ad's data as a
 * string map. AdError instead holds the error's code, message and type.
 */
package com.zendevia.player.common

import com.zendevia.player.errors.AdErrorType

/**
 * An IMA ad event as the ad listeners get it: the ad's data, or an ad error's code, message and
 * type.
 */
sealed class ImaAdEvent {
    /**
     * Each of the cases up to Skipped differs from the others only by its type; two events of one
     * case are equal when their adData maps are equal.
     */
    data class ContentResumeRequested(val adData: Map<String, String>) : ImaAdEvent()
    data class AllAdsCompleted(val adData: Map<String, String>) : ImaAdEvent()
    data class Tapped(val adData: Map<String, String>) : ImaAdEvent()
    data class IconTapped(val adData: Map<String, String>) : ImaAdEvent()
    data class IconFallbackImageClosed(val adData: Map<String, String>) : ImaAdEvent()
    /**
     * Although it reports a failure, AdBreakFetchError carries adData like the other events, not
     * the fields of AdError.
     */
    data class AdBreakFetchError(val adData: Map<String, String>) : ImaAdEvent()
    data class Clicked(val adData: Map<String, String>) : ImaAdEvent()
    data class Completed(val adData: Map<String, String>) : ImaAdEvent()
    data class ContentPauseRequested(val adData: Map<String, String>) : ImaAdEvent()
    /**
     * FirstQuartile, Midpoint and ThirdQuartile carry only adData; the type itself tells which
     * point of the ad was reached.
     */
    data class FirstQuartile(val adData: Map<String, String>) : ImaAdEvent()
    data class Loaded(val adData: Map<String, String>) : ImaAdEvent()
    data class Midpoint(val adData: Map<String, String>) : ImaAdEvent()
    data class Paused(val adData: Map<String, String>) : ImaAdEvent()
    data class Resumed(val adData: Map<String, String>) : ImaAdEvent()
    data class Started(val adData: Map<String, String>) : ImaAdEvent()
    data class ThirdQuartile(val adData: Map<String, String>) : ImaAdEvent()
    data class CuePointsChanged(val adData: Map<String, String>) : ImaAdEvent()
    data class Log(val adData: Map<String, String>) : ImaAdEvent()
    data class AdProgress(val adData: Map<String, String>) : ImaAdEvent()
    data class AdBuffering(val adData: Map<String, String>) : ImaAdEvent()
    data class AdBreakReady(val adData: Map<String, String>) : ImaAdEvent()
    data class AdBreakStarted(val adData: Map<String, String>) : ImaAdEvent()
    data class AdBreakEnded(val adData: Map<String, String>) : ImaAdEvent()
    data class AdPeriodStarted(val adData: Map<String, String>) : ImaAdEvent()
    data class AdPeriodEnded(val adData: Map<String, String>) : ImaAdEvent()
    data class SkippableStateChanged(val adData: Map<String, String>) : ImaAdEvent()
    data class Skipped(val adData: Map<String, String>) : ImaAdEvent()
    /**
     * All three fields are nullable, so listeners must handle an error that has no code, message
     * or type.
     */
    data class AdError(val errorCode: Int?, val errorMessage: String?, val errorType: AdErrorType?) : ImaAdEvent()
}
