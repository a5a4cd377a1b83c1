/*
 * Drives the SDK through Robolectric activities the way a host app would, against a local
 * VideoSdkServer started once per class and read back through its event log. The SDK is
 * initialised at most once per JVM; the companion's initResult records the outcome so each later
 * test sees the same result. Loading runs off the main thread, so every step that waits goes
 * through waitFor, which advances the paused main looper and sleeps in turns. The helpers openAt,
 * onPage and playingIn open the player by a real tap and find views by walking the window's decor
 * view tree, so assertions see only what is laid out on screen.
 */
package com.zendevia

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.bus.FwBusListener
import com.zendevia.common.SdkStateHolder
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.GlobalDiScope
import com.zendevia.error.FwError
import com.zendevia.error.videofeed.VideoFeedError
import com.zendevia.example.VideoFeedExampleActivity
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.pager.PlayerActivity
import com.zendevia.player.pager.optionmenu.OptionMenuSheetDialogFragment
import com.zendevia.sdk.FireworkInitError
import com.zendevia.sdk.FireworkSdk
import com.zendevia.sdk.FireworkSdkConfig
import com.zendevia.storyblock.FeedLoadState
import com.zendevia.storyblock.FwStoryBlockView
import com.zendevia.videofeed.FeedViewState
import com.zendevia.videofeed.FwVideoFeedView
import com.zendevia.videofeed.R
import com.pelnora.selfcare.OnScreen.assertShown
import com.pelnora.selfcare.OnScreen.assertTextShown
import com.pelnora.selfcare.OnScreen.assertWholeText
import com.pelnora.selfcare.OnScreen.tap
import com.zendevia.player.pager.livestreamplayer.R as LiveR
import com.zendevia.shopping.Shopping
import videosdk.LivestreamPlayerStandin
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.LayoutOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import videosdk.VideoSdkServer

/** The video SDK as a host app uses it, against its servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class VideoSdkTest {

    /** Runs the main looper, its clock moving on, until the condition holds (the SDK loads on other threads). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // 150 rounds of 40 ms give about 6 000 ms of looper time and at least 6 s of wall-clock
        // time before the wait fails. The looper idling runs delayed main-thread tasks, and the
        // sleep gives background loaders real time to finish.
        repeat(150) {
            // idleFor moves Robolectric's paused clock on 40 ms and runs what falls due. The
            // condition is checked straight after, so a success returns without the sleep.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40))
            if (condition()) return
            Thread.sleep(40)
        }
        // The message names what was awaited, so a timeout says which step never happened.
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * setup() runs create, start and resume, so the example's onCreate has already called
     * FireworkSdk.init and started loading its grid feed.
     */
    private fun startExample() = Robolectric.buildActivity(VideoFeedExampleActivity::class.java).setup().get()

    /**
     * Only the feed resource is set; every other view option stays at the builder's defaults.
     */
    private fun feedOf(resource: FeedResource) =
        ViewOptions.Builder().baseOption(BaseOption.Builder().feedResource(resource).build()).build()

    /**
     * Reads the title of child views 0 to 2, so the list must already have three children laid
     * out. Callers wait for childCount >= 3 first, because getChildAt returns null past the end.
     */
    private fun captions(list: RecyclerView) = (0 until 3).map {
        list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString()
    }

    @Before
    fun initSdkOnce() {
        // initResult lives in the companion object, so it outlives each test instance. Null means
        // no initialisation has been tried yet in this JVM.
        if (initResult == null) {
            // other tests of this JVM may have initialised it already
            initResult = if (SdkStateHolder.isSdkInitialized()) "initialized" else null
            // The success callback always writes "initialized". The error callback writes the
            // error's text only if nothing has been recorded, so a first failure stays visible to
            // the tests.
            FireworkSdk.init(config("standin-client"), { initResult = "initialized" }, { if (initResult == null) initResult = it.toString() })
        }
    }

    @Test
    fun theSdkInitialisesFromTheManifestAndNeedsAClientId() {
        // Holds only if the @Before initialisation succeeded, in this test or in an earlier one of
        // the JVM.
        assertEquals("initialized", initResult)
        // the servers come from the manifest meta-data: the stand-in
        assertEquals(VideoSdkServer.BASE_URL, GlobalDiScope.provide<String>("NABOO_BASE_URL_QUALIFIER"))
        var second: FireworkInitError? = null
        // @Before has already initialised the SDK, so this second call must fail through onError,
        // not throw.
        FireworkSdk.init(config("standin-client"), onError = { second = it })
        // assertSame checks for the singleton error instance itself, not just an equal value.
        assertSame(FireworkInitError.AlreadyInitializedError.INSTANCE, second)
        // The empty client id is rejected by the config builder's build(), before init is ever
        // reached. runCatching turns that throw into a value.
        val noClientId = runCatching { config("") }.exceptionOrNull()
        assertEquals("Client Id needs to be set", noClientId?.message)
    }

    @Test
    fun theFeedShowsTheServersVideosAndATapOpensThePlayerAtThatVideo() {
        val host = startExample()
        val list = host.feedView.findViewById<RecyclerView>(R.id.recycler_view)
        // The grid must hold at least three laid-out cells before captions() can read them.
        waitFor("the feed") { list.childCount >= 3 }
        // The order of the server's first three videos as the feed lays them out.
        assertEquals(listOf("Red video", "Blue video", "Green video"), captions(list))

        // Taps the second cell, whose player page is expected at index 1 below.
        list.getChildAt(1).performClick()
        // Runs the click's posted work so the player activity's start intent is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the recorded intent off Robolectric's queue, so it can be read
        // only once.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        // Robolectric does not launch activities, so the player is built from the captured intent.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val pager = player.findViewById<ViewPager2>(com.zendevia.player.pager.R.id.pager)
        // The pager needs more than one page, must sit on index 1 (the tapped video) and must have
        // a player running. Elvis binds tighter than >, so a missing adapter counts as 0 pages.
        waitFor("the pager") { pager.adapter?.itemCount ?: 0 > 1 && pager.currentItem == 1 && playingIn(player) }
        // the user watches half of the 20 s video: its bar shows that share; at its end the player moves on to the next one
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        // onPage returns only the view on the page in sight, so this is the current video's bar
        // and not a neighbour's.
        val bar = assertShown(onPage(player, com.zendevia.player.common.R.id.video_player_view)!!
            .findViewById<android.widget.ProgressBar>(com.zendevia.player.common.R.id.progress))
        // The bar's range is the video's length in milliseconds: 20 s gives 20 000.
        assertEquals(20_000, bar.max)
        // After 10 s of looper time the progress should be near 10 000. The ±1 000 ms margin
        // absorbs timing drift from the waits.
        assertTrue(bar.progress in 9_000..11_000)
        // Another 10 s reaches the 20 s end, after which the pager should move to index 2 and play
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        waitFor("the next video") { pager.currentItem == 2 && playingIn(player) }
    }

    /**
     * Collects every VideoPlayerView in the window, including those on neighbouring pages. It
     * reports true if any one of them plays, not only the one in sight.
     */
    private fun playingIn(activity: FragmentActivity): Boolean {
        val players = mutableListOf<VideoPlayerView>()
        fun collect(view: View) {
            if (view is VideoPlayerView) players.add(view)
            // Depth-first recursion over every ViewGroup's children, starting from the decor view.
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.window.decorView)
        return players.any { it.isPlaying }
    }

    /** Opens the player at the feed's video or livestream at this position by a tap, as the example's user does. */
    private fun openAt(host: VideoFeedExampleActivity, position: Int = 0): PlayerActivity {
        val list = host.feedView.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the feed") { list.childCount >= 3 }
        // Scrolling makes the adapter create a holder for that position even if it lay off screen.
        list.scrollToPosition(position)
        // findViewHolderForAdapterPosition returns null until the scroll's layout pass has run.
        waitFor("the cell") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Lets the click's handler start the player activity before its intent is taken.
        shadowOf(Looper.getMainLooper()).idle()
        // Consumes the started intent and builds the player from it, as in the feed test above.
        return Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** The view of this id on the page in sight (the pager keeps the pages beside it laid out too), or null. */
    private fun onPage(activity: FragmentActivity, id: Int): View? {
        // A match needs the id, isShown (the view and all its ancestors visible) and a non-empty
        // on-screen rectangle. The last check is what rules out the pager's neighbouring pages,
        // which are laid out but off screen.
        fun find(view: View): View? = when {
            view.id == id && view.isShown && view.getGlobalVisibleRect(android.graphics.Rect()) -> view
            // Searches depth-first and returns the first match in child order.
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)
    }

    @Test
    fun theShopVideosPollAndProductCardLieOverItAndACardOpensTheSheetWithTheProductAndTheHostsButtonStatus() {
        // Feed position 3 is the video that carries both a poll and a product card.
        val player = openAt(startExample(), 3)
        // Each lookup is a lambda, so it queries again on every call and sees views created or
        // rebound after earlier steps.
        val options = { onPage(player, com.zendevia.player.common.R.id.optionsRecyclerView) as RecyclerView? }
        // The poll's two options must be bound before their text is checked.
        waitFor("the poll") { options()?.childCount == 2 }
        assertTextShown(options()!!, "Blue")
        // The product cards view wraps its list: child 0 is the RecyclerView of cards.
        val cards = { (onPage(player, com.zendevia.shopping.R.id.productCardsView) as android.view.ViewGroup?)?.getChildAt(0) as RecyclerView? }
        waitFor("the product card") { cards()?.childCount == 1 }
        assertTextShown(cards()!!, "$19.50")
        cards()!!.getChildAt(0).performClick()
        val sheet = { onPage(player, com.zendevia.shopping.R.id.bottom_sheet_layout) }
        // The sheet counts as open only once the product's description text is actually shown
        // inside it.
        waitFor("the sheet") { sheet()?.let { com.pelnora.selfcare.OnScreen.find(it, "A warm scarf") }?.isShown == true }
        listOf("Red scarf", "$19.50", "A warm scarf").forEach { assertTextShown(sheet()!!, it) }
        // The product link's fallback image is expected to be visible on the sheet.
        assertShown(onPage(player, com.zendevia.shopping.R.id.iv_product_link_fallback))
        // its colours over its sizes: the Size row lists the sizes, L chooses the unit in green
        val colour = { onPage(player, com.zendevia.shopping.R.id.tv_color_value) as TextView? }
        // The colour must read "Red" and a colour swatch must be laid out before the swatch list
        // can be read.
        waitFor("the colours") { colour()?.text.toString() == "Red" && onPage(player, com.zendevia.shopping.R.id.ivProductColor) != null }
        assertShown(colour()!!)
        val swatches = onPage(player, com.zendevia.shopping.R.id.rv_color_images) as RecyclerView
        (0 until 2).forEach { assertShown(swatches.getChildAt(it).findViewById<View>(com.zendevia.shopping.R.id.ivProductColor)) }
        (assertTextShown(sheet()!!, "Size").parent as View).performClick()
        val sizes = { onPage(player, com.zendevia.shopping.R.id.rvOptions) as RecyclerView? }
        // The size list is expected to hold three rows: M, L and XL.
        waitFor("the sizes") { sizes()?.childCount == 3 }
        // the sold-out XL says so, M and L do not; chosen, its row on the sheet says so too
        val soldOut = { size: String -> (assertTextShown(sizes()!!, size).parent as View).findViewById<TextView>(com.zendevia.shopping.R.id.tv_unavailable) }
        assertEquals("Sold out", assertShown(soldOut("XL")).text.toString())
        // Only XL is sold out, so the label stays hidden on the M and L rows.
        listOf("M", "L").forEach { assertTrue(!soldOut(it).isShown) }
        (soldOut("XL").parent as View).performClick()
        // The chosen size's value on the sheet, a separate view from the rows of the size list.
        val size = { onPage(player, com.zendevia.shopping.R.id.tv_sub_title) as TextView? }
        val sizeSoldOut = { (size()!!.parent as View).findViewById<TextView>(com.zendevia.shopping.R.id.tv_unavailable) }
        // Waits until choosing XL has updated the sheet's size value.
        waitFor("XL chosen") { size()?.text.toString() == "XL" }
        // The sheet's own size row must show the sold-out label once XL is chosen.
        assertEquals("Sold out", com.pelnora.selfcare.OnScreen.scrolledTo(sizeSoldOut()).text.toString())
        (assertTextShown(sheet()!!, "Size").parent as View).performClick()
        // Reopening the size list must bind its three rows again before L can be tapped.
        waitFor("the sizes") { sizes()?.childCount == 3 }
        (assertTextShown(sizes()!!, "L").parent as View).performClick()
        // Choosing L switches the chosen unit, which the colour value shows as "Green".
        waitFor("the green unit") { colour()?.text.toString() == "Green" }
        // The sheet's size value now reads "L".
        assertEquals("L", assertShown(size()!!).text.toString())
        // L is in stock, so the sheet's size row hides its sold-out label.
        assertTrue(!sizeSoldOut().isShown)
        // Plays the host's part: the CTA status set on the public shopping API must reach the
        // sheet.
        FireworkSdk.getShopping().setCtaButtonStatus(Shopping.CtaButtonStatus.Loading)
        // A loader view must appear on the sheet once the status is Loading.
        waitFor("the button's loader") { onPage(player, com.zendevia.shopping.R.id.loader) != null }
        assertShown(onPage(player, com.zendevia.shopping.R.id.loader)!!)
        // its Back closes it: the page takes a finger's tap again, on the card the sheet opens anew
        tap(assertShown(onPage(player, com.zendevia.shopping.R.id.iv_navigate_back)!!))
        // onPage returns null once the sheet is gone or hidden.
        waitFor("the sheet closed") { sheet() == null }
        // A real tap on the same card must open the sheet again after it was closed.
        tap(assertShown(cards()!!.getChildAt(0)))
        waitFor("the sheet again") { sheet()?.let { com.pelnora.selfcare.OnScreen.find(it, "A warm scarf") }?.isShown == true }
    }

    @Test
    fun theOfferVideosCallToActionLiesOverItAndOpensTheOffer() {
        // Feed position 4 is the video that carries a call-to-action button.
        val player = openAt(startExample(), 4)
        val clicks = mutableListOf<CtaButtonClickAnalyticsEvent>()
        // The bus listener keeps only CTA click events and ignores everything else on the bus.
        val host = FwBusListener { if (it is CtaButtonClickAnalyticsEvent) clicks.add(it) }
        // The listener is registered only for the span of the tap, so events from other steps are
        // not collected.
        FireworkSdk.getAnalytics().register(host)
        waitFor("the call to action") { onPage(player, com.zendevia.cta.R.id.cta) != null }
        assertTextShown(onPage(player, com.zendevia.cta.R.id.cta)!!, "Shop now").performClick()
        FireworkSdk.getAnalytics().unregister(host)
        // the host hears of the tap; the video has no badge, so neither has the event
        assertEquals(listOf("Shop now" to null), clicks.map { it.label to it.videoInfo.badge })
        // peekNextStartedActivity checks for the intent without consuming it, so the next line can
        // still take it.
        waitFor("the offer") { shadowOf(player).peekNextStartedActivity() != null }
        // The offer opens as a URI on the local server's /offer path.
        assertEquals("${VideoSdkServer.BASE_URL}/offer", shadowOf(player).nextStartedActivity.dataString)
    }

    @Test
    fun theLiveCellsPageShowsItsTitleBarAndEnterWhichShowsTheChatHeartAndViewerCount() {
        // Feed position 5 is the livestream cell.
        val player = openAt(startExample(), 5)
        // The "Tap to enter" view must be present before the title bar's text is checked.
        waitFor("Tap to enter") { onPage(player, LiveR.id.tapToEnter) != null }
        assertTextShown(onPage(player, LiveR.id.title_bar)!!, "LIVE")
        assertTextShown(onPage(player, LiveR.id.title_bar)!!, "Live now")
        // Tapping it enters the stream; the chat input appears only after that.
        assertShown(onPage(player, LiveR.id.tapToEnter)!!).performClick()
        waitFor("the chat input") { onPage(player, LiveR.id.et_chat_input) != null }
        // After entering, the title bar shows the viewer count with the word "watching".
        assertTextShown(onPage(player, LiveR.id.title_bar)!!, "watching")
        assertShown(onPage(player, LiveR.id.heart)!!)
        // the product the channel highlights: its picture over the page
        val highlighted = { (onPage(player, LiveR.id.highlightProductsView) as RecyclerView?)?.getChildAt(0) }
        // The highlighted product counts as present only once it is shown and has been measured to
        // a non-zero height.
        waitFor("the highlighted product") { highlighted()?.isShown == true && highlighted()!!.height > 0 }
        assertShown(highlighted()!!)
        // its Emoji button opens the emoji picker and closes it again
        assertShown(onPage(player, LiveR.id.iv_emoji)!!).performClick()
        // The elvis operator binds tighter than >, so a missing picker counts as 0 items and the
        // wait continues.
        waitFor("the emojis") { (onPage(player, LiveR.id.emojiView) as RecyclerView?)?.childCount ?: 0 > 0 }
        assertShown((onPage(player, LiveR.id.emojiView) as RecyclerView).getChildAt(0))
        // A second tap on the same Emoji button closes the picker.
        onPage(player, LiveR.id.iv_emoji)!!.performClick()
        waitFor("the emojis closed") { onPage(player, LiveR.id.emojiView) == null }
        (assertShown(onPage(player, LiveR.id.et_chat_input)) as TextView).text = "Hello live"
        assertTextShown(onPage(player, LiveR.id.chat_input)!!, "Send").performClick()
        // the collapsed chat first tells of the new message; a tap on it scrolls it into the chat's visible part
        waitFor("the new message note") { onPage(player, LiveR.id.message_list_view)?.let { com.pelnora.selfcare.OnScreen.find(it, "1 new message") }?.isShown == true }
        assertTextShown(onPage(player, LiveR.id.message_list_view)!!, "1 new message").performClick()
        // The message counts as visible only once it has an on-screen rectangle, not merely when
        // it exists in the list.
        waitFor("the message") { onPage(player, LiveR.id.message_list_view)?.let { com.pelnora.selfcare.OnScreen.find(it, "Hello live") }?.getGlobalVisibleRect(Rect()) == true }
        assertTextShown(onPage(player, LiveR.id.message_list_view)!!, "Hello live")
        // in the chat the user may change his name: a finger on its offer, read whole, opens its dialog, whose Cancel
        // closes it; so again once a tap on a message has opened the chat out; the dialog saves the name typed
        onPage(player, LiveR.id.et_chat_input)!!.requestFocus()
        waitFor("Change your name") { onPage(player, LiveR.id.lblUpdateUsername) != null }
        val offer = { assertWholeText(assertTextShown(onPage(player, LiveR.id.update_username)!!, "Change your name")) }
        // Returns the latest alert dialog only while it is showing, so null means it was closed or
        // never opened.
        val dialog = { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        tap(offer())
        waitFor("the name dialog") { dialog() != null }
        // Cancel must close the dialog without saving anything.
        tap(assertTextShown(dialog()!!.window!!.decorView, "Cancel"))
        waitFor("the name dialog closed") { dialog() == null }
        val chat = onPage(player, LiveR.id.message_list_view)!!
        // The chat's collapsed height, kept so the wait below can tell when the chat has opened
        // out.
        val first = chat.height
        tap(assertTextShown(chat, "Hello live"))
        // Tapping a message opens the chat out; the view grows taller than the recorded height.
        waitFor("the chat opened out") { chat.height > first }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the offer lets one click in 500 ms
        tap(offer())
        waitFor("the name dialog") { dialog() != null }
        // Keeps this dialog instance, so its state can be checked after it closes.
        val naming = dialog()!!
        // Save looks disabled while the name is empty or blank, enabled once one is typed
        val save = assertTextShown(naming.window!!.decorView, "Save")
        // Pairs Save's text colour with its background colour; the cast assumes a plain colour
        // background.
        val looks = { save.currentTextColor to (save.background.current as android.graphics.drawable.ColorDrawable).color }
        // Save's look with an empty name, used as the baseline for "disabled".
        val disabled = looks()
        assertShown(naming.findViewById<TextView>(LiveR.id.etUsername)).text = " "
        // A blank name must leave Save looking exactly as it did with an empty one.
        assertEquals(disabled, looks())
        naming.findViewById<TextView>(LiveR.id.etUsername).text = "Ann"
        // A real name both enables Save and changes its colours away from the disabled baseline.
        assertTrue(save.isEnabled && looks() != disabled)
        assertTextShown(naming.window!!.decorView, "Cancel")
        save.performClick()
        // The dialog closes itself once Save has gone through.
        waitFor("the name saved") { !naming.isShowing }
        // The server's event log must hold a username update on the ls1 stream's socket that
        // carries the typed name.
        assertTrue(server.events().any { it.startsWith("socket:live_stream:ls1:username:update") && it.contains("Ann") })
        // a message sent then goes under that name, which a tap on the chat, opening it out, shows
        (onPage(player, LiveR.id.et_chat_input) as TextView).text = "Ann here"
        assertTextShown(onPage(player, LiveR.id.chat_input)!!, "Send").performClick()
        // Returns the row holding the sent text (the text view's parent), or null until it exists.
        val sent = { onPage(player, LiveR.id.message_list_view)?.let { com.pelnora.selfcare.OnScreen.find(it, "Ann here") }?.parent as View? }
        waitFor("the message") { sent()?.findViewById<View>(LiveR.id.tv_message)?.getGlobalVisibleRect(Rect()) == true }
        // A tap on the message opens the chat out, which brings its sender's name into view.
        tap(sent()!!.findViewById(LiveR.id.tv_message))
        waitFor("the name") { sent()?.findViewById<View>(LiveR.id.tv_user_name)?.getGlobalVisibleRect(Rect()) == true }
        // The message must go out under the newly saved name.
        assertEquals("Ann", assertShown(sent()!!.findViewById<TextView>(LiveR.id.tv_user_name)).text.toString())
        // a tap on the highlighted product opens its sheet, whose Back closes it again
        tap(assertShown(highlighted()!!))
        val sheet = { onPage(player, com.zendevia.shopping.R.id.bottom_sheet_layout) }
        waitFor("the product's sheet") { sheet()?.let { com.pelnora.selfcare.OnScreen.find(it, "A warm scarf") }?.isShown == true }
        tap(assertShown(onPage(player, com.zendevia.shopping.R.id.iv_navigate_back)!!))
        waitFor("the sheet closed") { sheet() == null }
        // the More sheet's Captions row, with the captions' state, opens their choice: the state a tap gives
        tap(assertShown(onPage(player, com.zendevia.player.common.R.id.imgMore)!!))
        val rows = { player.supportFragmentManager.fragments.firstOrNull { it is OptionMenuSheetDialogFragment }?.view
            ?.findViewById<RecyclerView>(com.zendevia.player.pager.R.id.menu_recycler_view) }
        waitFor("the Captions row") { rows()?.let { com.pelnora.selfcare.OnScreen.find(it, "Captions") } != null }
        val captions = assertTextShown(rows()!!, "Captions").parent as View
        // The Captions row's current state, read before the tap.
        val state = assertShown(captions.findViewById<TextView>(com.zendevia.player.pager.R.id.tv_option_menu_selection_result)).text.toString()
        captions.performClick()
        // After the tap, the list's first row shows the captions choice.
        val choice = { rows()?.getChildAt(0)?.findViewById<TextView>(com.zendevia.player.pager.R.id.tv_subtitle_selection_title) }
        waitFor("the captions' choice") { choice() != null }
        // The choice offers the opposite of the state read before: "Off" expects "On", and any
        // other state expects "Off".
        assertEquals(if (state == "Off") "On" else "Off", assertShown(choice()!!).text.toString())
    }

    @Test
    fun thePlayersMoreSheetSharesTheVideosLink() {
        // Opens the player at the first video, v1.
        val player = openAt(startExample())
        val more = { player.findViewById<View>(com.zendevia.player.common.R.id.imgMore) }
        // A width above zero shows the More control has been laid out and can take a click.
        waitFor("the more control") { more()?.isShown == true && more()!!.width > 0 }
        more()!!.performClick()
        val sheet = { player.supportFragmentManager.fragments.firstOrNull { it is OptionMenuSheetDialogFragment }?.view }
        val rows = { sheet()?.findViewById<RecyclerView>(com.zendevia.player.pager.R.id.menu_recycler_view) }
        // Waits until the menu list has bound at least one row.
        waitFor("the share row") { (rows()?.childCount ?: 0) > 0 }
        assertShown(sheet()!!.findViewById<View>(com.zendevia.player.pager.R.id.btn_back))
        // Picks the row titled "Share"; first() throws if no row carries that title.
        val share = (0 until rows()!!.childCount).map { rows()!!.getChildAt(it) }
            .first { it.findViewById<TextView>(com.zendevia.player.pager.R.id.tv_option_menu_selection_title).text.toString() == "Share" }
        share.performClick()
        waitFor("the chooser") { shadowOf(player).peekNextStartedActivity() != null }
        val chooser = shadowOf(player).nextStartedActivity
        // Sharing goes through the system chooser, which wraps the real intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text embeds the server's share link for v1.
        assertEquals("Watch this video ${VideoSdkServer.BASE_URL}/share?fw_video=v1", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aScheduledLivestreamsTrailerCountsDownToItsStartInAStoryBlock() {
        val host = startExample()
        // The story block replaces the example's feed view as the activity's content.
        val block = FwStoryBlockView(host)
        host.setContentView(block)
        // The story block is given a channel whose livestream is scheduled, with the countdown
        // switched on.
        block.init(host.supportFragmentManager, host, feedOf(FeedResource.Channel("scheduled-channel")), showLiveStreamCountdown = true)
        val title = { host.findViewById<TextView>(com.zendevia.player.pager.livestreamplayer.R.id.countDownTitle) }
        // Waits until the countdown title is shown and has text.
        waitFor("the countdown") { title()?.isShown == true && title()!!.text.isNotEmpty() }
        listOf(title(), host.findViewById<View>(com.zendevia.player.pager.livestreamplayer.R.id.btnRemindMe)).forEach { assertShown(it) }
        // The scheduled start as epoch milliseconds; the view is expected to count down to it.
        val start = java.time.Instant.parse("2030-01-07T10:00:00Z").toEpochMilli()
        // Whole days left, by integer division over 86 400 000 ms per day. For example, 10.9 days
        // left gives 10.
        val days = (start - System.currentTimeMillis()) / 86_400_000
        assertEquals("Live in", title()!!.text.toString())
        assertEquals("$days days", host.findViewById<TextView>(com.zendevia.player.pager.livestreamplayer.R.id.remaining).text.toString())
        // The expected date text is formatted with the JVM's default locale and time zone.
        assertEquals(java.text.SimpleDateFormat("EEE, d MMM 'at' HH:mm").format(java.util.Date(start)),
            host.findViewById<TextView>(com.zendevia.player.pager.livestreamplayer.R.id.dateTime).text.toString())
        // the 12 s trailer plays on: at its end it starts again (its player's position, not its bar: the SDK's one
        // progress loop per process, which fills the bars, does not reach this player after the earlier tests of this sandbox)
        waitFor("the trailer") { playingIn(host) }
        // 13 s of looper time carries the 12 s trailer past its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13))
        val trailer = onPage(host, com.zendevia.player.common.R.id.video_player_view) as VideoPlayerView
        // The player's position must be between 1 and 3 000 ms, which shows playback restarted
        // from the beginning.
        assertTrue(trailer.isPlaying && (trailer.exoPlayerView.player as com.zendevia.android.exoplayer2.ExoPlayer).currentPosition in 1..3_000)
        // on a device with no calendar app, a tap on its reminder leaves the countdown shown
        shadowOf(host.application).checkActivities(true)
        // The reminder tap must survive that failure and leave the countdown in place.
        tap(host.findViewById(LiveR.id.btnRemindMe))
        shadowOf(Looper.getMainLooper()).idle()
        assertShown(title())
    }

    @Test
    fun anEmptyFeedAndARefusedFeedReachTheHostsListeners() {
        val host = startExample()
        val list = host.feedView.findViewById<RecyclerView>(R.id.recycler_view)
        // The example's own feed must have loaded before the listener is set, so its states are
        // not recorded.
        waitFor("the example's own feed") { list.childCount >= 3 }
        val states = mutableListOf<FeedViewState>()
        host.feedView.setOnFeedViewStateListener { states.add(it) }
        // Initialising the same view again replaces its feed with the empty channel.
        host.feedView.init(feedOf(FeedResource.Channel("empty-channel")))
        // Both conditions must hold: EmptyFeed was reported and every cell is gone.
        waitFor("the empty state") { FeedViewState.EmptyFeed in states && list.childCount == 0 }

        val errors = mutableListOf<FwError>()
        // A new view that is never attached to the window still reports its load failure to the
        // error listener.
        FwVideoFeedView(host).apply { setOnErrorListener { errors.add(it) } }.init(feedOf(FeedResource.Channel("no-such-channel")))
        waitFor("the error") { errors.isNotEmpty() }
        // Only the first error is checked: loading the first page failed.
        assertTrue(errors[0] is VideoFeedError.LoadingFirstPageFailed)
    }

    @Test
    fun aFeedViewClosedBeforeItIsSetUpClosesQuietly() {
        val host = startExample()
        // a host that lets a feed view go before it set it up: it closes, the host's own feed stays
        FwVideoFeedView(host).destroy()
        val list = host.feedView.findViewById<RecyclerView>(R.id.recycler_view)
        // The example's own feed must load and lay out as usual afterwards.
        waitFor("the example's own feed") { list.childCount >= 3 }
    }

    @Test
    fun aFeedViewSetUpAgainAndAfterItWasClosedShowsItsFeedWithTheSpacingItWasGiven() {
        val host = startExample()
        val list = host.feedView.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the feed") { list.childCount >= 3 }
        // a host that sets its feed view up again with a 20 px spacing, closes it and sets the same view up again:
        // the feed is shown again, its cells 20 px apart
        val spaced = ViewOptions.Builder().layoutOption(LayoutOption.Builder().itemSpacing(20).build()).build()
        host.feedView.init(spaced)
        waitFor("the spaced feed") { list.childCount >= 3 }
        // The view is closed and then set up again with the same options.
        host.feedView.destroy()
        host.feedView.init(spaced)
        waitFor("the feed again") { list.childCount >= 3 }
        // After the second init, the same three captions appear in the same order.
        assertEquals(listOf("Red video", "Blue video", "Green video"), captions(list))
        // The horizontal gap between the first two cells must equal the 20 px spacing.
        assertEquals(20, list.getChildAt(1).left - list.getChildAt(0).right)
    }

    @Test
    fun theStoryBlockPlaysItsFeedInline() {
        val host = startExample()
        val block = FwStoryBlockView(host)
        host.setContentView(block)
        val states = mutableListOf<FeedLoadState>()
        block.setFeedLoadListener { states.add(it) }
        // Builder defaults carry no feed resource; the block loads its default feed.
        block.init(host.supportFragmentManager, host, ViewOptions.Builder().build())
        // The feed must be reported as loaded and a player must be playing inline.
        waitFor("the story block") { FeedLoadState.FeedLoaded in states && playingIn(host) }
        assertShown(onPage(host, com.zendevia.player.common.R.id.imgClose)!!) // its Full screen button
    }

    companion object {
        /**
         * build() throws when the client id is empty, which the init test relies on.
         */
        private fun config(clientId: String) =
            FireworkSdkConfig.Builder(RuntimeEnvironment.getApplication()).clientId(clientId)
                .addLivestreamPlayerInitializer(LivestreamPlayerStandin.Initializer()).build()

        /**
         * Set in startServer; the livestream test reads the server's event log through it.
         */
        private lateinit var server: VideoSdkServer

        /** The SDK is initialised once per test JVM, by whichever test needs it first. */
        private var initResult: String? = null

        /**
         * Runs once before this class's tests, so every test shares one server.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The started server is kept so tests can read its event log.
            server = VideoSdkServer.start()
        }

        /**
         * Runs once after every test in the class has finished.
         */
        @AfterClass
        @JvmStatic
        fun stopServer() {
            VideoSdkServer.stop()
        }
    }
}
