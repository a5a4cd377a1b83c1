/*
 * Callback that receives the new aspect ratio when the video size changes.
 */
package com.zendevia.player.listeners;

import com.zendevia.player.common.AspectRatio;

public interface VideoSizeChangedListener {
    void onVideoSizeChanged(AspectRatio aspectRatio);
}
