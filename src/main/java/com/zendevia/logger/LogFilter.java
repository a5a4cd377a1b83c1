/*
 * Declares a single check that decides, from target, level, tag and an optional error, whether a
 * log message should be written.
 */
package com.zendevia.logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogFilter {

    boolean isLoggable(@NotNull LogTarget logTarget, @NotNull LogLevel logLevel, @NotNull String tag, @Nullable Throwable error);
}
