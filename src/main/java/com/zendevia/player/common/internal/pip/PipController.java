package com.zendevia.player.common.internal.pip;

import android.app.PictureInPictureParams;

import com.zendevia.player.common.pip.model.PipConfig;

import fl.z_2;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Contract for picture-in-picture state: callers push mode, config and player status in; observers
 * read permission and event flows out.
 */
public interface PipController {

    void updateIsInPipMode(boolean isInPipMode);

    void updatePipConfig(PipConfig pipConfig);

    void resetPipConfig();

    void updatePlayerStatus(boolean isFullScreen, String contentId);

    StateFlow isPipAllowedStateFlow();

    /**
     * The returned type is kept as it stands; it carries enter events, alongside the close and
     * resume flows below.
     */
    z_2 getEnterPipEventFlow();

    z_2 getClosePipEventFlow();

    z_2 getResumePlayerEventFlow();

    PictureInPictureParams getPipParams();
}
