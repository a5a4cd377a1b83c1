/*
 * Computes a value once, on first read, using double-checked locking on a volatile field. Later
 * reads return the stored value without locking, and serialization writes an InitializedLazyImpl
 * instead, so serializing forces the computation.
 */
package com.zendevia.di.lazy

import java.io.Serializable

@PublishedApi
internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) :
    Lazy<T>,
    Serializable {
    companion object {
        const val serialVersionUID = 1L
    }

    private var initializer: (() -> T)? = initializer

    /**
     * Holds the sentinel until a result is stored, and volatile lets the unlocked fast path see
     * that write.
     */
    @Volatile
    private var _value: Any? = UninitializedValue
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            // Re-check under the lock so the initializer runs only once
            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer releases anything it captured, and later calls
                    // never reach it because the check above sees the stored value.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String = if (isInitialized()) value.toString() else {
        "Lazy value not initialized yet."
    }

    // Serializes as an already initialized lazy holding the computed value
    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
