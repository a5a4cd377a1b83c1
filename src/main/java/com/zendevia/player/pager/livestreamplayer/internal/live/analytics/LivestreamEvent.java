package com.zendevia.player.pager.livestreamplayer.internal.live.analytics;

public interface LivestreamEvent {

    /**
     * Each event type is a stateless singleton, so callers can compare by identity against
     * INSTANCE; keep the constructors private to preserve that.
     */
    public static final class SendChat implements LivestreamEvent {
        public static final SendChat INSTANCE = new SendChat();
        private SendChat() { }
    }

    public static final class SendHeart implements LivestreamEvent {
        public static final SendHeart INSTANCE = new SendHeart();
        private SendHeart() { }
    }

    public static final class ClickedHighlightedProduct implements LivestreamEvent {
        public static final ClickedHighlightedProduct INSTANCE = new ClickedHighlightedProduct();
        private ClickedHighlightedProduct() { }
    }

    public static final class StartActiveWatch implements LivestreamEvent {
        public static final StartActiveWatch INSTANCE = new StartActiveWatch();
        private StartActiveWatch() { }
    }
}
