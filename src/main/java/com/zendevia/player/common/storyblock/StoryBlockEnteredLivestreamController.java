/*
 * Tracks, per content id, whether a livestream is entered or exited.
 */
package com.zendevia.player.common.storyblock;

public interface StoryBlockEnteredLivestreamController {

    boolean isEntered(String contentId);

    void onLivestreamEntered(String contentId);

    void onLivestreamExited(String contentId);
}
