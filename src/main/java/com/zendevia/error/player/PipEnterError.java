/*
 * Gives the PipEnterError failure cases as field-less singletons. Unlike LivestreamError, this
 * interface does not extend FwError, so its cases cannot be passed where an FwError is expected.
 */
package com.zendevia.error.player;

public interface PipEnterError {
    /**
     * Each case keeps its constructor private and exposes INSTANCE, so comparing with == against
     * INSTANCE identifies the case.
     */
    public final class SdkIsNotInitialized implements PipEnterError {
        public static final SdkIsNotInitialized INSTANCE = new SdkIsNotInitialized();

        private SdkIsNotInitialized() {
            super();
        }
    }

    public final class NoActivePlayer implements PipEnterError {
        public static final NoActivePlayer INSTANCE = new NoActivePlayer();

        private NoActivePlayer() {
            super();
        }
    }

    public final class NotSupported implements PipEnterError {
        public static final NotSupported INSTANCE = new NotSupported();

        private NotSupported() {
            super();
        }
    }

    public final class DisabledByClient implements PipEnterError {
        public static final DisabledByClient INSTANCE = new DisabledByClient();

        private DisabledByClient() {
            super();
        }
    }

    public final class DisabledByUser implements PipEnterError {
        public static final DisabledByUser INSTANCE = new DisabledByUser();

        private DisabledByUser() {
            super();
        }
    }
}
