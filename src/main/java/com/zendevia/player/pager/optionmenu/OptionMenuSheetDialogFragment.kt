/*
 * Shows a translucent option sheet for one feed element, with a caption, a branding logo, an
 * optional circular logo and a two-level menu of share, subtitle and live-caption options. The
 * feed element, player mode and accessibility-focus flag arrive as arguments from `newInstance`
 * and are read back in `onViewCreated`, which builds the view model and starts two collectors.
 * State emissions drive the visible views and rebuild the menu lists, which go back to the view
 * model as an event. Action emissions open a URL, dismiss the sheet, or swap the adapter's items
 * for a new screen. Adapter clicks come back through the listener callbacks and are forwarded to
 * the view model as UI events.
 */
package com.zendevia.player.pager.optionmenu

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.openUrl
import com.zendevia.di.android.ScopeAwareDialogFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.player.common.makeFullScreen
import com.zendevia.player.common.widget.more.MoreOptionsViewHelper
import com.zendevia.player.pager.R
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentOptionMenuSheetBinding
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSelectionItem
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel.UiAction.Close
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel.UiAction.MenuSelection
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel.UiAction.OpenUrl
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel.UiEvent
import com.zendevia.player.pager.optionmenu.internal.OptionMenuSheetViewModel.UiState
import com.zendevia.utility.setOnSingleClick
import java.io.Serializable
import kotlinx.coroutines.launch
import com.zendevia.player.common.R as CommonR
import com.zendevia.uikit.R as UikitR

/**
 * Acts as its own adapter listener, so every menu row click lands in one of the override methods
 * below and becomes a view-model event.
 */
internal class OptionMenuSheetDialogFragment :
    ScopeAwareDialogFragment(),
    OptionMenuAdapter.OnMoreOptionItemClickListener {

    private var _binding: FwPlayerPagerFragmentOptionMenuSheetBinding? = null

    /**
     * Throws if read before `onCreateView` or after `onDestroyView`, the only window in which
     * `_binding` is set.
     */
    private val binding get() = _binding!!

    override val scope: DiScope = shareDialogFragmentScope

    private lateinit var viewModel: OptionMenuSheetViewModel

    /**
     * Created on first use with this fragment as the click listener, so the same adapter instance
     * keeps its current screen type across menu swaps.
     */
    private val adapter: OptionMenuAdapter by lazy { OptionMenuAdapter(this) }

    private val moreOptionsViewHelper by lazyInject<MoreOptionsViewHelper>()

    private val imageLoader: ImageLoader by lazyInject<ImageLoader>()

    // Flag to track if we need to move focus to the caption for accessibility
    private var requestAccessibilityFocus: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Translucent dialog theme without a title bar
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FwPlayerPagerFragmentOptionMenuSheetBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        // Clearing the binding here, and the visibility call after it, pair with the inflate and
        // the `true` notification made when the view is set up.
        _binding = null
        moreOptionsViewHelper.onMoreOptionsVisibilityChanged(false)
        super.onDestroyView()
    }

    /**
     * This and the other listener overrides hold no logic of their own; each click is turned into
     * one `UiEvent` so the view model decides the outcome.
     */
    override fun onLiveCaptionOptionChanged(captionOn: Boolean) {
        viewModel.onUiEvent(UiEvent.OnLiveCaptionOptionChanged(captionOn))
    }

    override fun onResume() {
        super.onResume()
        // Move accessibility focus to the caption when requested.
        if (requestAccessibilityFocus) {
            // Runs in `onResume` rather than at view creation, so the caption receives focus only
            // once the sheet is on screen.
            binding.tvCaption.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                null,
            )
        }
    }

    override fun onShareItemClick() {
        viewModel.onUiEvent(UiEvent.OnShareButtonClicked)
    }

    override fun onSubtitleChangeLanguage(language: String) {
        viewModel.onUiEvent(UiEvent.OnSubtitleLanguageChanged(language))
    }

    override fun onSubtitleDefault() {
        viewModel.onUiEvent(UiEvent.OnSubtitleDefaultClicked)
    }

    override fun onSubtitleItemClick() {
        viewModel.onUiEvent(UiEvent.OnSubtitleSelectionClicked)
    }

    override fun onSubtitleOff() {
        viewModel.onUiEvent(UiEvent.OnSubtitleVisibilityChanged(false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks only the root as not important for accessibility; its children, including the
        // caption and menu, are still exposed.
        ViewCompat.setImportantForAccessibility(
            binding.root,
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO,
        )
        // Balanced by the `false` notification in `onDestroyView`.
        moreOptionsViewHelper.onMoreOptionsVisibilityChanged(true)

        // A missing argument throws `IllegalArgumentException`; a value of another type throws
        // `ClassCastException` at the cast.
        val feedElement = (
            arguments?.getSerializableArg<Serializable>(FEED_ELEMENT_ARG)
                ?: throw IllegalArgumentException("Cannot proceed without feed element!")
            ) as FeedElement

        // Extract the accessibility focus flag from arguments
        requestAccessibilityFocus = arguments
            ?.getBoolean(REQUEST_ACCESSIBILITY_FOCUS_ARG, false) ?: false

        // Read the same way as the feed element, with the same two failure cases.
        val playerMode = (
            arguments?.getSerializableArg<Serializable>(PLAYER_MODE_ARG)
                ?: throw IllegalArgumentException("Cannot proceed without player mode!")
            ) as PlayerMode

        // Set background and shape based on player mode
        if (playerMode == PlayerMode.FIT_MODE) {
            binding.container.setBackgroundResource(UikitR.drawable.fw__bg_player_share_sheet_fit_mode)
            // In fit mode the container is clipped to its background's outline, so children cannot
            // draw outside the shaped sheet.
            binding.container.clipToOutline = true
        } else {
            binding.container.setBackgroundResource(UikitR.drawable.fw__bg_player_share_sheet_fullbleed)
            binding.container.makeFullScreen()
        }

        val brandingLogoUrl = getString(
            CommonR.string.fw_player_common__firework_branding_logo_url,
        )
        // The feed element and the branding logo URL are handed to the view-model factory as DI
        // parameters, in this order.
        val parameters = ParametersHolder(
            listOf(DiParameter(feedElement), DiParameter(brandingLogoUrl)),
        )
        val key = createKey("", OptionMenuSheetViewModel::class.java)
        val factory = summonFactory(key, parameters) as ViewModelProvider.Factory
        // The provider is keyed by the scope id as well as the class, so the view model is looked
        // up per scope and survives configuration changes of this fragment.
        viewModel = ViewModelProvider(this, factory)[
            key.getViewModelKey(scope.scopeId),
            OptionMenuSheetViewModel::class.java,
        ]

        with(binding) {
            moreOptionsContainer.menuRecyclerView.adapter = adapter

            // Both collectors run in the view lifecycle scope, so they stop when the view is
            // destroyed and never touch a null binding.
            observeUiActionFlow()
            observeUiStateFlow(feedElement)

            ivPoweredBy.setOnSingleClick {
                viewModel.onUiEvent(UiEvent.OnBrandingLogoClicked)
            }

            btnBack.setOnSingleClick {
                // Sends the adapter's current screen type so the view model can tell which screen
                // the back press leaves.
                viewModel.onUiEvent(
                    UiEvent.OnBackButtonClicked(adapter.optionMenuScreenType),
                )
            }

            // A tap on the root outside the sheet's controls is reported as an empty-area click.
            root.setOnSingleClick {
                viewModel.onUiEvent(UiEvent.OnEmptyAreaClicked)
            }
        }
    }

    private fun observeUiActionFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // `OpenUrl` launches the share URL, `Close` dismisses the sheet, and `MenuSelection`
            // replaces the adapter rows and refreshes the dividers for the new row count.
            viewModel.uiActionsFlow.collect { action ->
                when (action) {
                    is OpenUrl -> openUrl(requireActivity(), action.shareUrl)

                    is Close -> dismiss()

                    is MenuSelection -> {
                        adapter.setData(action.items, action.nextScreen)
                        recyclerViewDecorator(action.items.size)
                    }
                }
            }
        }
    }

    private fun observeUiStateFlow(
        feedElement: FeedElement,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each state emission updates the views and then rebuilds the menu lists from that
            // state.
            viewModel.uiStatesFlow.collect { state ->
                with(state) {
                    binding.tvCaption.text = caption
                    binding.tvCaption.isVisible = isCaptionVisible

                    // The options container is hidden only when both the share and subtitle
                    // buttons are hidden.
                    binding.moreOptionsContainer.root.isVisible =
                        isShareButtonVisible || isSubtitleButtonVisible
                    binding.ivPoweredBy.isVisible = isPoweredByVisible

                    buildOptionMenu(state, feedElement)

                    // The logo view is hidden without loading when `isLogoVisible` is false, so
                    // `logoUrl` is only used when shown.
                    if (isLogoVisible) {
                        binding.imgLogo.isVisible = true
                        showLogo(logoUrl)
                    } else {
                        binding.imgLogo.isVisible = false
                    }
                }
            }
        }
    }

    /**
     * Splits the menu into a first screen of entry points and a second screen of choices. Example:
     * share visible, live caption off, subtitles visible, a `Video` with locales "en" and "fr"
     * gives first [SHARE, SUBTITLE] and second [DEFAULT, LANGUAGE en, LANGUAGE fr, OFF]. With live
     * caption on it gives first [SHARE, LIVE_CAPTION] and second [LIVE_CAPTION_OPTION].
     */
    private fun buildOptionMenu(
        uiState: UiState,
        feedElement: FeedElement,
    ) {
        val firstScreenMenuItems = mutableListOf<OptionMenuSelectionItem>()
        val secondScreenMenuItems = mutableListOf<OptionMenuSelectionItem>()

        if (uiState.isShareButtonVisible) {
            firstScreenMenuItems.add(
                OptionMenuSelectionItem(MoreOptionsType.SHARE),
            )
        }

        if (uiState.isLiveCaption) {
            if (uiState.isSubtitleButtonVisible) {
                firstScreenMenuItems.add(
                    OptionMenuSelectionItem(MoreOptionsType.LIVE_CAPTION),
                )
            }
            // The live-caption option is added to the second screen even when the subtitle button
            // is hidden and no first-screen entry leads to it.
            secondScreenMenuItems.add(
                OptionMenuSelectionItem(MoreOptionsType.LIVE_CAPTION_OPTION),
            )
        } else {
            if (uiState.isSubtitleButtonVisible) {
                firstScreenMenuItems.add(
                    OptionMenuSelectionItem(MoreOptionsType.SUBTITLE),
                )
            }

            secondScreenMenuItems.add(OptionMenuSelectionItem(MoreOptionsType.DEFAULT))

            // A `BetweenVideoAd` has no subtitle list, so its second screen holds only DEFAULT and
            // OFF.
            val subtitles = when (feedElement) {
                is Video -> feedElement.videoSubtitles
                is BeforeVideoAd -> feedElement.videoSubtitles
                is Livestream -> feedElement.videoSubtitles
                is BetweenVideoAd -> emptyList()
            }
            subtitles.forEach { subtitle ->
                secondScreenMenuItems.add(
                    OptionMenuSelectionItem(
                        menuType = MoreOptionsType.LANGUAGE,
                        itemName = subtitle.locale,
                    ),
                )
            }
            secondScreenMenuItems.add(OptionMenuSelectionItem(MoreOptionsType.OFF))
        }

        // The lists are not shown directly; the view model receives them and answers with a
        // `MenuSelection` action that fills the adapter.
        viewModel.onUiEvent(
            UiEvent.OnOptionMenuClicked(
                firstScreenMenuItems,
                secondScreenMenuItems,
            ),
        )
    }

    /**
     * Called after every menu swap, so old decorations are removed first; otherwise each swap
     * would stack another divider.
     */
    private fun recyclerViewDecorator(
        menuSize: Int,
    ) {
        val recyclerView = binding.moreOptionsContainer.menuRecyclerView
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        // Dividers are added only between rows; with one row, or none, the list has no decoration.
        if (menuSize > 1) {
            val dividerItemDecoration = DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL,
            )
            // The `!!` throws if the divider drawable cannot be resolved.
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.fw_player_pager_recycler_view_divider,
                )!!,
            )
            binding.moreOptionsContainer.menuRecyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    private fun showLogo(
        logoUrl: String,
    ) {
        // The logo is drawn with a circular shape through the shared image loader.
        val buider = ImageLoaderConfig.Builder()
            .imageViewShape(ImageViewShape.Circular(true))

        imageLoader.load(
            imageUrl = logoUrl,
            imageView = binding.imgLogo,
            imageLoadingConfig = buider.build(),
        )
    }

    /**
     * The argument keys are private, so `newInstance` is the only shown way to build the arguments
     * that `onViewCreated` requires.
     */
    companion object {
        private const val FEED_ELEMENT_ARG = "feed_element_arg"
        private const val PLAYER_MODE_ARG = "player_mode_arg"
        private const val REQUEST_ACCESSIBILITY_FOCUS_ARG = "request_accessibility_focus_arg"

        fun newInstance(
            parentScopeId: String,
            feedElement: FeedElement,
            playerMode: PlayerMode,
            requestAccessibilityFocus: Boolean = false,
        ): OptionMenuSheetDialogFragment {
            return OptionMenuSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    // The parent scope id is stored under its own literal key, separate from the
                    // three companion constants.
                    putString("DI_PARENT_SCOPE_ID_ARG", parentScopeId)
                    putSerializable(FEED_ELEMENT_ARG, feedElement)
                    putSerializable(PLAYER_MODE_ARG, playerMode)
                    // The flag is stored as a serializable value and read back with `getBoolean`,
                    // which defaults to false if absent.
                    putSerializable(REQUEST_ACCESSIBILITY_FOCUS_ARG, requestAccessibilityFocus)
                }
            }
        }
    }
}

// Reads a serializable argument with the API matching the running platform version.
private inline fun <reified T : Serializable> Bundle.getSerializableArg(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // On API 33 and above the typed overload checks the class and returns null on a mismatch.
        getSerializable(key, T::class.java)
    } else {
        // Older platforms use the deprecated untyped call; the safe cast also turns a value of
        // another type into null.
        @Suppress("DEPRECATION")
        getSerializable(key) as? T
    }
