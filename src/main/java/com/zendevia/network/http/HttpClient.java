package com.zendevia.network.http;

import jk.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes HTTP requests either suspending or by blocking the calling thread.
 */
public interface HttpClient {
    @Nullable
    Object execute(@NotNull HttpRequest request, @NotNull Continuation $completion);

    /**
     * Blocks the caller until done, so it must not run on the main thread.
     */
    @NotNull
    RequestState executeBlocking(@NotNull HttpRequest request);
}
