package com.zendevia.livestream.settings.domain;

import jk.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspending fetch of the multihost settings; the result is delivered through the continuation.
 */
public interface MultihostLivestreamSettingsRepository {
    @Nullable
    Object fetch(@NotNull Continuation $completion);
}
