package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics;

/**
 * Analytics events raised while a livestream replay is playing.
 */
public interface ReplayEvent {

    /**
     * Singleton with a private constructor, so identity comparison against INSTANCE works.
     */
    public static final class ClickedHighlightedProduct implements ReplayEvent {
        public static final ClickedHighlightedProduct INSTANCE = new ClickedHighlightedProduct();
        private ClickedHighlightedProduct() { }
    }
}
