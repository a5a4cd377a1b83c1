/*
 * Eight statuses, each bound at declaration to a fixed visibility flag. Five are visible;
 * DISABLED, ERRORED and EXPIRED are not.
 */
package com.zendevia.common.livestream;

public enum LivestreamStatus {
    ACTIVE(true),
    COMPLETED(true),
    DISABLED(false),
    ERRORED(false),
    EXPIRED(false),
    IDLE(true),
    PAUSED(true),
    REPLAY(true);

    private final boolean isVisible;

    LivestreamStatus(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public final boolean isVisible() {
        return this.isVisible;
    }
}
