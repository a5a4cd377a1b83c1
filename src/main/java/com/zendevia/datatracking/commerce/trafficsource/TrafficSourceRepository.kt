/*
 * Suspending save and read of the traffic sources as one string.
 */
package com.zendevia.datatracking.commerce.trafficsource

interface TrafficSourceRepository {
    suspend fun saveTrafficSources(trafficSources: String)

    suspend fun getTrafficSources(): String?
}
