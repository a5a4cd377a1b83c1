package com.zendevia.player.common.share

import android.content.ActivityNotFoundException
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.share.ShareButtonAnalyticsEvent
import com.zendevia.common.feed.FeedElement
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.error.FwErrorReporter
import com.zendevia.error.sharecontent.ShareContentError
import com.zendevia.feed.FeedRepository
import com.zendevia.player.common.ShareContentHelper
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.uikit.getBadge
import com.zendevia.uikit.hasCta
import com.zendevia.uikit.toPlayable

/**
 * Encapsulates logic of sharing the content across the app
 *
 * @param eventTracker to track the video share events to data tracking
 * @param analyticsReporter to report the video share event to host app
 * @param resourceProvider used to get the resources to share the content
 * @param logger is used to log relevant events for debug
 * @param feedRepository used to get the [FeedElement] we want to share
 * @param shareHelper used to open up the share card to share this content
 * @param errorReporter used to report error when failing to share content
 * @param feedResourceInfoProvider used to get [FeedType] & the channel or playlist id for the resource
 */
internal class ShareCurrentContentUseCase(
    private val eventTracker: EventTracker,
    private val analyticsReporter: HostAppAnalyticsReporter,
    private val resourceProvider: ShareResourceProvider,
    private val logger: PlayerLogger,
    private val feedRepository: FeedRepository,
    private val shareHelper: ShareContentHelper,
    private val errorReporter: FwErrorReporter,
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String,
) {

    /**
     * Callers get an outcome instead of an exception; every error case has already been reported
     * to errorReporter before it is returned.
     */
    sealed class Result {
        object Success : Result()

        sealed class Error : Result() {
            object EmptyShareUrl : Error()
            object NoCurrentFeedElement: Error()
            object ActivityNotFound : Error()
        }
    }


    /**
     * this executes the logic to share the content.
     *
     * It tracks the UI interaction to data tracking
     * & to the host app
     */
    operator fun invoke(): Result {
        val feedElement = feedRepository.getCurrentFeedElement()

        // With no current element nothing can be tracked or shared, so this returns before any
        // report and is reported as a generic sharing failure.
        if (feedElement == null) {
            errorReporter.report(ShareContentError.SharingFailed())
            return Result.Error.NoCurrentFeedElement
        }

        // report sharing of element
        reportShareEventToDataTracking(feedElement)
        // Both reports run before the share URL is checked, so a tap is tracked even when sharing
        // then fails with an empty URL or no activity.
        reportShareEventToHostApp(feedElement)

        val shareUrl = feedElement.elementShareUrl

        // Null and empty URLs are both rejected here, which is what allows passing a non-null
        // String to the chooser below.
        if (shareUrl.isNullOrEmpty()) {
            logger.e("Can not share the content, shareUrl is null")
            errorReporter.report(ShareContentError.EmptyShareUrl())
            return Result.Error.EmptyShareUrl
        }

        // Only ActivityNotFoundException is turned into a result; any other exception from the
        // share helper propagates to the caller.
        try {
            openShareChooser(shareUrl)
        } catch (e: ActivityNotFoundException) {
            errorReporter.report(ShareContentError.SharingFailed())
            logger.e("Cannot share the content, activity not found!")
            return Result.Error.ActivityNotFound
        }

        return Result.Success
    }

    private fun openShareChooser(shareUrl: String) {
        shareHelper.share(
            model = ShareContentHelper.ShareContentModel(
                title = resourceProvider.shareTitle,
                description = resourceProvider.shareDescription,
                url = shareUrl
            )
        )
    }

    private fun reportShareEventToDataTracking(feedElement: FeedElement) {
        eventTracker.track(
            TrackingEvent.VisitorEvent.ShareButtonClicked(
                variant = feedElement.elementVariant.orEmpty(),
                videoId = feedElement.elementId.orEmpty(),
                playable = feedElement.toPlayable()
            )
        )
    }

    private fun reportShareEventToHostApp(feedElement: FeedElement) {
        // The element is converted separately here and again for data tracking, so each report
        // builds its own playable.
        val playable = feedElement.toPlayable()

        val analyticsEvent = ShareButtonAnalyticsEvent(
            video = VideoInfo(
                id = playable.id,
                caption = playable.title.orEmpty(),
                duration = playable.duration,
                badge = feedElement.getBadge(),
                playerHeight = playable.height,
                playerWidth = playable.width,
                hasCta = feedElement.hasCta() ?: false,
                isAd = feedElement.elementIsAd,
                hashtags = playable.hashtags,
                feedType = feedResourceInfoProvider.feedType,
                channelId = feedResourceInfoProvider.channelId,
                playlistId = feedResourceInfoProvider.playlistId,
                feedId = embedInstanceId
            )
        )

        analyticsReporter.report(analyticsEvent)
    }
}
