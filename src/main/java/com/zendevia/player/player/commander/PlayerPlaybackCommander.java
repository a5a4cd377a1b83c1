package com.zendevia.player.player.commander;

import com.zendevia.player.common.Playable;

/**
 * Loads a playable and plays, pauses, resumes, stops or releases it.
 */
public interface PlayerPlaybackCommander {
    void prepare(Playable playable, boolean playWhenReady);

    void play();

    void pause();

    void playPause();

    void resume();

    void stop();

    void release();
}
