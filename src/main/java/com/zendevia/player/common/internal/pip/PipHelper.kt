/*
 * Tracks picture-in-picture state for a player and turns enter, resume and close requests into
 * one-shot events that other code collects. Callers push the config, the playing status and the
 * current PiP mode through the update methods. PipHelper derives from these whether PiP is allowed
 * and reads them again when enterPip, isInPipMode or closePip is called. pipConfig and the two
 * mutable state flows are shared state that every check reads, and resetPipConfig clears all three
 * together.
 */
package com.zendevia.player.common.internal.pip

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Rational

import com.zendevia.common.isPipAllowedInSettings
import com.zendevia.error.player.PipEnterError
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.pip.model.PipConfig
import com.zendevia.utility.SingleEventFlow

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.plus

internal class PipHelper(
    val context: Context
): PipController, PipCommander, PipObservable {
    override val contentId: String? = null

    private var pipConfig: PipConfig = PipConfig()
    private val isPlayerPlayingStateFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Recomputed only when the playing flag changes value, with config and settings read at that
     * moment. Collection starts with the first subscriber, and until then the value is false.
     */
    override val isPipAllowedStateFlow: StateFlow<Boolean> = isPlayerPlayingStateFlow.map { isPlayerPlaying ->
        isPlayerPlaying && isPipSupported() && pipConfig.isPipEnabledBySdk && isPipAllowedInSettings()
    }.stateIn(
        scope = MainScope() + CoroutineName("PipHelper"),
        started = SharingStarted.Lazily,
        initialValue = false
    )
    private val _isInPipModeStateFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isInPipModeStateFlow: StateFlow<Boolean> by this::_isInPipModeStateFlow
    override val resumePlayerEventFlow: MutableSharedFlow<Boolean> = SingleEventFlow()
    private val _enterPipEventFlow: MutableSharedFlow<Boolean> = SingleEventFlow()
    override val enterPipEventFlow: SharedFlow<Boolean> by this::_enterPipEventFlow
    private val _closePipEventFlow: MutableSharedFlow<Boolean> = SingleEventFlow()
    override val closePipEventFlow: SharedFlow<Boolean> by this::_closePipEventFlow

    /**
     * Clearing the playing flag also drives isPipAllowedStateFlow to false, and enterPip then
     * fails with NoActivePlayer unless autoResumeIfPaused is true.
     */
    override fun resetPipConfig() {
        pipConfig = PipConfig()
        isPlayerPlayingStateFlow.value = false
        _isInPipModeStateFlow.value = false
    }

    override fun updatePipConfig(pipConfig: PipConfig) {
        this.pipConfig = pipConfig
    }

    override fun updatePlayerStatus(isPlaying: Boolean, contentId: String) {
        isPlayerPlayingStateFlow.value = isPlaying
    }

    override fun updateIsInPipMode(isInPipMode: Boolean) {
        this._isInPipModeStateFlow.value = isInPipMode
    }

    override fun enterPip(
        autoResumeIfPaused: Boolean,
        onEntered: (Boolean) -> Unit,
        onError: (PipEnterError) -> Unit
    ) {
        val errorCallback = onError
        val successCallback = onEntered

        // Checks run in a fixed order, and only the first failing one is reported: device support,
        // then client config, then user settings, then playback.
        if (!isPipSupported()) {
            errorCallback(PipEnterError.NotSupported.INSTANCE)
            return
        }
        if (!pipConfig.isPipEnabledBySdk) {
            errorCallback(PipEnterError.DisabledByClient.INSTANCE)
            return
        }
        if (!isPipAllowedInSettings()) {
            errorCallback(PipEnterError.DisabledByUser.INSTANCE)
            return
        }
        // A paused player passes this check only when autoResumeIfPaused is true. For example,
        // paused with auto-resume set, the call goes on to emit a resume event before the enter
        // event.
        if (!isPlayerPlayingStateFlow.value && !autoResumeIfPaused) {
            //Can't enter pip mode without active player
            errorCallback(PipEnterError.NoActivePlayer.INSTANCE)
            return
        }
        // Here the callback gets true, meaning PiP was already active. A new request gets false.
        if (_isInPipModeStateFlow.value) {
            //Already in pip mode
            successCallback(true)
            return
        }

        if (!isPlayerPlayingStateFlow.value && autoResumeIfPaused) {
            resumePlayerEventFlow.tryEmit(true)
        }

        _enterPipEventFlow.tryEmit(true)
        //Success is reported optimistically; entering PiP itself is only requested through the emitted event.
        successCallback(false)
    }

    override val pipParams: PictureInPictureParams get() {
        val pipParamsBuilder = PictureInPictureParams.Builder().setAspectRatio(rational)
        // Auto-enter is only set on Android S and above, and it uses whatever the allowance flow
        // holds right now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pipParamsBuilder.setAutoEnterEnabled(isPipAllowedStateFlow.value)
        }
        return pipParamsBuilder.build()
    }

    override val embedInstanceId: String
        get() = pipConfig.embedInstanceId.orEmpty()

    override fun isInPipMode(contentId: String?): Boolean {
        // If contentId is null, return current PiP state otherwise compare embedInstanceId with provided contentId and return PiP state if they match.
        return (contentId == null || contentId == pipConfig.embedInstanceId) && isInPipModeStateFlow.value
    }

    override fun closePip(contentId: String?) {
        // If contentId is null, trigger close pip, otherwise close only if that instance is in PiP mode
        if (contentId == null || isInPipMode(contentId)) {
            _closePipEventFlow.tryEmit(true)
        }
    }

    private fun isPipSupported(): Boolean {
        return isPipSupported(context)
    }

    private fun isPipSupported(context: Context): Boolean {
        // Below Android N this reports no support without asking the package manager.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } else {
            false
        }
    }

    private fun isPipAllowedInSettings(): Boolean {
        return context.isPipAllowedInSettings()
    }

    private val rational: Rational
        get() = Rational(9, 16)
}
