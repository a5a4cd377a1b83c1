/*
 * Puts a prebuilt JSON array of video attributes under the "videos" key of a pixel request.
 */
package com.zendevia.datatracking

import com.zendevia.datatracking.internal.request.PixelRequestBuilder
import com.zendevia.datatracking.internal.request.PixelRequestScope

import org.json.JSONArray

internal class ThumbnailImpressionPixelVideos(
    private val pixelVideoAttrs: JSONArray,
) : (PixelRequestScope) -> Unit {

    /**
     * The scope must be a PixelRequestBuilder, or the cast throws.
     */
    override fun invoke(addPixelRequest: PixelRequestScope) {
        (addPixelRequest as PixelRequestBuilder).put("videos", pixelVideoAttrs)
    }
}
