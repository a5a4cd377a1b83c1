// Stand-in for ExoPlayer 2.17's PlayerMessage (renamed package; no registry serves it): a payload the player
// hands to its target when playback reaches the message's position.
package com.zendevia.android.exoplayer2;

import android.os.Looper;

public final class PlayerMessage {
    /** Receives a message's payload. */
    public interface Target {
        void handleMessage(int messageType, Object payload);
    }

    private final ExoPlayer player;
    final Target target;
    Object payload;
    Looper looper = Looper.getMainLooper();
    long positionMs;
    boolean deleteAfterDelivery = true;
    boolean delivered;

    PlayerMessage(ExoPlayer player, Target target) {
        this.player = player;
        this.target = target;
    }

    public PlayerMessage setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public PlayerMessage setLooper(Looper looper) {
        this.looper = looper;
        return this;
    }

    public PlayerMessage setPosition(long positionMs) {
        this.positionMs = positionMs;
        return this;
    }

    public PlayerMessage setDeleteAfterDelivery(boolean deleteAfterDelivery) {
        this.deleteAfterDelivery = deleteAfterDelivery;
        return this;
    }

    public PlayerMessage send() {
        player.addMessage(this);
        return this;
    }
}
