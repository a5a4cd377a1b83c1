package com.zendevia.livestream;

import com.zendevia.common.livestream.LivestreamStreamer;

import fl.StateFlow;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Controls a livestream with several hosts.
 */
public interface LivestreamMultihostController {

    /**
     * Observable transcription text; readers always get the current value.
     */
    @NotNull
    StateFlow<String> getTranscriptionStringState();

    void updateActiveStreamers(@NotNull Set<LivestreamStreamer> streamers);
}
