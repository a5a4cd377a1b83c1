/*
 * Drives the livestream player end to end under Robolectric against a local VideoSdkServer started
 * once for the class. A share link opens PlayerActivity on livestream ls1, and the test reaches
 * the live fragment's views through their generated bindings. It sends chat and checks the
 * server's recorded event strings. A second viewer on a raw OkHttp WebSocket moves the viewer
 * count, and the test then covers the empty-message toast, hearts and the name dialog with push
 * answers switched off. A replay is then opened from the example feed and its chat, seek bar,
 * highlighted product and product list are checked. Later steps reuse the page, input and server
 * state of earlier ones, and waitFor pumps the main looper because the server answers on other
 * threads.
 */
package com.zendevia.player.pager.livestreamplayer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnora.selfcare.OnScreen
import com.zendevia.common.SdkStateHolder
import com.zendevia.example.VideoFeedExampleActivity
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerEnterLivestreamBinding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveBinding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentReplayBinding
import com.zendevia.player.pager.livestreamplayer.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragment
import com.zendevia.sdk.FireworkSdk
import com.zendevia.sdk.FireworkSdkConfig
import com.zendevia.viewoptions.ViewOptions
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import videosdk.LivestreamPlayerStandin
import videosdk.VideoSdkServer

/** The live page of a livestream opened from its share link (its chat, viewer count and hearts over the stand-in's channel) and a replay's page. */
// Its own Robolectric sandbox (a configuration of its own): FireworkSdk.init is once per sandbox and keeps the
// application of the first test, whose started activities this test could not see.
@Config(instrumentedPackages = ["com.zendevia.player.pager.livestreamplayer"], qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class LivePageTest {

    /** Moves the page's clock on until the condition holds; the stand-in's answers come on other threads (30 s at most). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is in nanoseconds: 30_000_000_000 ns is 30 s, measured on the monotonic
        // clock.
        val deadline = System.nanoTime() + 30_000_000_000
        while (System.nanoTime() < deadline) {
            // idleFor moves Robolectric's paused main-looper clock on by 100 ms and runs whatever
            // falls due, so delayed posts progress. The condition is checked only after a step, so
            // even a condition that already holds costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // The real sleep gives the server and OkHttp threads time to post their results to the
            // main looper.
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Depth-first search: the first LiveFragment among this manager's fragments, else one found
     * inside each fragment's child manager. It is null until the pager has attached the page.
     */
    private fun FragmentManager.live(): LiveFragment? =
        fragments.firstNotNullOfOrNull { it as? LiveFragment ?: it.childFragmentManager.live() }

    private fun FragmentManager.replay(): ReplayFragment? =
        fragments.firstNotNullOfOrNull { it as? ReplayFragment ?: it.childFragmentManager.replay() }

    /**
     * Collects the text of every TextView under the view, children in order, including TextView
     * subclasses. A comparison such as listOf("1 watching") therefore also demands that only one
     * TextView sits under the count view.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun aLiveChatMessageIsSentAnotherViewersShowsAnEmptyOneIsNotTheViewerCountRisesWithASecondViewerAndFallsAsItLeavesAndHeartsGoThroughTheChannelAndAReplayShowsItsChatAsItPlays() {
        val app = RuntimeEnvironment.getApplication()
        // Init is once per sandbox, so it is skipped when an earlier test here already initialised
        // the SDK; that test's configuration then stays in force.
        if (!SdkStateHolder.isSdkInitialized()) {
            FireworkSdk.init(FireworkSdkConfig.Builder(app).clientId("standin-client")
                .addLivestreamPlayerInitializer(LivestreamPlayerStandin.Initializer()).build())
        }
        FireworkSdk.startPlayer(ViewOptions.Builder().build(), "${VideoSdkServer.BASE_URL}/share?fw_video=ls1")
        // startPlayer only records an activity start on the shadow application; the test builds
        // that intent's PlayerActivity itself, and setup() takes it through create, start and
        // resume.
        val page = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor("the live page") { page.supportFragmentManager.live()?.view != null }
        // Binds to the fragment's existing view, without inflating anything new.
        val live = FwLivestreamPlayerFragmentLiveBinding.bind(page.supportFragmentManager.live()!!.requireView())

        waitFor("the stream") { live.btnEnterLivestream.visibility == View.VISIBLE }
        // The enter button holds the inflated enter layout as its first child; binding that child
        // reaches tapToEnter.
        FwLivestreamPlayerEnterLivestreamBinding.bind(live.btnEnterLivestream.getChildAt(0)).tapToEnter.performClick()
        waitFor("the chat input") { live.chatInput.visibility == View.VISIBLE }
        val input = live.chatInput.findViewById<TextView>(R.id.et_chat_input)
        val send = live.chatInput.findViewById<View>(R.id.tv_send_message)
        input.text = "Hello live"
        send.performClick()
        waitFor("the message") { "Hello live" in live.messageListView.texts() }
        // The server logs socket frames as strings starting "socket:<topic>:<event>". This shows
        // the message went over the ls1 channel and was not only shown locally.
        assertTrue(server.events().any { it.startsWith("socket:live_stream:ls1:msg:new") && it.contains("Hello live") })

        // With only this page joined, the count reads 1.
        waitFor("the viewer count") { live.titleBar.viewerCount.texts() == listOf("1 watching") }
        // a second viewer on the same channel: the first sees the count rise
        val other = OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:${VideoSdkServer.PORT}/socket/websocket").build(), object : WebSocketListener() {})
        // Each frame is an array of join ref, message ref, topic, event and payload; joining as
        // guest bob makes two viewers on live_stream:ls1.
        other.send("""["1","1","live_stream:ls1","phx_join",{"guest_id":"bob"}]""")
        other.send("""["1","2","live_stream:ls1","msg:new",{"text":"Hi from bob"}]""")
        waitFor("the other viewer's message") { "Hi from bob" in live.messageListView.texts() }
        waitFor("the new viewer count") { live.titleBar.viewerCount.texts() == listOf("2 watching") }
        OnScreen.assertTextShown(live.titleBar.viewerCount, "2 watching")
        // it leaves the stream, comes back and closes its socket: the first sees the count fall each time
        other.send("""["1","3","live_stream:ls1","phx_leave",{}]""")
        waitFor("the count after a leave") { live.titleBar.viewerCount.texts() == listOf("1 watching") }
        // The rejoin carries a new join ref, "4", because the join under "1" has ended.
        other.send("""["4","4","live_stream:ls1","phx_join",{"guest_id":"bob"}]""")
        waitFor("the other viewer back") { live.titleBar.viewerCount.texts() == listOf("2 watching") }
        // Code 1000 is a normal closure. The count falling here shows the viewer is dropped when
        // the socket closes, with no leave frame sent.
        other.close(1000, null)
        waitFor("the count after a close") { live.titleBar.viewerCount.texts() == listOf("1 watching") }
        OnScreen.assertTextShown(live.titleBar.viewerCount, "1 watching")

        // The event count before the empty send, which must not add to it.
        val sent = server.events().size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Send is pressed with no new text, so the field must have been emptied by the first send
        // for the empty-message error to appear.
        send.performClick()
        waitFor("the empty message error") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.fw_livestream_player__empty_message_error) }
        // An unchanged count shows the empty message never reached the socket.
        assertEquals(sent, server.events().size)

        OnScreen.assertTextShown(live.messageListView, "Hi from bob")
        live.heart.performClick()
        waitFor("the heart") { server.events().any { it.startsWith("socket:live_stream:ls1:heart:new") } }

        // the name's dialog: a name typed and cancelled leaves Save off on the emptied field when it opens again
        input.requestFocus()
        // The name button is awaited only after the input takes focus, which is what brings it on
        // screen.
        waitFor("the name's button") { live.updateUsername.isShown }
        OnScreen.tap(live.updateUsername)
        waitFor("the name's dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val named = ShadowDialog.getLatestDialog()
        named.findViewById<TextView>(R.id.etUsername).text = "Ann"
        OnScreen.tap(named.findViewById(R.id.btnCancel))
        waitFor("the dialog closed") { !named.isShowing }
        // Lets the dialog's dismissal finish before it is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        OnScreen.tap(live.updateUsername)
        // The !== check waits for a new dialog instance, since the cancelled one stays the latest
        // until another is shown.
        waitFor("the dialog again") { ShadowDialog.getLatestDialog() !== named && ShadowDialog.getLatestDialog()?.isShowing == true }
        // assertShown returns the view, so its enabled state is read: Save is off because the
        // typed "Ann" was not kept and the field is empty.
        assertFalse(OnScreen.assertShown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSave)).isEnabled)
        // a name saved while the server answers no push: when the push times out the dialog shows an error
        server.answerPushes(false)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.etUsername).text = "Ann"
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave))
        waitFor("the name's error") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvError).isShown }
        server.answerPushes(true)
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel))

        // the replay of a livestream, the example's last cell, shows its recorded chat as it plays
        val host = Robolectric.buildActivity(VideoFeedExampleActivity::class.java).setup().get()
        val cells = host.feedView.findViewById<RecyclerView>(com.zendevia.videofeed.R.id.recycler_view)
        // A holder exists only once position 7 (the eighth cell) is laid out. The test never
        // scrolls, so it relies on the tall screen of the class's qualifiers.
        waitFor("the replay's cell") { cells.findViewHolderForAdapterPosition(7) != null }
        OnScreen.tap(cells.findViewHolderForAdapterPosition(7)!!.itemView)
        // Runs the click's posted work, so the start is recorded before nextStartedActivity reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val replayPage = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor("the replay page") { replayPage.supportFragmentManager.replay()?.view != null }
        val replay = FwLivestreamPlayerFragmentReplayBinding.bind(replayPage.supportFragmentManager.replay()!!.requireView())
        // Filtering to the recorded texts ignores every other label in the list. Seeing first and
        // second before third shows the messages arrive in time order as playback goes on.
        waitFor("the first messages") { replay.messageListView.texts().filter { it in recorded } == listOf("first", "second") }
        waitFor("the third") { replay.messageListView.texts().filter { it in recorded } == recorded }
        OnScreen.assertTextShown(replay.messageListView, "third")
        OnScreen.assertShown(replay.replaySeekBar)
        // The length reads as h:mm:ss, so 1:00:00 is 3600 s.
        OnScreen.assertTextShown(replay.replaySeekBar, "1:00:00") // the recorded hour, the replay's length
        // the product highlighted at 0:20, the one product in its action's list, is on screen
        val highlighted = replay.highlightProducts.findViewById<RecyclerView>(R.id.highlightProductsView)
        // A translationX of 0 means the product strip's slide-in has finished.
        waitFor("the highlighted product") { highlighted.childCount == 1 && replay.highlightProducts.translationX == 0f }
        OnScreen.assertShown(highlighted.getChildAt(0))
        // its shopping bag shows its picture; a finger's tap opens the list of its products
        OnScreen.assertPictureShown(replay.btnShoppingBag, R.drawable.fw_livestream_player__ic_shopping_bag)
        OnScreen.tap(replay.btnShoppingBag)
        // find gives null until the overlay lists the product.
        waitFor("the product list") { OnScreen.find(replay.shoppingOverlay, "Blue hat")?.isShown == true }
        listOf("Red scarf", "Blue hat").forEach { OnScreen.assertTextShown(replay.shoppingOverlay, it) }
    }

    /**
     * An instance property, so each test instance gets its own list.
     */
    private val recorded = listOf("first", "second", "third")

    companion object {
        // Set in the @BeforeClass method before any test runs; reading it earlier would throw
        // UninitializedPropertyAccessException.
        private lateinit var server: VideoSdkServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = VideoSdkServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            VideoSdkServer.stop()
        }
    }
}
