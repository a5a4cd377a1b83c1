/*
 * Resolves a typed Key, given a ParametersHolder, through provide or provideOrNull.
 */
package com.zendevia.di.common;

public interface DiNode {
    <T> T provide(Key<T> key, ParametersHolder params);

    <T> T provideOrNull(Key<T> key, ParametersHolder params);
}
