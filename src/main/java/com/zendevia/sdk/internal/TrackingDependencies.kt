package com.zendevia.sdk.internal

import android.content.Context
import com.zendevia.datatracking.commerce.trafficsource.TrafficSourceRepository
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.sdk.internal.log.SdkLogger
import com.zendevia.utility.UniqueIdProvider
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * What FireworkSdk.startPlayer works with: the scope of the player it opens (the parent of the
 * player screen's scope) and the traffic-source tracking of the opened link.
 */
internal class TrackingDependencies(
    val context: Context,
    val uuidProvider: UniqueIdProvider,
    val trafficSourceRepository: TrafficSourceRepository,
) : ScopeComponent {
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var embedInstanceId: String = ""
    var viewOptions: ViewOptions = ViewOptions.Builder().build()
    override var scope: DiScope = EmptyScope()
    var logger: SdkLogger = SdkLogger()
}

/**
 * Keeps the query parameters of an opened video link, as traffic sources for purchase tracking.
 */
internal suspend fun TrackingDependencies.trackVideoUrl(url: String) {
    trafficSourceRepository.saveTrafficSources(url.substringAfter('?', ""))
}
