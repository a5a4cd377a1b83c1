/*
 * Callback told when a story block enters or leaves fullscreen.
 */
package com.zendevia.player.common.storyblock;

public interface StoryBlockCommander {

    void onStoryBlockFullScreenChanged(boolean isFullscreen);
}
