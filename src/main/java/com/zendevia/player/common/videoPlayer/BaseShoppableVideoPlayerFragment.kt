/*
 * Adds a shopping overlay and product cards to a player fragment, but only when the fragment's
 * scope has a parent scope. The overlay's shown and dismiss listeners pause or resume the video,
 * hide or restore the other controls for accessibility, and turn on or off a back-press callback
 * that sends Back to the overlay. Overlay shopping events become tracking events carrying the feed
 * element id. Lifecycle overrides register the callback on attach, request hydration on resume,
 * hide the overlay in picture-in-picture and destroy it with the view. Subclasses supply products,
 * element id and overlay, and may react to open and close.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.product.Product
import com.zendevia.datatracking.EventTracker
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.shopping.ShoppingEventsMapper
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.ProductCardsView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

abstract class BaseShoppableVideoPlayerFragment : BasePlayerFragment() {

    private val eventTracker: EventTracker by lazyInject()
    private val pipObservable: PipObservable by lazyInject()

    /**
     * Set only by the overlay's shown and dismiss listeners. Picture-in-picture handling reads it
     * to decide whether to resume or pause.
     */
    var isShoppingOpen = false
        private set

    open val productCardsView: ProductCardsView? = null
    abstract val feedElementId: String
    abstract val products: List<Product>
    abstract val shoppingOverlay: ShoppingOverlay

    /**
     * For element id "abc" this gives {"_video_id": "abc"}. It is passed to every mapped shopping
     * tracking event.
     */
    private val feedElementPayload
        get() = mapOf(VIDEO_ID to feedElementId)

    /**
     * Initialization is skipped when the scope has no parent scope
     */
    private val initializationSkipped
        get() = scope.parentScope == null

    /**
     * Starts disabled so Back reaches other handlers. The shown listener enables it and the
     * dismiss listener disables it again.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            shoppingOverlay.backButtonPressed()
        }
    }

    /**
     * The parent scope id is set before prepare. The overlay is prepared only when there are
     * products, but all three listeners are attached even for an empty list.
     */
    private fun init(overlay: ShoppingOverlay) = with(overlay) {
        setParentScopeId(scope.scopeId)

        if (products.isNotEmpty()) {
            prepare(
                feedElement = feedElement,
                products = products,
                parentLifecycle = lifecycle,
                fragmentManager = childFragmentManager,
            )
        }

        setOnDismissListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingClosed)
            isShoppingOpen = false

            // Resume if this video is still the visible one to the user
            if (playerSharedViewModel.visibleElementId.value == feedElementId) {
                videoPlayerView.resume()
            }
            onShoppingClosed()
            updateNonShoppingOverlayAccessibility(true)
            // Without this, Back would keep going to the closed overlay instead of the usual
            // handlers.
            onBackPressedCallback.isEnabled = false
        }

        setOnShownListener {
            playerSharedViewModel.onEvent(PlayerSharedViewModel.UiEvent.OnShoppingOpened)
            isShoppingOpen = true

            videoPlayerView.pause()
            onShoppingOpen()
            updateNonShoppingOverlayAccessibility(false)
            onBackPressedCallback.isEnabled = true
        }

        setOnShoppingEventListener { event ->
            val trackingEvent = with(ShoppingEventsMapper) {
                event.toTrackingEvent(
                    feedElement = feedElement,
                    feedElementPayload = feedElementPayload,
                )
            }
            // Every overlay event is tracked through the injected tracker, one call per event.
            eventTracker.track(trackingEvent)
        }
    }

    open fun onShoppingClosed() = Unit

    open fun onShoppingOpen() = Unit

    /**
     * Product cards are visible when there are products and the player is not in a compact story block.
     */
    fun isProductCardsVisible(): Boolean {
        return products.isNotEmpty() && !isInCompactViewStoryBlock
    }

    private fun initShoppingCards() {
        productCardsView?.init(products)
        // Does nothing when productCardsView is null.
        productCardsView?.visibility = if (isProductCardsVisible()) View.VISIBLE else View.GONE
    }

    /**
     * NO_HIDE_DESCENDANTS hides each listed view and its children from screen readers while
     * shopping is open. YES restores them on dismiss.
     */
    private fun updateNonShoppingOverlayAccessibility(shouldBeVisible: Boolean) {
        val importantForAccessibility = if (shouldBeVisible) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
        closeView.importantForAccessibility = importantForAccessibility
        videoPlayerView.importantForAccessibility = importantForAccessibility
        titleView.importantForAccessibility = importantForAccessibility
        titleView.importantForAccessibility = importantForAccessibility
        muteToggle.importantForAccessibility = importantForAccessibility
        videoPlayerView.importantForAccessibility = importantForAccessibility
        btnMore.importantForAccessibility = importantForAccessibility
        previousNextPreviousVideoBinding.root.importantForAccessibility = importantForAccessibility
        productCardsView?.importantForAccessibility = importantForAccessibility
        (playPauseController as? ViewGroup)?.importantForAccessibility = importantForAccessibility
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returns before any overlay setup, so listeners, cards and the picture-in-picture
        // collector are never created for a scope without a parent.
        if (initializationSkipped) {
            return
        }

        init(shoppingOverlay)
        initShoppingCards()

        // In a compact story block, isProductCardsVisible is false, so the cards are set to GONE
        // even when products exist.
        if (isInCompactViewStoryBlock) {
            shoppingOverlay.hide()
            productCardsView?.visibility = if (isProductCardsVisible()) View.VISIBLE else View.GONE
            productCardsView?.onFullScreenStateChanged(isFullScreen = false)
        }

        // The collector is tied to the view lifecycle. Leaving picture-in-picture does not show
        // the overlay again.
        viewLifecycleOwner.lifecycleScope.launch {
            pipObservable.isInPipModeStateFlow.collectLatest { isInPipMode ->
                if (isInPipMode) {
                    shoppingOverlay.hide()
                }
            }
        }
    }

    /**
     * The cast needs the host context to be a FragmentActivity; any other context throws here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (initializationSkipped) {
            return
        }
        (context as FragmentActivity).onBackPressedDispatcher.addCallback(onBackPressedCallback)
    }

    override fun onResume() {
        super.onResume()

        if (initializationSkipped) {
            return
        }

        // Hydration is asked for only when the activity itself is resumed and there is at least
        // one product.
        if (requireActivity().lifecycle.currentState == Lifecycle.State.RESUMED) {
            if (products.isNotEmpty()) {
                shoppingOverlay.requestHydration()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // No initializationSkipped check here, so destroy runs on every view teardown.
        shoppingOverlay.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        if (initializationSkipped) {
            return
        }
        // Pairs with addCallback in onAttach under the same guard.
        onBackPressedCallback.remove()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        productCardsView?.onVisibilityChanged(isVisible)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // If the player is not currently being shown to the user, the video is not resumed.
        val isPlayerCurrentlyBeingShown = playerSharedViewModel.visibleElementId.value == feedElementId
        // Acts only while shopping is open. Entering picture-in-picture while this element is
        // visible resumes the video; leaving picture-in-picture pauses it, because the overlay is
        // still open.
        if (isShoppingOpen) {
            if (isInPictureInPictureMode && isPlayerCurrentlyBeingShown) {
                videoPlayerView.resume()
            } else {
                videoPlayerView.pause()
            }
        }
    }

    companion object {
        private const val VIDEO_ID = "_video_id"
    }
}
