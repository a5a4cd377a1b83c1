package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain;

import fl.e_2;

/**
 * Whether the viewer count should be shown, and the count itself.
 */
public interface ViewerCountRepository {
    e_2 getViewerCountEnabledFlow();

    e_2 getViewerCountFlow();
}
