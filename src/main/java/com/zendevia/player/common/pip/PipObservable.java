package com.zendevia.player.common.pip;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Read-only view of picture-in-picture state for a single embed instance.
 */
public interface PipObservable {

    String getEmbedInstanceId();

    /**
     * Takes a content id, so a caller can ask about one item rather than about the instance as a
     * whole.
     */
    boolean isInPipMode(String contentId);

    StateFlow isInPipModeStateFlow();

    StateFlow isPipAllowedStateFlow();

    String getContentId();
}
