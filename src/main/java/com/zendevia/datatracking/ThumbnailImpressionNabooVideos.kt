/*
 * Adds a prebuilt JSON array of video attributes under the "videos" key of a Naboo request's
 * attributes.
 */
package com.zendevia.datatracking

import com.zendevia.datatracking.internal.request.NabooRequestBuilder
import com.zendevia.datatracking.internal.request.NabooRequestScope

import org.json.JSONArray

internal class ThumbnailImpressionNabooVideos(
    private val nabooVideoAttrs: JSONArray,
) : (NabooRequestScope) -> Unit {

    /**
     * The cast throws unless the scope is a NabooRequestBuilder.
     */
    override fun invoke(addNabooRequest: NabooRequestScope) {
        (addNabooRequest as NabooRequestBuilder).attributes.put("videos", nabooVideoAttrs)
    }
}
