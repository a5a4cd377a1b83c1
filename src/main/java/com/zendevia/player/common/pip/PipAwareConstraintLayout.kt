/*
 * Hides every non-player child of this layout while its embed instance is in picture-in-picture,
 * then restores exactly those children. init subscribes to PipObservable on the view tree's
 * lifecycle scope, and onPipModeChanged records in hiddenInPip what it hid so the exit path undoes
 * only that.
 */
package com.zendevia.player.common.pip

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.GlobalDiScope
import com.zendevia.player.player.layout.FwPlayerView
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The container of a player page: while its embed instance is in picture-in-picture, only the
 * player views stay shown; the overlays come back when picture-in-picture ends.
 */
class PipAwareConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Only the children this layout itself made invisible; children that were already INVISIBLE or
     * GONE are never added, so they stay hidden after PiP ends.
     */
    private val hiddenInPip = mutableListOf<View>()

    fun init(embedInstanceId: String) {
        // Returns without subscribing when no PipObservable is bound or the view has no lifecycle
        // owner yet, so in those cases nothing reacts to PiP.
        val pipObservable = GlobalDiScope.provideOrNull<PipObservable>() ?: return
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        pipObservable.isInPipModeStateFlow.onEach {
            // The emitted value only triggers a recheck; isInPipMode(embedInstanceId) decides, so
            // the state of this instance, not the flow's Boolean, picks the branch.
            onPipModeChanged(pipObservable.isInPipMode(embedInstanceId))
        }.launchIn(lifecycleOwner.lifecycleScope)
    }

    private fun onPipModeChanged(isInPip: Boolean) {
        if (isInPip) {
            // A second true call hides nothing more, because the first call already made every
            // such child INVISIBLE and the filter skips it; hiddenInPip therefore gets no
            // duplicates.
            children.filter { it !is FwPlayerView && it.visibility == VISIBLE }.forEach {
                it.visibility = INVISIBLE
                hiddenInPip.add(it)
            }
        } else {
            // Views made visible by other code during PiP are left as they are; only the recorded
            // ones are reset, and the list is cleared for the next round.
            hiddenInPip.forEach { it.visibility = VISIBLE }
            hiddenInPip.clear()
        }
    }
}
