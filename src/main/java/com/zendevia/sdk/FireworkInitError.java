/*
 * Two initialization error values are nested here. Each is a final class with a private
 * constructor and one shared INSTANCE, so callers tell them apart by identity or instanceof.
 */
package com.zendevia.sdk;

/**
 * FireworkSDK initialization error type.
 */
public interface FireworkInitError {

    final class InitializationError implements FireworkInitError {
        final public static FireworkInitError.InitializationError INSTANCE = new FireworkInitError.InitializationError();

        private InitializationError() {
        }
    }

    /**
     * SDK is already initialized.
     */
    final class AlreadyInitializedError implements FireworkInitError {
        final public static FireworkInitError.AlreadyInitializedError INSTANCE = new FireworkInitError.AlreadyInitializedError();

        private AlreadyInitializedError() {
        }
    }
}
