/*
 * Models livestream failures as FwError subtypes with no fields. Each nested class has a private
 * constructor and one INSTANCE, so a check can use identity or instanceof, and the type alone
 * carries the reason.
 */
package com.zendevia.error.livestream;

import com.zendevia.error.FwError;

public interface LivestreamError extends FwError {
    public final class MissingLivestreamInitializer implements LivestreamError {
        public static final MissingLivestreamInitializer INSTANCE = new MissingLivestreamInitializer();

        private MissingLivestreamInitializer() {
            super();
        }
    }

    public final class InvalidPlaybackUrl implements LivestreamError {
        public static final InvalidPlaybackUrl INSTANCE = new InvalidPlaybackUrl();

        private InvalidPlaybackUrl() {
            super();
        }
    }

    public final class EngineFailed implements LivestreamError {
        public static final EngineFailed INSTANCE = new EngineFailed();

        private EngineFailed() {
            super();
        }
    }
}
