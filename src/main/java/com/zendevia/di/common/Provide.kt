package com.zendevia.di.common

/**
 * Resolves T from this node; throws when nothing is bound under the key.
 */
inline fun <reified T> DiNode.provide(qualifier: String = "", params: ParametersHolder = ParametersHolder()): T =
    provide(createKey(qualifier, T::class.java), params) as T? ?: error("No value found for type ${T::class.java}")

inline fun <reified T> DiNode.provideOrNull(qualifier: String = "", params: ParametersHolder = ParametersHolder()): T? =
    provideOrNull(createKey(qualifier, T::class.java), params) as T?
