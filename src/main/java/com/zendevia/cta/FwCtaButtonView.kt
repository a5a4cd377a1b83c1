/*
 * Shows a call-to-action button over the video player, animates its label, and reports and opens
 * the action link when it is tapped. onViewCreated must run once the view sits in a tree with a
 * lifecycle owner: it binds DI, wires the animation manager callbacks and starts two coroutines,
 * one rendering each CtaViewState and one reacting to view model events. onPlayerVisibilityChanged
 * and the animation callbacks feed those events and the label values into the view model.
 * setCtaMode sizes the button for the injected mode and waits for layout when the root is not yet
 * measured.
 */
package com.zendevia.cta

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.cta.CtaButtonClickAnalyticsEvent
import com.zendevia.common.getUnwrappedContext
import com.zendevia.common.openUrl
import com.zendevia.cta.databinding.FwCtaBtnCtaBinding
import com.zendevia.cta.internal.AnimationsDone
import com.zendevia.cta.internal.CtaAnimationManager
import com.zendevia.cta.internal.CtaClick
import com.zendevia.cta.internal.CtaLabelHidden
import com.zendevia.cta.internal.CtaLabelShown
import com.zendevia.cta.internal.CtaTextAndStyle
import com.zendevia.cta.internal.CtaViewModel
import com.zendevia.cta.internal.CtaViewState
import com.zendevia.cta.internal.HideCta
import com.zendevia.cta.internal.OpenUrl
import com.zendevia.cta.internal.StartCtaAnimation
import com.zendevia.datatracking.TrackingEvent
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.common.feed.Video
import com.zendevia.uikit.R
import com.zendevia.uikit.getBadge
import com.zendevia.uikit.hasCta
import com.zendevia.uikit.toPlayable
import com.zendevia.utility.setOnSingleClick
import com.zendevia.viewoptions.CtaOption
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Acts as a ViewScopeComponent so that the lazy view model and the injected members resolve
 * against the CTA feature scope.
 */
class FwCtaButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    /**
     * Read during construction, before any of the lazy members below are touched.
     */
    override val scope: DiScope = getCtaFeatureScope()

    /**
     * Inflated eagerly in the constructor, so the binding exists before onViewCreated runs.
     */
    private val binding: FwCtaBtnCtaBinding = FwCtaBtnCtaBinding.inflate(
        LayoutInflater.from(context),
        this,
    )

    /**
     * The lazy delegates resolve on first access; ctaMode is first read either in
     * onPlayerVisibilityChanged or at the end of onViewCreated.
     */
    private val viewModel: CtaViewModel by lazyViewModel()

    private val ctaAnimationManager: CtaAnimationManager by lazyInject()

    private val ctaMode: CtaOption.CtaMode by lazyInject()

    /**
     * Copies one view state onto the button; GONE rather than INVISIBLE means a hidden button
     * takes no space.
     */
    private fun render(binding: FwCtaBtnCtaBinding, state: CtaViewState) {
        binding.cta.apply {
            visibility = if (state.isVisible) View.VISIBLE else View.GONE
            alpha = state.alpha
            text = state.text
            setBackgroundColor(state.backgroundColor)
        }
    }

    private fun setupAnimationManagerListeners() {
        // If there is no current feed element, the visit is not tracked and the flag stays false,
        // so a later call tries again. isViewVisible is set on every call either way, and
        // onPlayerVisibilityChanged reads it.
        ctaAnimationManager.onViewVisible = {
            // The visit is tracked only once per view model
            if (!viewModel.isCtaVisitTracked) {
                viewModel.feedRepository.getCurrentFeedElement()?.let { feedElement ->
                    viewModel.tracker.track(
                        TrackingEvent.VisitorEvent.CtaVisited(
                            variant = feedElement.elementVariant.orEmpty(),
                            id = feedElement.elementId.orEmpty(),
                            playable = feedElement.toPlayable(),
                        ),
                    )
                    viewModel.isCtaVisitTracked = true
                }
            }
            viewModel.isViewVisible.set(true)
        }
        // Each alpha frame rebuilds the label with the current background color from viewState, so
        // only the alpha changes; a null CTA text becomes an empty string.
        ctaAnimationManager.onAnimatedValueChanged = { value ->
            viewModel.ctaLabel.value = CtaTextAndStyle(
                text = viewModel.ctaText() ?: "",
                textAlpha = value,
                backgroundColor = viewModel.viewState.value.backgroundColor,
            )
        }
        // Colour counterpart of the alpha callback: keeps the current alpha and swaps in the
        // animated background colour.
        ctaAnimationManager.onAnimatedValueChangedColor = { value ->
            viewModel.ctaLabel.value = CtaTextAndStyle(
                text = viewModel.ctaText() ?: "",
                textAlpha = viewModel.viewState.value.alpha,
                backgroundColor = value,
            )
        }
        ctaAnimationManager.onAnimationsDone = {
            viewModel.events.tryEmit(AnimationsDone)
        }
    }

    /**
     * Decision table: when hidden, emit HideCta. When visible and the current element is a Video,
     * emit HideCta if it has products or no CTA text. Otherwise emit StartCtaAnimation the first
     * time, or AnimationsDone once the view has been seen. A null or non-Video element emits
     * nothing.
     */
    fun onPlayerVisibilityChanged(visible: Boolean) {
        if (!visible) {
            viewModel.events.tryEmit(HideCta)
        } else {
            val feedElement = viewModel.feedRepository.getCurrentFeedElement()
            if (feedElement is com.zendevia.common.feed.Video) {
                if (!feedElement.products.isNullOrEmpty()) {
                    viewModel.events.tryEmit(HideCta)
                } else {
                    val ctaText = viewModel.ctaText()
                    if (ctaText != null) {
                        // For example, when the player becomes visible again after the animation
                        // has run, isViewVisible is already true, so the label is shown at once
                        // without replaying the animation.
                        if (!viewModel.isViewVisible.get()) {
                            viewModel.events.tryEmit(StartCtaAnimation)
                        } else {
                            viewModel.events.tryEmit(AnimationsDone)
                        }
                    }
                    if (ctaText == null) {
                        viewModel.events.tryEmit(HideCta)
                    }
                }
            }
        }
        // The size mode is reapplied every time the player becomes visible, after the events are
        // emitted.
        if (visible) {
            setCtaMode(ctaMode)
        }
    }

    private fun setCtaMode(ctaMode: CtaOption.CtaMode) {
        with(binding.root) {
            // Before layout the root width can be 0 or stale, and COMPACT depends on it, so the
            // work waits for the next layout pass. The listener removes itself first, so it runs
            // only once.
            if (!isLaidOut || isLayoutRequested) {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v.removeOnLayoutChangeListener(this)
                        val margin = resources.getDimension(R.dimen.fw__space_normal).toInt()
                        when (ctaMode) {
                            CtaOption.CtaMode.FULL_WIDTH -> {
                                // FULL_WIDTH replaces the params entirely, so any earlier gravity
                                // is dropped; the width matches the parent minus the margins.
                                binding.cta.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                    setMargins(margin, 0, margin, 0)
                                }
                            }
                            CtaOption.CtaMode.COMPACT -> {
                                // COMPACT keeps the existing FrameLayout params, including
                                // gravity, and changes only width and margins; the cast fails if
                                // the params are of another type.
                                binding.cta.layoutParams = (binding.cta.layoutParams as FrameLayout.LayoutParams).apply {
                                    // For example, a 1080 px root gives (1080 * 0.5).toInt() = 540
                                    // px.
                                    width = (binding.root.width * COMPACT_RATIO).toInt()
                                    setMargins(margin, 0, margin, 0)
                                }
                            }
                            CtaOption.CtaMode.SIZE_TO_FIT -> {
                                // SIZE_TO_FIT wraps the text and centres the button in the frame.
                                binding.cta.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
                                    setMargins(margin, 0, margin, 0)
                                }
                            }
                        }
                    }
                })
            } else {
                // Same mapping as the deferred branch, applied immediately because the root
                // already has a valid width.
                val margin = resources.getDimension(R.dimen.fw__space_normal).toInt()
                when (ctaMode) {
                    CtaOption.CtaMode.FULL_WIDTH -> {
                        binding.cta.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            setMargins(margin, 0, margin, 0)
                        }
                    }
                    CtaOption.CtaMode.COMPACT -> {
                        binding.cta.layoutParams = (binding.cta.layoutParams as FrameLayout.LayoutParams).apply {
                            width = (binding.root.width * COMPACT_RATIO).toInt()
                            setMargins(margin, 0, margin, 0)
                        }
                    }
                    CtaOption.CtaMode.SIZE_TO_FIT -> {
                        binding.cta.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
                            setMargins(margin, 0, margin, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds DI to the view lifecycle before the listeners are set up or the flows are collected.
     * videoDurationInMillis is captured for every later StartCtaAnimation.
     */
    fun onViewCreated(videoDurationInMillis: Long) {
        // Throws IllegalArgumentException with this message if no LifecycleOwner is found in the
        // view tree.
        val lifecycleOwner = requireNotNull(this.findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }

        bindDiToViewLifecycle()
        setupAnimationManagerListeners()

        // Runs for the life of the owner's lifecycleScope and renders each emitted state in order.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.viewState.collect { newState -> render(binding, newState) }
        }

        lifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a handler that is still suspended when the next event arrives.
            // OpenUrl only opens the link when the unwrapped context is an Activity; otherwise the
            // event is ignored.
            viewModel.events.collectLatest { event ->
                when (event) {
                    StartCtaAnimation -> ctaAnimationManager.start(videoDurationInMillis)
                    AnimationsDone -> {
                        // AnimationsDone and HideCta both publish the current CTA text, or an
                        // empty string, and differ only in the label type.
                        viewModel.ctaLabel.value = CtaLabelShown(text = viewModel.ctaText() ?: "")
                    }
                    HideCta -> {
                        viewModel.ctaLabel.value = CtaLabelHidden(text = viewModel.ctaText() ?: "")
                    }
                    is OpenUrl -> {
                        (this@FwCtaButtonView.getUnwrappedContext() as? Activity)?.let { activity ->
                            openUrl(activity, event.url)
                        }
                    }
                }
            }
        }

        // A click produces a CtaClick only when the current element is a Video with a callToAction
        // and the CTA text is non-null; otherwise the tap does nothing.
        binding.cta.setOnSingleClick {
            val clickScreenEventValues = viewModel.feedRepository.getCurrentFeedElement()?.let { feedElement ->
                val callToAction = (feedElement as? com.zendevia.common.feed.Video)?.callToAction
                val ctaText = viewModel.ctaText()
                if (callToAction != null && ctaText != null) {
                    CtaClick(
                        ctaText,
                        callToAction.actionUrl,
                        callToAction.type,
                        callToAction.trackUrl,
                        feedElement.elementId.orEmpty(),
                        feedElement,
                    )
                } else {
                    null
                }
            }

            // Here feedElement is the CtaClick built above. It is tracked first, then reported,
            // then the URL may be opened.
            clickScreenEventValues?.let { feedElement ->
                viewModel.tracker.track(
                    TrackingEvent.VisitorEvent.CtaClicked(
                        id = feedElement.elementId,
                        actionUrl = feedElement.actionUrl,
                        actionType = feedElement.type,
                        trackUrl = feedElement.trackUrl.orEmpty(),
                        playable = feedElement.feedElement.toPlayable(),
                    ),
                )
                // Re-reads the current element for analytics; if it is now null, the report is
                // skipped but tracking and URL opening still happen.
                viewModel.feedRepository.getCurrentFeedElement()?.let { feedElementValue ->
                    with(feedElementValue.toPlayable()) {
                        // hasCta defaults to false when null, and feedId comes from
                        // embedInstanceId, not from feedInfo.
                        viewModel.analyticsReporter.report(
                            CtaButtonClickAnalyticsEvent(
                                label = feedElement.ctaText,
                                actionUrl = feedElement.actionUrl,
                                videoInfo = VideoInfo(
                                    id = id,
                                    caption = title.orEmpty(),
                                    duration = duration,
                                    badge = feedElementValue.getBadge(),
                                    playerHeight = height,
                                    playerWidth = width,
                                    hasCta = feedElementValue.hasCta() ?: false,
                                    isAd = feedElementValue.elementIsAd,
                                    hashtags = hashtags,
                                    feedType = viewModel.feedInfo.feedType,
                                    channelId = viewModel.feedInfo.channelId,
                                    playlistId = viewModel.feedInfo.playlistId,
                                    feedId = viewModel.embedInstanceId,
                                ),
                            ),
                        )
                    }
                }
                // Opening goes through the event flow, so it is handled by the collector started
                // above.
                if (viewModel.canOpenUrl) {
                    viewModel.events.tryEmit(OpenUrl(url = feedElement.actionUrl))
                }
            }
        }
        // Applies the initial size mode at creation, deferring to layout if needed.
        setCtaMode(ctaMode)
    }

    companion object {
        /**
         * In COMPACT mode the button is half the root's width.
         */
        private const val COMPACT_RATIO = 0.5
    }
}
