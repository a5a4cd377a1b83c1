package com.zendevia.player.pager.videoplayer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.SdkStateHolder
import com.zendevia.cta.FwCtaButtonView
import com.zendevia.player.common.databinding.FwPlayerCommonItemPollOptionBinding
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
import java.time.Duration
import videosdk.VideoSdkServer

/** A video page opened from a share link (FireworkSdk.startPlayer): its product cards, poll and call to action. */
@RunWith(RobolectricTestRunner::class)
class VideoPageTest {

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(40)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private inline fun <reified V : View> View.find(): V? = find(V::class.java) as V?

    private fun View.find(type: Class<*>): View? = when {
        type.isInstance(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /** Opens the player as a host app does, on the video of a share link. */
    private fun openVideo(id: String): PlayerActivity {
        val app = RuntimeEnvironment.getApplication()
        if (!SdkStateHolder.isSdkInitialized()) FireworkSdk.init(FireworkSdkConfig.Builder(app).clientId("standin-client").build())
        FireworkSdk.startPlayer(ViewOptions.Builder().build(), "${VideoSdkServer.BASE_URL}/share?fw_video=$id")
        return Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun aProductCardTapReachesTheHostAndOpensTheSheetAPollVoteShowsTheResultsAndTheCallToActionOpensTheOffer() {
        val tapped = mutableListOf<String>()
        val page = openVideo("v4")
        FireworkSdk.getShopping().setOnProductCardClickListener(object : Shopping.OnProductCardClickListener {
            override fun onProductCardClick(productId: String, unitUrl: String, url: String?, videoInfo: VideoInfo) {
                tapped += productId
            }
        })
        val root = page.window.decorView
        waitFor("the product card") { root.find<ProductCardsView>()?.find<RecyclerView>()?.childCount == 1 }

        root.find<ProductCardsView>()!!.find<RecyclerView>()!!.getChildAt(0).performClick()
        waitFor("the sheet") { root.find<ShoppingOverlay>()!!.getChildAt(0).visibility == View.VISIBLE }
        assertEquals(listOf("sku-1"), tapped)

        val options = root.find<PollView>()!!.find<RecyclerView>()!!
        waitFor("the poll") { options.childCount == 2 }
        FwPlayerCommonItemPollOptionBinding.bind(options.getChildAt(1)).container.performClick()
        waitFor("the results") {
            (0 until options.childCount).map { FwPlayerCommonItemPollOptionBinding.bind(options.getChildAt(it)).tally.text.toString() } ==
                listOf("0%", "100%")
        }

        // a video with a call to action
        val offer = openVideo("v5")
        val offerRoot = offer.window.decorView
        val button = { offerRoot.find<FwCtaButtonView>()!!.find<TextView>()!! }
        waitFor("the call to action") { button().visibility == View.VISIBLE && button().text.toString() == "Shop now" }

        button().performClick()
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
