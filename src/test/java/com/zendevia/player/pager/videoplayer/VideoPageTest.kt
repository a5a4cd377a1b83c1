/*
 * Runs the video player under Robolectric against a local VideoSdkServer. openVideo starts the
 * player from a share link as a host app would, then builds the started PlayerActivity. On video
 * v4 the test pauses and resumes playback, taps the one product card and checks that the shopping
 * listener got its id and the sheet opened. It then votes in a two-option poll and reads the
 * tallies. Finally it opens v5 and follows its call to action to an ACTION_VIEW intent. Views are
 * found by type with a depth-first search of the window's decor view.
 */
package com.zendevia.player.pager.videoplayer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.SdkStateHolder
import com.zendevia.cta.FwCtaButtonView
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionBinding
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.playpause.PlayButtonView
import com.zendevia.player.common.widget.poll.presentation.PollView
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.sdk.FireworkSdk
import com.zendevia.sdk.FireworkSdkConfig
import com.zendevia.shopping.Shopping
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import com.zendevia.viewoptions.ViewOptions
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import videosdk.VideoSdkServer

/** A video page opened from a share link (FireworkSdk.startPlayer): play/pause, its product cards, poll and call to action. */
// Its own Robolectric sandbox (a configuration of its own): FireworkSdk.init is once per sandbox and keeps the
// application of the first test, whose started activities this test could not see.
@Config(instrumentedPackages = ["com.zendevia.player.pager.videoplayer"])
@RunWith(RobolectricTestRunner::class)
class VideoPageTest {

    /** Moves the page's clock on until the condition holds; the stand-in's answers come on other threads (30 s at most). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // 30 s in nanoseconds, on the monotonic clock.
        val deadline = System.nanoTime() + 30_000_000_000
        while (System.nanoTime() < deadline) {
            // Advances the paused main looper 100 ms per pass, so posted work and playback
            // progress run on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * The cast holds because find returns only an instance of the type, or null.
     */
    private inline fun <reified V : View> View.find(): V? = find(V::class.java) as V?

    private fun View.find(type: Class<*>): View? = when {
        // Pre-order: the view itself is checked before its children, so the outermost match, or
        // the root, wins.
        type.isInstance(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /** Opens the player as a host app does, on the video of a share link. */
    private fun openVideo(id: String): PlayerActivity {
        val app = RuntimeEnvironment.getApplication()
        // Init is once per sandbox, so it is skipped when another test already set up the SDK,
        // whose configuration then stays.
        if (!SdkStateHolder.isSdkInitialized()) FireworkSdk.init(FireworkSdkConfig.Builder(app).clientId("standin-client").build())
        FireworkSdk.startPlayer(ViewOptions.Builder().build(), "${VideoSdkServer.BASE_URL}/share?fw_video=$id")
        // startPlayer only records the intent; the activity is built from it here and taken
        // through setup().
        return Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun tapsPauseAndPlayTheVideoAProductCardTapOpensTheSheetAPollVoteShowsTheResultsAndTheCallToActionOpensTheOffer() {
        val tapped = mutableListOf<String>()
        val page = openVideo("v4")
        // Set before the card is tapped; it collects each tapped product id.
        FireworkSdk.getShopping().setOnProductCardClickListener(object : Shopping.OnProductCardClickListener {
            override fun onProductCardClick(productId: String, unitUrl: String, url: String?, videoInfo: VideoInfo) {
                tapped += productId
            }
        })
        val root = page.window.decorView
        // the video plays on its own; a tap on it pauses it, the page's play button plays it again
        waitFor("the video playing") { root.find<VideoPlayerView>()?.isPlaying == true }
        // A click on the player view itself pauses it.
        root.find<VideoPlayerView>()!!.performClick()
        waitFor("the video paused") { root.find<VideoPlayerView>()?.isPlaying == false }
        // The inner ImageView of PlayButtonView is the view that takes the click.
        root.find<PlayButtonView>()!!.find<ImageView>()!!.performClick()
        waitFor("the video playing again") { root.find<VideoPlayerView>()?.isPlaying == true }

        // Waits for exactly one product card.
        waitFor("the product card") { root.find<ProductCardsView>()?.find<RecyclerView>()?.childCount == 1 }

        root.find<ProductCardsView>()!!.find<RecyclerView>()!!.getChildAt(0).performClick()
        waitFor("the sheet") { root.find<ShoppingOverlay>()?.getChildAt(0)?.visibility == View.VISIBLE }
        // One tap gives exactly one id, sku-1.
        assertEquals(listOf("sku-1"), tapped)

        waitFor("the poll") { root.find<PollView>()?.find<RecyclerView>()?.childCount == 2 }
        val options = root.find<PollView>()!!.find<RecyclerView>()!!
        // Votes for the second of the two options.
        FwPlayerCommonItemPollOptionBinding.bind(options.getChildAt(1)).container.performClick()
        // Tallies in list order: after the single vote for the second option, they read 0% and
        // 100%.
        waitFor("the results") {
            (0 until options.childCount).map { FwPlayerCommonItemPollOptionBinding.bind(options.getChildAt(it)).tally.text.toString() } ==
                listOf("0%", "100%")
        }

        // a video with a call to action
        val offer = openVideo("v5")
        val offerRoot = offer.window.decorView
        // The lambda searches again on each call, so a view created or replaced later is still
        // found.
        val button = { offerRoot.find<FwCtaButtonView>()?.find<TextView>() }
        waitFor("the call to action") { button()?.visibility == View.VISIBLE && button()?.text.toString() == "Shop now" }

        button()!!.performClick()
        // peek leaves the intent in place; the next line consumes it.
        waitFor("the offer") { shadowOf(offer).peekNextStartedActivity() != null }
        val opened = shadowOf(offer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${VideoSdkServer.BASE_URL}/offer", opened.dataString)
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
