/*
 * Adds to BasicPlayer a nullable SurfaceView binding for rendering output.
 */
package com.zendevia.player.player

import android.view.SurfaceView

interface LightPlayer : BasicPlayer {
    fun setDisplay(surfaceView: SurfaceView?)
}
