/*
 * Reports, for a given string id, whether that item is in fullscreen.
 */
package com.zendevia.feed.fullscreen;

public interface FullscreenStateHolder {
    boolean isFullscreen(String id);
}
