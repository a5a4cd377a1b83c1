/*
 * Holds an already computed value as a Lazy that always reports itself initialized and prints that
 * value.
 */
package com.zendevia.di.lazy

import java.io.Serializable

internal class InitializedLazyImpl<out T>(override val value: T) : Lazy<T>, Serializable {
    companion object {
        const val serialVersionUID = 1L
    }

    override fun isInitialized(): Boolean = true
    override fun toString(): String = value.toString()
}
