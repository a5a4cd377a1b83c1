package com.zendevia.player.common

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.zendevia.common.Interaction
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.provide
import com.zendevia.feed.internal.DefaultFeedRepository
import com.zendevia.player.PlayerConfigProvider
import com.zendevia.player.PlayerFactory
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.common.widget.poll.data.model.PollSubmitResult
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.listeners.StateListener
import com.zendevia.sdk.FireworkIoc
import com.zendevia.sdk.FireworkSdkConfig
import com.zendevia.uikit.toPlayable
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import videosdk.LivestreamPlayerStandin
import videosdk.VideoSdkServer

/** The video player engine (PlayerFactory's player in the page's VideoPlayerView) and poll votes, against the stand-in. */
// Its own Robolectric sandbox (graphics mode): the SDK is initialised once per sandbox with the
// application of the first test, and VideoSdkTest needs to be the one that initialises it in the default one.
// Run with every test in NATIVE mode (one sandbox) this test may come first: it initialises the SDK as
// VideoSdkTest does, with the livestream player, whose live page shows nothing to enter without it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    @Test
    fun playPauseAndMuteChangeThePlayersState() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        FireworkIoc.init(FireworkSdkConfig.Builder(app).clientId("standin-client")
            .addLivestreamPlayerInitializer(LivestreamPlayerStandin.Initializer()).build())
        val feed = DefaultFeedRepository(FeedResource.Channel("standin-channel"), GlobalDiScope.provide(), GlobalDiScope.provide(), GlobalDiScope.provide())
        feed.getFeedElements()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_NoActionBar)
        val view = VideoPlayerView(activity)
        val player = PlayerFactory.create(app, view, true, false, 1L shl 20, PlayerFactory.createStartEventStateContainer(), false, PlayerConfigProvider())
        val states = mutableListOf<PlayerState>()
        val listener = StateListener { state, _, _ -> states += state }
        player.addPlayerStateListener(listener)
        val events = mutableListOf<PlayerEvent>()
        player.registerObserver { events += it }
        view.init("", player, ResizeMode.FIT)

        view.prepare(feed.feedElements.value[0].toPlayable(), false)
        // the player is ready once it has read the video's length from its file
        repeat(500) { if (PlayerState.Ready !in states) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        assertFalse(view.isPlaying)
        // an observer hears each buffering once, whatever number of state listeners (the view's and this one)
        assertEquals(listOf(1, 1), listOf(states.count { it == PlayerState.Buffering }, events.count { it is PlayerEvent.OnBuffering }))
        view.playPause()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.isPlaying)
        assertTrue(states.last() is PlayerState.Playing)
        view.playPause()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(view.isPlaying)
        assertTrue(states.last() is PlayerState.Paused)

        player.mute()
        assertTrue(player.isMuted())
        player.unmute()
        assertFalse(player.isMuted())
    }

    @Test
    fun aPollVoteReachesTheServerAndItsTallyComesBackOnce() = runBlocking {
        FireworkIoc.init(FireworkSdkConfig.Builder(RuntimeEnvironment.getApplication()).clientId("standin-client")
            .addLivestreamPlayerInitializer(LivestreamPlayerStandin.Initializer()).build())
        val polls = GlobalDiScope.provide<PollInteractionService>()
        val poll = Interaction.Poll("q1", "Best colour?", listOf(Interaction.Poll.PollOption("Red"), Interaction.Poll.PollOption("Blue")))

        val voted = polls.submitInteraction(poll, "Blue") as PollSubmitResult.Success
        assertEquals(listOf(0, 1), voted.pollTally.options.map { it.count })
        assertEquals(1, voted.pollTally.total)
        // the same device cannot vote twice
        assertEquals(PollSubmitResult.AlreadyAnswered, polls.submitInteraction(poll, "Red"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            VideoSdkServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            VideoSdkServer.stop()
        }
    }
}
