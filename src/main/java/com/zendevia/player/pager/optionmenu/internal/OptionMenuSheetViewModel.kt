/*
 * Backs an options sheet for one feed element. Visibility flags are derived once at construction
 * into a state flow, and the current player is paused while the sheet lives and resumed when the
 * view model is cleared. UI events are turned into one-shot actions: open a URL, close, or show a
 * menu list. Subtitle and live caption choices go to the current player through the orchestrator
 * and to SubtitleHelper, and the menu item objects are changed in place. Those item lists stay
 * empty until OnOptionMenuClicked fills them, so a menu action sent earlier carries an empty list.
 */
package com.zendevia.player.pager.optionmenu.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.common.feed.BetweenVideoAd
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamProvider
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.share.ShareCurrentContentUseCase
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType.LIVE_CAPTION
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType.LIVE_CAPTION_OPTION
import com.zendevia.player.pager.optionmenu.internal.MoreOptionsType.SUBTITLE
import com.zendevia.player.pager.optionmenu.internal.OptionMenuScreenType.MENUS
import com.zendevia.player.pager.optionmenu.internal.OptionMenuScreenType.SUBTITLE_DETAILS
import com.zendevia.utility.SingleEventFlow
import com.zendevia.viewoptions.LogoConfig
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Constructor flags and the feed element are read only in init; changing them later has no effect
 * on the state.
 */
internal class OptionMenuSheetViewModel(
    feedElement: FeedElement,
    isPoweredByVisible: Boolean,
    isShareButtonVisible: Boolean,
    isCaptionVisible: Boolean,
    logoConfig: LogoConfig,
    private val brandUrl: String,
    private val shareCurrentContentUseCase: ShareCurrentContentUseCase,
    private val playerOrchestrator: PlayerOrchestrator,
    private val subtitleHelper: SubtitleHelper,
    private val pipObservable: PipObservable,
) : ViewModel() {

    /**
     * Every emission uses tryEmit, so nothing here suspends, and the Boolean it returns is
     * ignored.
     */
    private val _uiActionsFlow: MutableSharedFlow<UiAction> = SingleEventFlow()
    val uiActionsFlow: SharedFlow<UiAction>
        get() = _uiActionsFlow

    /**
     * Filled by addAll on each OnOptionMenuClicked, so a second click appends the items again
     * rather than replacing them.
     */
    private val optionMenuItems: MutableList<OptionMenuSelectionItem> = mutableListOf()
    /**
     * Items for the SUBTITLE_DETAILS screen, filled alongside optionMenuItems.
     */
    private val subtitleSelectionsItems: MutableList<OptionMenuSelectionItem> = mutableListOf()

    data class UiState(
        val caption: String,
        val isCaptionVisible: Boolean,
        val shareUrl: String,
        val isPoweredByVisible: Boolean,
        val isShareButtonVisible: Boolean,
        val isSubtitleButtonVisible: Boolean,
        val isLiveCaption: Boolean,
        val isLogoVisible: Boolean,
        val logoUrl: String,
    )

    /**
     * Assigned once in init and never updated afterwards, so the state stays fixed for the view
     * model's life.
     */
    private val _uiStatesFlow: MutableStateFlow<UiState>

    val uiStatesFlow: StateFlow<UiState>
        get() = _uiStatesFlow

    init {
        // A Video flagged as an ad hides the share button even when isShareButtonVisible is true.
        val isShowShareButton = if (feedElement is Video && feedElement.elementIsAd) {
            false
        } else {
            isShareButtonVisible
        }

        // True only for an AGORA livestream not in REPLAY; an AGORA replay is false, so its
        // subtitle button then depends on videoSubtitles alone.
        val isAgoraLive = feedElement is Livestream &&
            feedElement.providerInfo.name == LivestreamProvider.AGORA &&
            feedElement.status != LivestreamStatus.REPLAY

        // The when has no else branch, so a new FeedElement subtype needs a branch here and in
        // saveSubtitleList.
        val isSubtitleButtonVisible = when (feedElement) {
            is Video -> feedElement.videoSubtitles.isNotEmpty()
            is BeforeVideoAd -> feedElement.videoSubtitles.isNotEmpty()
            is BetweenVideoAd -> false
            is Livestream -> isAgoraLive || feedElement.videoSubtitles.isNotEmpty()
        }

        // The logo shows only when both a logo URL exists and logoConfig.showLogo is true.
        val logoUrl = feedElement.elementLogo
        _uiStatesFlow = MutableStateFlow(
            UiState(
                caption = feedElement.elementCaption.orEmpty(),
                isCaptionVisible = isCaptionVisible,
                shareUrl = feedElement.elementShareUrl.orEmpty(),
                isPoweredByVisible = isPoweredByVisible,
                isShareButtonVisible = isShowShareButton,
                isSubtitleButtonVisible = isSubtitleButtonVisible,
                isLiveCaption = isAgoraLive,
                isLogoVisible = (logoUrl != null && logoConfig.showLogo),
                logoUrl = logoUrl.orEmpty(),
            ),
        )

        // Store list of subtitles
        saveSubtitleList(feedElement)

        // Pause current player
        pauseCurrentPlayer()

        // Close the menu once picture-in-picture mode is entered
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled; a StateFlow hands over its current value
            // first, so a sheet created while already in PiP closes at once.
            pipObservable.isInPipModeStateFlow.collect { isInPip ->
                if (isInPip) {
                    _uiActionsFlow.tryEmit(UiAction.Close)
                }
            }
        }
    }

    sealed interface UiAction {
        data class OpenUrl(val shareUrl: String) : UiAction

        object Close : UiAction

        /**
         * Passes the live mutable list itself, so later in-place edits to the items are visible
         * through an earlier action.
         */
        data class MenuSelection(
            val items: List<OptionMenuSelectionItem>,
            val nextScreen: OptionMenuScreenType,
        ) : UiAction
    }

    sealed interface UiEvent {
        object OnBrandingLogoClicked : UiEvent

        object OnEmptyAreaClicked : UiEvent

        object OnShareButtonClicked : UiEvent

        object OnSubtitleSelectionClicked : UiEvent

        object OnSubtitleDefaultClicked : UiEvent

        data class OnBackButtonClicked(val screenType: OptionMenuScreenType) : UiEvent

        data class OnOptionMenuClicked(
            val optionMenuItems: List<OptionMenuSelectionItem>,
            val subtitleItems: List<OptionMenuSelectionItem>,
        ) : UiEvent

        data class OnSubtitleVisibilityChanged(val isVisible: Boolean) : UiEvent

        data class OnSubtitleLanguageChanged(val language: String) : UiEvent

        data class OnLiveCaptionOptionChanged(val isVisible: Boolean) : UiEvent
    }

    /**
     * Most subtitle and caption events apply the change, then emit MENUS with optionMenuItems so
     * the sheet returns to the main menu.
     */
    fun onUiEvent(uiEvent: UiEvent) {
        when (uiEvent) {
            UiEvent.OnBrandingLogoClicked -> {
                _uiActionsFlow.tryEmit(UiAction.OpenUrl(brandUrl))
            }

            is UiEvent.OnBackButtonClicked -> {
                // Back from the subtitle details screen returns to the main menu; from any other
                // screen it closes the sheet.
                if (uiEvent.screenType == SUBTITLE_DETAILS) {
                    _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems, MENUS))
                } else {
                    _uiActionsFlow.tryEmit(UiAction.Close)
                }
            }

            is UiEvent.OnSubtitleLanguageChanged -> {
                // Choosing a specific language turns default mode off first, then forces the
                // subtitles visible.
                subtitleHelper.setDefaultSubtitleLanguage(false)

                changeSubtitleLanguage(uiEvent.language)
                changeSubtitleVisibility(true)
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems, MENUS))
            }
            is UiEvent.OnSubtitleVisibilityChanged -> {
                subtitleHelper.setDefaultSubtitleLanguage(false)

                // The player and helper receive an empty locale, while the menu item's language
                // falls back to getCurrentSubtitleLanguage because updateCurrentSelectedLanguage
                // treats an empty string as absent.
                changeSubtitleLanguage("")
                changeSubtitleVisibility(uiEvent.isVisible)
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems, MENUS))
            }
            UiEvent.OnEmptyAreaClicked -> {
                _uiActionsFlow.tryEmit(UiAction.Close)
            }
            UiEvent.OnShareButtonClicked -> {
                // No action is emitted, so the sheet stays open after sharing.
                shareCurrentContentUseCase()
            }
            is UiEvent.OnOptionMenuClicked -> {
                optionMenuItems.addAll(uiEvent.optionMenuItems)
                subtitleSelectionsItems.addAll(uiEvent.subtitleItems)

                // The items are synced to current helper state only when subtitles apply: the live
                // caption flag for an AGORA live, otherwise the selected language.
                if (_uiStatesFlow.value.isSubtitleButtonVisible) {
                    if (_uiStatesFlow.value.isLiveCaption) {
                        updateCurrentLiveCaptionState()
                    } else {
                        updateCurrentSelectedLanguage()
                    }
                }

                _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems, MENUS))
            }
            is UiEvent.OnLiveCaptionOptionChanged -> {
                changeLiveCaptionVisibility(uiEvent.isVisible)
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems, MENUS))
            }
            is UiEvent.OnSubtitleSelectionClicked -> {
                // Opens the details screen; the items' state was set when OnOptionMenuClicked ran.
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(subtitleSelectionsItems, SUBTITLE_DETAILS))
            }
            is UiEvent.OnSubtitleDefaultClicked -> {
                // Marks the SUBTITLE items as default and tells the helper, and shows subtitles
                // without changing the current language.
                updateSubtitleDefaultState(true)
                changeSubtitleVisibility(true)
                _uiActionsFlow.tryEmit(UiAction.MenuSelection(optionMenuItems, MENUS))
            }
        }
    }

    /**
     * The order runs player, then helper, then items, so updateCurrentSelectedLanguage can fall
     * back to the language the helper now holds.
     */
    private fun changeSubtitleLanguage(locale: String) {
        playerOrchestrator.getCurrentPlayer()?.changeSubtitleLanguage(locale)

        subtitleHelper.setCurrentSubtitleLanguage(locale)

        updateCurrentSelectedLanguage(locale)
    }

    private fun changeSubtitleVisibility(visibility: Boolean) {
        playerOrchestrator.getCurrentPlayer()?.changeSubtitleVisibility(visibility)
    }

    /**
     * The helper is updated first because updateCurrentLiveCaptionState reads the state back from
     * it.
     */
    private fun changeLiveCaptionVisibility(visibility: Boolean) {
        subtitleHelper.setCurrentLiveCaptionState(visibility)
        updateCurrentLiveCaptionState()
    }

    private fun getCurrentSubtitleLanguage() = subtitleHelper.getCurrentSubtitleLanguage()

    /**
     * Does nothing if the orchestrator has no current player.
     */
    private fun pauseCurrentPlayer() {
        playerOrchestrator.getCurrentPlayer()?.pause()
    }

    private fun playCurrentPlayer() {
        playerOrchestrator.getCurrentPlayer()?.resume()
    }

    /**
     * A Livestream stores an empty locale list whatever its videoSubtitles hold, while the button
     * check in init does look at them.
     */
    private fun saveSubtitleList(feedElement: FeedElement) {
        val subtitles = when (feedElement) {
            is Video -> feedElement.videoSubtitles
            is BeforeVideoAd -> feedElement.videoSubtitles
            is BetweenVideoAd -> emptyList()
            is Livestream -> emptyList()
        }

        subtitleHelper.setSubtitleLocales(subtitles)
    }

    /**
     * Resumes the player paused in init, so the sheet leaves playback as it found it.
     */
    override fun onCleared() {
        playCurrentPlayer()

        super.onCleared()
    }

    /**
     * A non-empty language such as "fr" is used as given. For null or "", the helper's current
     * language is used, or "" if that is null. isDefault is copied from the helper's subtitle
     * state.
     */
    private fun updateCurrentSelectedLanguage(language: String? = null) {
        val languageToUpdate = language.let {
            it?.ifEmpty { null } ?: getCurrentSubtitleLanguage().orEmpty()
        } ?: ""
        optionMenuItems
            .forEach { option ->
                if (option.type == SUBTITLE) {
                    option.language = languageToUpdate
                    option.isDefault =
                        subtitleHelper.subtitleStateFlow.value.isDefaultEnabled
                }
            }
    }

    /**
     * Only SUBTITLE items change; the helper is set to default even when isDefault is false.
     */
    private fun updateSubtitleDefaultState(isDefault: Boolean) {
        optionMenuItems
            .forEach { option ->
                if (option.type == SUBTITLE) {
                    option.isDefault = isDefault
                }
            }
        subtitleHelper.setDefaultSubtitleLanguage(true)
    }

    /**
     * Reads the helper's live caption state once and applies it to LIVE_CAPTION items in the menu
     * and LIVE_CAPTION_OPTION items in the details list.
     */
    private fun updateCurrentLiveCaptionState() {
        val liveCaptionState = subtitleHelper.getLiveCaptionState()
        optionMenuItems.forEach { option ->
            if (option.type == LIVE_CAPTION) {
                option.isEnabled = liveCaptionState
            }
        }
        subtitleSelectionsItems.forEach { option ->
            if (option.type == LIVE_CAPTION_OPTION) {
                option.isEnabled = liveCaptionState
            }
        }
    }
}
