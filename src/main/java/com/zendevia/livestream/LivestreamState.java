package com.zendevia.livestream;

/**
 * Playback state of a livestream; both states are singletons with no data.
 */
public interface LivestreamState {

    final class Streaming implements LivestreamState {
        public static final LivestreamState.Streaming INSTANCE = new LivestreamState.Streaming();

        private Streaming() {}
    }

    final class Paused implements LivestreamState {
        public static final LivestreamState.Paused INSTANCE = new LivestreamState.Paused();

        private Paused() {}
    }
}
