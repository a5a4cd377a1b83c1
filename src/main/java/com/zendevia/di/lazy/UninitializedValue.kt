package com.zendevia.di.lazy

/**
 * Marks a lazy value that has not been computed yet.
 */
internal object UninitializedValue
