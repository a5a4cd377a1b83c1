/*
 * Builds a KeyValueStorage by wrapping the given Context in KeyValueStorageImpl.
 */
package com.zendevia.storage

import android.content.Context
import com.zendevia.storage.internal.KeyValueStorageImpl

public object KeyValueStorageFactory {

    public fun create(context: Context): KeyValueStorage {
        return KeyValueStorageImpl(context)
    }
}
