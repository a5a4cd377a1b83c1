package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation;

/**
 * Commands the announcement widget sends to its text animation.
 */
public interface AnnouncementUiAction {

    public static final class PlayAnimation implements AnnouncementUiAction {
        /**
         * Each action is a singleton, so handlers can compare by identity.
         */
        public static final PlayAnimation INSTANCE = new PlayAnimation();
        private PlayAnimation() { }
    }

    public static final class PauseAnimation implements AnnouncementUiAction {
        public static final PauseAnimation INSTANCE = new PauseAnimation();
        private PauseAnimation() { }
    }

    /**
     * Reset is separate from pause, so a later play does not resume mid-way.
     */
    public static final class ResetAnimation implements AnnouncementUiAction {
        public static final ResetAnimation INSTANCE = new ResetAnimation();
        private ResetAnimation() { }
    }
}
