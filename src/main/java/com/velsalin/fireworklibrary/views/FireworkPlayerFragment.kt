/*
 * Hosts a full-screen, swipeable video feed in a ViewPager and connects it to a feed player, a
 * repository feed and analytics. loadFeed must be called to create the player and report
 * initialization, while onViewCreated reports that the view is inflated. The mediator waits for
 * both before it subscribes to player events and fills the adapter, either from cached videos or
 * from a fresh load. Page changes go from the pager listener through a 100 ms delayed
 * selectPosition into the player, which also decides when more pages are fetched. Pause and resume
 * store and restore the selected position, and onDestroy tears down handler callbacks,
 * subscriptions and coroutines.
 */
package com.velsalin.fireworklibrary.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.MediatorLiveData
import androidx.viewpager.widget.ViewPager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import com.google.android.gms.ads.MobileAds

import com.velsalin.fireworklibrary.FwSDK
import com.velsalin.fireworklibrary.models.Video

import java.util.ArrayList

import core.FeedEvent
import core.FeedPlayer
import core.FeedType
import core.PlaybackSettings
import core.R

import adapter.VideoPagerAdapter

import enums.EventType

import model.FeedResult
import model.PlayerEvent

import ni.b_2

import org.json.JSONObject

import state.PlayerState

import feeds.Feed
import feeds.FeedRepository

internal class FireworkPlayerFragment : Fragment(), CoroutineScope {
    private var rootView: View? = null

    private var overlayLayout: ConstraintLayout? = null

    private var titleView: TextView? = null

    /**
     * loadFeed sets this to false; while it stays true, onDestroy releases the player for feedId.
     */
    private var shouldRelease = true

    /**
     * Holds the position from before the last load-more trigger; loadLiveFeed restores
     * currentPosition to it when a load brings no new videos.
     */
    var previousPosition = 0
        private set

    var pageIndex: Int = 0
        set(pageIdx) {
            field = pageIdx
        }

    private var firstLoad = true

    /**
     * Holds the position at which more content was last requested; shouldLoadMore measures new
     * selections against it.
     */
    var currentPosition: Int = 0
        set(value) {
            field = value
        }

    /**
     * Integer.MIN_VALUE marks that no page has been selected yet, so the first onPageSelected
     * reports the direction "first" instead of comparing positions.
     */
    var lastPage: Int = Integer.MIN_VALUE
        set(page) {
            field = page
        }

    private var feedId: Int = 0

    var feed: Feed? = null
        private set

    var inLiveMode: Boolean = false
        set

    /**
     * onDestroy cancels this job, which stops every coroutine launched from this fragment,
     * including the initial-load delay and feed loads.
     */
    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    private var eventSubscription: b_2? = null

    var player: FeedPlayer? = null
        get() {
            return field
        }
        private set(value) {
            field = value
        }

    fun trackDismiss() {
        trackEvent("video_player:dismiss", feedAdapter.currentPosition)
    }

    /**
     * Start of the tap debounce window; setupGestures resets it, so single taps within one second
     * of setup or of the last handled tap are ignored.
     */
    private var lastTapTime = Long.MIN_VALUE

    private var liveSubscription: b_2? = null

    private var viewPager: FireworkViewPager? = null

    /**
     * savePosition stores a position here and resumePlayback restores it, then sets this to -1.
     */
    private var pendingPosition: Int = 0

    private fun selectPosition(position: Int) {
        // A negative position, such as the -1 that savePosition passes, pauses all playback and
        // leaves the adapter and player untouched.
        if (position < 0) {
            FwSDK.playbackController.pauseAll()
            return
        }

        feedAdapter.currentPosition = position
        player?.onVideoSelected(position, feedAdapter.videos[position])
        // currentPosition moves only when a new page load is triggered, so the next trigger is
        // measured from this point.
        if (shouldLoadMore(position, currentPosition, feedAdapter)) {
            loadLiveFeed()
            previousPosition = currentPosition
            currentPosition = position
        }
    }

    /**
     * True when the selection jumped more than two pages past the last trigger point or reached
     * the last loaded video. Example: currentPosition 3 and newPosition 6 gives 3 > 2, so it is
     * true; with 10 videos, newPosition 9 is the last index and is also true; moving from 3 to 5
     * in a list of 10 is false.
     */
    private fun shouldLoadMore(newPosition: Int, currentPosition: Int, adapter: VideoPagerAdapter): Boolean =
        (newPosition - currentPosition) > 2 || (newPosition == adapter.videos.size - 1)

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onActivityCreated(icicle: Bundle?) {
        super.onActivityCreated(icicle)

        // An orientation value of 1 locks the activity to landscape; any other value locks it to
        // portrait.
        if (FwSDK.screenOrientation == 1) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    val handler: Handler = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs on each change of the combined flag; the work starts only once both loadFeed and
        // onViewCreated have reported, in either order.
        mediator.observe(this) { ready ->
            if (ready == true) {
                subscribeToPlayerEvents()
                // Cached videos let the pager show content at once; without them the first page is
                // fetched from the feed.
                val cachedVideos = feed?.cachedVideos
                if (!cachedVideos.isNullOrEmpty()) {
                    feedAdapter.setVideos(cachedVideos)
                    pageIndex = pageIndex.coerceAtLeast(0)
                    launchInitialLoad()
                } else {
                    loadLiveFeed()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        isRetainInstance = false
        // The feed id comes from the fragment argument first, then from saved state, then from the
        // current field value.
        val tmpFeedId = savedInstanceState?.getInt("feed_id", feedId) ?: feedId
        feedId = arguments?.getInt("feed_id", tmpFeedId) ?: tmpFeedId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.player_background, null)))
        } else {
            activity?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.player_background)))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        icicle: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_firework_player, container, false)

        if (rootView != null) {
            titleView = rootView!!.findViewById(R.id.title) as TextView
            viewPager = rootView!!.findViewById(R.id.view_pager) as FireworkViewPager
            overlayLayout = rootView!!.findViewById(R.id.overlay)
        }

        return rootView
    }

    override fun onDestroy() {
        // Drops pending delayed selections and overlay posts so that none of them run after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        if (shouldRelease) {
            player?.release(feedId)
        }
        liveSubscription?.m()
        eventSubscription?.m()
        // takeUnless skips the cancel when the job is already cancelled.
        parentJob.takeUnless { it.isCancelled }?.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        titleView = null
        rootView = null
        // The view can be torn down while the fragment lives on, so the pager's touch listener and
        // adapter are detached, and the adapter contents, shown ad ids and current player state
        // are cleared.
        viewPager?.setOnTouchListener(null)
        viewPager?.adapter = null
        feedAdapter.clear()
        player?.shownAdIds?.clear()
        PlayerState.setCurrent(null)
        super.onDestroyView()
    }

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        val a = context.obtainStyledAttributes(attrs, R.styleable.FireworkFeed)
        a.recycle()
    }

    override fun onPause() {
        super.onPause()
        savePosition()
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("play_feed", feedAdapter.videos)
        outState.putInt("current_position", feedAdapter.currentPosition)
        outState.putInt("feed_id", feedId)
    }

    fun resumePlayback() {
        // The adapter is reattached here because onDestroyView detaches it.
        if (viewPager?.adapter == null) {
            viewPager?.adapter = feedAdapter
        }
        // With no videos loaded yet, pendingPosition is kept so that a later resume can apply it.
        if (feedAdapter.videos.size <= 0) {
            return
        }

        selectPosition(pendingPosition)
        pendingPosition = -1
    }

    fun savePosition() {
        // Remembers the visible position, then selectPosition(-1) pauses all playback.
        pendingPosition = feedAdapter.currentPosition
        selectPosition(-1)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPager?.setPagingEnabled(true)
        viewPager?.setSaveEnabled(false)
        // An offscreen limit of 1 keeps only the neighbouring page on each side alive.
        viewPager?.setOffscreenPageLimit(1)
        viewPager?.adapter = feedAdapter
        viewPager?.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(newPosition: Int) {
                super.onPageSelected(newPosition)

                // After the first page, moving forward tells the player about forward navigation
                // and logs the page being left as next_video. Moving backward logs it as
                // previous_video. Both set the play trigger to swipeplay.
                if (lastPage != Integer.MIN_VALUE) {
                    if (newPosition > lastPage) {
                        player?.setNavigationDirection("next")
                        trackEvent("video_player:next_video", lastPage)
                        player?.onForwardNavigation()
                    } else {
                        player?.setNavigationDirection("prev")
                        trackEvent("video_player:previous_video", lastPage)
                    }
                    player?.setPlayTrigger("swipeplay")
                } else {
                    player?.onForwardNavigation()
                    player?.setNavigationDirection("first")
                }

                lastPage = newPosition
                player?.setActivePosition(newPosition)

                handler.postDelayed({ selectPosition(newPosition) }, 100)
            }
        })
        // Reports the view half of the ready state to the mediator; loadFeed supplies the other
        // half.
        inflatedData.value = true

        // The tooltip overlay appears only once, because the flag is written as soon as the
        // overlay is scheduled, even before the 200 ms post runs.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "has_displayed_tooltip",
                false
            )
        ) {
            overlayLayout?.visibility = View.GONE
        } else {
            handler.postDelayed({ showOverlay() }, 200)
            // Set a flag to indicate that the tooltip has been displayed
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("has_displayed_tooltip", true).apply()
        }
        setupGestures()

        viewPager?.apply {
            // Returning false lets the pager keep handling swipes while the gesture detector sees
            // the same touches.
            setOnTouchListener { _, event ->
                gestureDetector?.onTouchEvent(event)
                false
            }
        }
    }

    private var gestureDetector: GestureDetector? = null

    private fun setupGestures() {
        val displayMetrics = context?.resources?.displayMetrics
        val screenWidth = displayMetrics?.widthPixels
        // Taps to the right of the first third of the screen advance. With a 1080 px wide screen
        // the threshold is 360 px, so a tap at x 500 goes to the next page and one at x 200 goes
        // back. Without display metrics a fixed 500 px is used.
        val toggleThreshold = if (screenWidth == null) 500 else screenWidth / 3

        lastTapTime = System.currentTimeMillis()
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                if (System.currentTimeMillis() - lastTapTime < 1000) {
                    return false
                }

                // While the overlay is showing, a tap only hides it; it does not change pages or
                // reset the debounce time.
                if(overlayLayout?.visibility == View.VISIBLE) {
                    overlayLayout?.visibility = View.GONE
                } else {
                    e?.let {
                        if (it.x.roundToInt() > toggleThreshold) {
                            viewPager?.setCurrentItem((viewPager?.currentItem ?: 0) + 1, true)
                        } else {
                            // From page 3 this moves to page 2; from page 0 it requests item -1.
                            viewPager?.setCurrentItem(viewPager?.currentItem?.minus(1) ?: 0, true)
                        }
                        lastTapTime = System.currentTimeMillis()
                    }
                }

                return false
            }
        })
    }

    private val initializedData = MutableLiveData<Boolean>()
    private val inflatedData = MutableLiveData<Boolean>()

    /**
     * Emits true only when both initializedData and inflatedData have delivered true; null values
     * are ignored, and the last known state of each source is kept.
     */
    private val mediator = MediatorLiveData<Boolean>().apply {
        var initializedState = false
        var inflatedState = false

        fun updateReadyState() {
            value = initializedState && inflatedState
        }

        addSource(initializedData) { ready ->
            ready?.let {
                initializedState = it
                updateReadyState()
            }
        }

        addSource(inflatedData) { ready ->
            ready?.let {
                inflatedState = it
                updateReadyState()
            }
        }

    }

    fun loadFeed(feedId: Int) {
        // Stops onDestroy from releasing the player.
        shouldRelease = false
        this.feedId = feedId
        feed = FeedRepository.getFeed(feedId)
        // The player is created only once; later calls change just the feed and the feed id.
        if (player == null) {
            val nextPlayer = FwSDK.createFeedPlayer(feedId)
            feedAdapter.setPlayer(nextPlayer)
            // Live mode is taken from pageIndex; showOverlay uses it to skip the tooltip on the
            // live starting page.
            inLiveMode = feedAdapter.isLive(pageIndex)

            titleView?.visibility = View.GONE

            initializedData.value = true

            subscribeToLiveViewers()

            nextPlayer.setPlayCount(0)
            nextPlayer.setAdPlayCount(0)

            player = nextPlayer
        }

        context?.let { ctx ->
            val applicationInfo = ctx.packageManager.getApplicationInfo(
                ctx.packageName, PackageManager.GET_META_DATA
            )
            // Mobile Ads is initialized only when the app's manifest meta-data contains the ads
            // application ID key.
            applicationInfo.metaData?.get("com.google.android.gms.ads.APPLICATION_ID")?.let {
                MobileAds.initialize(ctx)
            }
        }
    }

    private fun launchInitialLoad(){
        launch {
            // Waits 48 ms on the main dispatcher, then moves the pager to pageIndex without
            // animation. At index 0 the position is selected here directly; other indexes are
            // selected through the page listener after the pager moves.
            delay(48)
            viewPager?.setCurrentItem(pageIndex, false)
            if(pageIndex == 0){
                selectPosition(pageIndex)
            }
        }
    }

    private fun subscribeToLiveViewers() {
        // Subscribes to completedPositions only when auto-advance is enabled; each emitted
        // position is passed to autoAdvance.
        if (PlaybackSettings.isAutoAdvanceEnabled()) {
            liveSubscription = FwSDK.playbackController.completedPositions().o(ej.a_2.b()).e(mi.a_2.a())?.j { position ->
                autoAdvance(position)
            }
        }
    }

    private fun subscribeToPlayerEvents() {
        eventSubscription?.m()
        eventSubscription = player?.events()?.e(mi.a_2.a())?.o(ej.a_2.b())
            ?.j { kotlin.run { handlePlayerEvent(it) } }
    }

    private fun handlePlayerEvent(event: PlayerEvent) {
        // An ad event inserts FwSDK.adVideo whenever showAdsOnce is not true; otherwise the ad is
        // inserted only if its id is not in shownAdIds. A repeated once-only ad is skipped and the
        // player's pending-ad flag is cleared. All other events go to the adapter.
        if (event.type == EventType.VIDEO_AD) {
            val video = FwSDK.adVideo
            if (video != null) {
                val showEveryTime = player?.adSettings?.showAdsOnce != true
                val alreadyShown = player?.shownAdIds?.contains(video.id) == true
                if (showEveryTime) {
                    feedAdapter.insertAd(video)
                } else if (!alreadyShown) {
                    feedAdapter.insertAd(video)
                } else {
                    player?.setAdPending(false)
                }
            }
        } else {
            feedAdapter.onPlayerEvent(event)
        }
    }

    // Moves to the next page when the video at the current page has finished
    private fun autoAdvance(position: Int?) {
        if (activity?.isDestroyed == false || activity?.isFinishing == false) {
            val current = viewPager?.currentItem ?: 0
            // Advances only while the pager still shows the finished position; if the viewer has
            // already swiped from 4 to 5 when 4 completes, the pager stays put. A null position
            // never matches.
            if (current == position) {
                viewPager?.setCurrentItem((viewPager?.currentItem ?: 0) + 1, true)
            }
        }
    }

    val feedAdapter: VideoPagerAdapter by lazy {
        VideoPagerAdapter(childFragmentManager)
    }

    private fun trackEvent(name: String, position: Int) {
        // Drops events for positions outside the loaded videos, such as -1 or an index past the
        // end of the list.
        if(position >= 0 && feedAdapter.videos.size > position){
            val contextData = JSONObject()
            contextData.put("_video_id", feedAdapter.videos[position].id ?: "")
            contextData.put("variant", feedAdapter.videos[position].variant ?: "")
            contextData.put("oauth_app_uid", FwSDK.oauthAppUid)
            contextData.put("app_context_type", "embed_player")
            contextData.put(
                "context",
                player?.getContextName(player?.feedType ?: FeedType.DISCOVER)
            )
            // Dismiss events record "back" when no dismissSource was set and "click_x" otherwise,
            // then clear the source for the next dismissal.
            if (name == "video_player:dismiss") {
                if (player?.dismissSource.isNullOrEmpty()) {
                    contextData.put("dismiss_action", "back")
                } else {
                    contextData.put("dismiss_action", "click_x")
                }
                player?.dismissSource = ""
            }
            FwSDK.trackEvent(name, player, contextData)
        }
    }

    private fun loadLiveFeed() {
        launch(FwSDK.feedContext) {
            // Every outcome other than Success rolls currentPosition back to previousPosition, so
            // a later selection can trigger the load again. Error also reports
            // LoadingContentFailed with the current video count, and Exhausted marks the end of
            // the adapter's list.
            val response = feed?.loadMore(2)
            val additionalPages: List<Video>? = when (response) {
                null -> null

                is FeedResult.Success -> {
                    response.videos
                }

                is FeedResult.Error -> {
                    FwSDK.notifyFeedEvent(
                        FeedEvent.LoadingContentFailed,
                        feedAdapter.videos.size.toString()
                    )
                    currentPosition = previousPosition
                    null
                }

                is FeedResult.Exhausted -> {
                    feedAdapter.setEndReached(true)
                    currentPosition = previousPosition
                    null
                }

                else -> {
                    currentPosition = previousPosition
                    null
                }
            }

            additionalPages?.let {
                // When videos are already present, the new ones are appended and ContentLoaded
                // reports the new total. When the adapter is empty, the results become the whole
                // list, and the pager jumps to pageIndex, clamped to at least 0, and selects it.
                if (feedAdapter.videos.size > 0) {
                    feedAdapter.addVideos(
                        ArrayList(it)
                    )
                    FwSDK.notifyFeedEvent(
                        FeedEvent.ContentLoaded,
                        feedAdapter.videos.size.toString()
                    )
                    feedAdapter.notifyDataSetChanged()
                } else {
                    feedAdapter.setVideos(it)
                    pageIndex = pageIndex.coerceAtLeast(0)
                    viewPager?.setCurrentItem(pageIndex, false)
                    selectPosition(pageIndex)
                }
            }
        }
    }

    /**********OVERLAY***********/
    private fun showOverlay() {
        // The tooltip is not shown in live mode while the pager is still on the starting
        // pageIndex.
        if(inLiveMode && pageIndex == viewPager?.currentItem){
            return
        }

        overlayLayout?.visibility = View.VISIBLE
    }
}
