package com.zendevia.ads;

import coroutines.Continuation;

/**
 * Suspend-style contract: the result is delivered through the continuation, and the return value
 * may be a suspension marker rather than the settings.
 */
public interface AdSettingsRepository {

    Object getEffectiveAdSettings(Continuation continuation);
}
