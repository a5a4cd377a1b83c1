/*
 * Stores the traffic sources string in key-value storage under one fixed key and reads it back
 * from that same key.
 */
package com.zendevia.datatracking.commerce.trafficsource.internal

import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.storage.KeyValueStorage

internal class KeyValueTrafficSourceRepository(private val storage: KeyValueStorage) : TrafficSourceRepository {
    override suspend fun saveTrafficSources(trafficSources: String) {
        storage.setValue(TRAFFIC_SOURCES_KEY, trafficSources)
    }

    /**
     * Returns whatever getString gives for the key, null included.
     */
    override suspend fun getTrafficSources(): String? = storage.getString(TRAFFIC_SOURCES_KEY)

    private companion object {
        const val TRAFFIC_SOURCES_KEY = "fw_traffic_sources"
    }
}
