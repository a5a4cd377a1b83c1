/*
 * Builds a ToggleHub by wiring three toggle repositories into a CompositeToggleHub. One repository
 * is built from the Android context, one from key-value storage and one from an HTTP client.
 */
package com.zendevia.featuretoggle

import android.content.Context
import com.zendevia.featuretoggle.internal.CompositeToggleHub
import com.zendevia.featuretoggle.internal.DefaultToggleRepository
import com.zendevia.featuretoggle.internal.KeyValueToggleRepository
import com.zendevia.featuretoggle.internal.LocalToggleRepository
import com.zendevia.featuretoggle.internal.RemoteToggleRepository
import com.zendevia.featuretoggle.internal.ToggleMapper
import com.zendevia.featuretoggle.internal.ToggleRepository
import com.zendevia.network.http.HttpClient
import com.zendevia.storage.KeyValueStorage

public object ToggleHubFactory {
    private fun createDefaultToggleRepository(context: Context): ToggleRepository {
        return DefaultToggleRepository(context)
    }

    /**
     * The return type is LocalToggleRepository rather than ToggleRepository, unlike the other two
     * builders, and each call pairs the storage with a new ToggleMapper.
     */
    private fun createLocalToggleRepository(storage: KeyValueStorage): LocalToggleRepository {
        return KeyValueToggleRepository(storage, ToggleMapper())
    }

    private fun createRemoteToggleRepository(client: HttpClient): ToggleRepository {
        return RemoteToggleRepository(client)
    }

    public fun create(context: Context, httpClient: HttpClient, keyValueStorage: KeyValueStorage): ToggleHub {
        // Each call builds fresh repositories and passes them in the order default, local, then
        // remote.
        return CompositeToggleHub(createDefaultToggleRepository(context), createLocalToggleRepository(keyValueStorage), createRemoteToggleRepository(httpClient))
    }
}
