package com.zendevia.network.websocket;

import fl.Flow;

import java.util.Map;

import jk.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * WebSocket client with suspending connect and send and a flow of incoming messages.
 */
public interface WebSocketClient {

    /**
     * Changes the payload without reconnecting; the outcome is reported in the result rather than
     * thrown.
     */
    @NotNull
    WebSocketUpdatePayloadResult updatePayload(@NotNull Map<String, ?> payload);

    @Nullable
    Object connect(@NotNull Map<String, ?> params, @NotNull Continuation $completion);

    @NotNull
    WebSocketDisconnectResult disconnect();

    @Nullable
    Object sendMessage(@NotNull WebSocketMessage message, @NotNull Continuation $completion);

    @NotNull
    Flow getMessagesFlow();
}
