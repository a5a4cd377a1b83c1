/*
 * Holds the player's subtitle settings in one observable SubtitleState and saves the live-caption
 * switch and the chosen language to key-value storage. The init block reads the stored values, so
 * the first state a collector sees matches the last saved settings. Each public setter copies the
 * current state with one field changed and then writes that field to storage. The subtitle locales
 * of the current video are kept in a separate list, outside the observable state.
 */
package com.zendevia.player.common.widget.subtitle

import android.content.Context
import android.view.accessibility.CaptioningManager
import com.zendevia.common.video.VideoSubtitle
import com.zendevia.storage.KeyValueStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class SubtitleHelper(
    private val context: Context,
    private val keyValueStorage: KeyValueStorage,
) {

    /**
     * Backing flow for subtitleStateFlow. Each change replaces the whole SubtitleState through
     * copy, so collectors always receive a complete value.
     */
    private val _subtitleStateFlow = MutableStateFlow(SubtitleState())
    /**
     * Locales in the order passed to setSubtitleLocales. The list is empty until that method is
     * called.
     */
    private var subtitleLocales: MutableList<String> = mutableListOf()
    val subtitleStateFlow: StateFlow<SubtitleState> = _subtitleStateFlow

    init {
        val latestLiveCaptionState = getLatestLiveCaptionState()
        val latestSelectedSubtitleLanguage = getLatestSelectedSubtitleLanguage()
        // The fallback language marker means the default subtitle language was chosen
        val isDefaultEnabled = latestSelectedSubtitleLanguage == FALLBACK_SUBTITLE_LANGUAGE
        // With nothing stored, the state starts as language "en", live caption off and
        // isDefaultEnabled false. A stored "default" gives isDefaultEnabled true, with "default"
        // as the current language. Captioning starts enabled because of the constant, not because
        // of the device setting.
        _subtitleStateFlow.value = SubtitleState(
            currentSubtitleLanguage = latestSelectedSubtitleLanguage,
            isCaptioningEnabled = IS_CAPTIONS_ENABLED,
            isLiveCaptionOn = latestLiveCaptionState,
            isDefaultEnabled = isDefaultEnabled
        )
    }

    /**
     * Reads the device's caption setting and also writes it into the state. After this call,
     * isCaptioningEnabled follows the system instead of the constant.
     */
    private fun isSystemCaptionEnabled(): Boolean {
        return isSystemCaptionEnabled(context)
            .also {
                _subtitleStateFlow.value = _subtitleStateFlow.value.copy(isCaptioningEnabled = it)
            }
    }

    /**
     * Returns true or false depending on whether the user has enabled system captions in their device settings.
     */
    private fun isSystemCaptionEnabled(context: Context): Boolean {
        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
        return captioningManager.isEnabled
    }

    /**
     * Returns false when no value has been stored.
     */
    private fun getLatestLiveCaptionState(): Boolean {
        return keyValueStorage.getBoolean(LATEST_LIVE_CAPTION_STATE, false)
    }

    /**
     * Returns "en" when no language has been stored yet.
     */
    private fun getLatestSelectedSubtitleLanguage(): String {
        return keyValueStorage.getString(LATEST_SELECTED_SUBTITLE_LANGUAGE, DEFAULT_SUBTITLE_LANGUAGE)
    }

    private fun saveLatestLiveCaptionState(isEnabled: Boolean) {
        keyValueStorage.setValue(LATEST_LIVE_CAPTION_STATE, isEnabled)
    }

    private fun saveLatestSelectedSubtitleLanguage(selectedState: String) {
        keyValueStorage.setValue(LATEST_SELECTED_SUBTITLE_LANGUAGE, selectedState)
    }

    fun getCurrentSubtitleLanguage(): String? = subtitleStateFlow.value.currentSubtitleLanguage

    fun getLiveCaptionState(): Boolean = subtitleStateFlow.value.isLiveCaptionOn

    /**
     * First locale given to setSubtitleLocales, or null if the list is empty or was never set.
     */
    fun getSubtitleDefaultLocale(): String? = subtitleLocales.firstOrNull()

    /**
     * The value is saved so that the next SubtitleHelper restores it during construction.
     */
    fun setCurrentLiveCaptionState(isEnabled: Boolean) {
        _subtitleStateFlow.value = _subtitleStateFlow.value.copy(isLiveCaptionOn = isEnabled)
        saveLatestLiveCaptionState(isEnabled)
    }

    fun setCurrentSubtitleLanguage(language: String) {
        _subtitleStateFlow.value = _subtitleStateFlow.value.copy(currentSubtitleLanguage = language)
        saveLatestSelectedSubtitleLanguage(language)
    }

    /**
     * Only enabling saves anything: the stored language becomes the fallback marker, while
     * currentSubtitleLanguage in the state stays as it is. Disabling keeps the previously stored
     * language.
     */
    fun setDefaultSubtitleLanguage(isDefaultEnabled: Boolean) {
        _subtitleStateFlow.value = _subtitleStateFlow.value.copy(isDefaultEnabled = isDefaultEnabled)

        if (isDefaultEnabled)
            saveLatestSelectedSubtitleLanguage(FALLBACK_SUBTITLE_LANGUAGE)
    }

    fun setSubtitleLocales(subtitles: List<VideoSubtitle>) {
        // Replaces the whole list, one locale per VideoSubtitle in the given order. Its first
        // entry is what getSubtitleDefaultLocale returns.
        subtitleLocales = subtitles.map { it.locale } as MutableList<String>
    }

    /**
     * Snapshot emitted by subtitleStateFlow. The init block replaces these default values right
     * away.
     */
    data class SubtitleState(
        val currentSubtitleLanguage: String? = null,
        val isCaptioningEnabled: Boolean = false,
        val isLiveCaptionOn: Boolean = false,
        val isDefaultEnabled: Boolean = true,
    )

    companion object {

        /**
         * Keys under which the settings are stored. Changing them loses the values saved earlier.
         */
        private const val LATEST_LIVE_CAPTION_STATE = "LATEST_LIVE_CAPTION_STATE"
        private const val LATEST_SELECTED_SUBTITLE_LANGUAGE = "LATEST_SELECTED_SUBTITLE_LANGUAGE"
        private const val FALLBACK_SUBTITLE_LANGUAGE = "default"
        private const val DEFAULT_SUBTITLE_LANGUAGE = "en"
        private const val IS_CAPTIONS_ENABLED = true
    }
}
