package com.zendevia.environmentsettings;

import jk.d_2;

/**
 * Returns Object and takes a continuation, the Java form of a suspending fetch.
 */
public interface EnvironmentSettingsRepository {
    Object fetch(d_2 continuation);
}
