/*
 * Builds a value of type T from the supplied ParametersHolder.
 */
package com.zendevia.di.common;

public interface TypeFactory<T> {
    T build(ParametersHolder params);
}
