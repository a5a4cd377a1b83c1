package com.zendevia.example

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zendevia.common.feed.FeedLayout
import com.zendevia.sdk.FireworkSdk
import com.zendevia.sdk.FireworkSdkConfig
import com.zendevia.videofeed.FwVideoFeedView
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.ViewOptions
import videosdk.LivestreamPlayerStandin

/**
 * The example of the video SDK (README): the host's part and no more. It initialises the SDK (its
 * servers come from the manifest meta-data), adds the livestream player a host supplies (the SDK
 * holds none) and shows a feed view of the discover feed; a tap on a video or livestream opens the
 * SDK's full screen player at it.
 */
class VideoFeedExampleActivity : FragmentActivity() {
    lateinit var feedView: FwVideoFeedView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FireworkSdk.init(FireworkSdkConfig.Builder(applicationContext).clientId(CLIENT_ID)
            .addLivestreamPlayerInitializer(LivestreamPlayerStandin.Initializer()).build())
        feedView = FwVideoFeedView(this)
        setContentView(feedView)
        feedView.init(ViewOptions.Builder().layoutOption(LayoutOption.Builder().feedLayout(FeedLayout.GRID).build()).build())
    }

    override fun onDestroy() {
        feedView.destroy()
        super.onDestroy()
    }

    companion object {
        const val CLIENT_ID = "standin-client"
    }
}
