/*
 * Base activity that ties an Android activity's picture-in-picture behaviour to an injected
 * PipController. Lifecycle overrides push config and PiP-mode state into the controller.
 * Coroutines started in onCreate collect the controller's flows to enter PiP, finish the activity
 * or refresh the PiP params. Each lifecycle override first finishes the activity if the SDK is not
 * initialized, and skips its work once the activity is flagged as recreated after process death.
 */
package com.zendevia.player.common.pip

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.SdkStateHolder
import com.zendevia.di.android.ScopeAwareActivity
import com.zendevia.di.android.scopeBounded
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.internal.pip.PipController
import com.zendevia.player.common.pip.model.PipConfig
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest

abstract class PipSupportFragmentActivity : ScopeAwareActivity() {

    private val pipController: PipController by lazyInject()

    val resumePlayerEventFlow: SharedFlow<Boolean> by lazy { pipController.resumePlayerEventFlow }

    var isRecreatedAfterProcessDeath: Boolean = false
        private set

    abstract fun isPipEnabledBySdk(): Boolean

    abstract fun getEmbedInstanceId(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        // Finish this activity in case of process death creation.
        // See isRecreatedAfterProcessDeath usages for more details.
        if (!scopeBounded()) {
            // Other overrides check this flag and return early, so this instance never touches the
            // controller.
            isRecreatedAfterProcessDeath = true
            finish()
            return
        }

        // These collectors run on lifecycleScope and are started only after both checks above
        // pass.
        lifecycleScope.launchWhenCreated {
            pipController.enterPipEventFlow.collect { enterPipMode() }
        }
        lifecycleScope.launchWhenCreated {
            pipController.closePipEventFlow.collect { finish() }
        }
        // Below API 26 there are no PiP params to set, so the allowed-state collector is not
        // started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        lifecycleScope.launchWhenCreated {
            // Every new allowed value re-sends the params, and a newer value cancels an update
            // still in progress.
            pipController.isPipAllowedStateFlow.collectLatest {
                setPipParams()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Rebuilds the config from the subclass's current values before sending params, the same
        // steps onStart takes.
        setupPip()
        setPipParams()
    }

    override fun onPictureInPictureModeChanged(isInPipMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig)
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        pipController.updateIsInPipMode(isInPipMode)
    }

    override fun onStart() {
        super.onStart()
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        setupPip()
        setPipParams()
        // Syncs the controller with the real PiP state, since the mode may have changed while the
        // activity was stopped.
        pipController.updateIsInPipMode(isInPictureInPictureMode)
    }

    override fun onStop() {
        super.onStop()
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        // The config is cleared here and built again by setupPip in the next onStart.
        pipController.resetPipConfig()
    }

    // PiP is entered manually here only below API 31.
    @SuppressLint("NewApi")
    override fun onUserLeaveHint() {
        if (!SdkStateHolder.isSdkInitialized()) {
            finish()
            return
        }
        if (isRecreatedAfterProcessDeath) return
        // Only start pip if it is allowed
        if (!pipController.isPipAllowedStateFlow.value) return
        // API 24 or 25 enters without params, and 26 to 30 passes the controller's params. On 31
        // and above no branch matches, so nothing is entered here.
        when (Build.VERSION.SDK_INT) {
            in 24.until(26) -> enterPictureInPictureMode()
            in 26..30 -> enterPictureInPictureMode(pipController.pipParams)
        }
        super.onUserLeaveHint()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    internal fun enterPipMode(): Boolean {
        // API 24 or 25 always returns true. From 26 up it returns the platform's result for
        // entering with params, and below 24 it returns false.
        return when (Build.VERSION.SDK_INT) {
            in 24.until(26) -> {
                enterPictureInPictureMode()
                true
            }

            in 26..Int.MAX_VALUE -> {
                enterPictureInPictureMode(pipController.pipParams)
            }

            else -> {
                false
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun setPipParams() {
        setPictureInPictureParams(pipController.pipParams)
    }

    private fun setupPip() {
        val pipConfig = PipConfig(
            embedInstanceId = getEmbedInstanceId(),
            isPipEnabledBySdk = isPipEnabledBySdk(),
        )
        pipController.updatePipConfig(pipConfig)
    }

    fun updatePlayerState(isPlaying: Boolean, contentId: String) {
        // Player status is not forwarded below API 26, matching the guard on the PiP params.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        pipController.updatePlayerStatus(isPlaying, contentId)
    }
}
