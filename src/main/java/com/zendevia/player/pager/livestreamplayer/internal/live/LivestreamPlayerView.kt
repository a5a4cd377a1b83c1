/*
 * A custom frame layout inflates the player layout and lets callers fill a scene container, toggle
 * a progress spinner and show a debug label.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zendevia.uikit.R

class LivestreamPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val scene: FrameLayout
    private val progress: ProgressBar
    private val debugText: TextView

    /**
     * Inflation attaches the layout to this view, so the lookups below find its children; the
     * non-null vals must be assigned in this block.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fw__livestream_player_view, this, true)
        scene = findViewById(R.id.scene)
        progress = findViewById(R.id.progress)
        debugText = findViewById(R.id.debug_text)
    }

    fun addToScene(view: View) {
        scene.addView(view)
    }

    fun clearScene() {
        scene.removeAllViews()
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    fun setDebugText(string: String?) {
        // A null string hides the label, and any non-null string, even an empty one, shows it.
        debugText.visibility = if (string != null) View.VISIBLE else View.GONE
        debugText.text = string
    }
}
