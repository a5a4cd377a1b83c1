/*
 * Points to one subtitle track for a video by key and locale, with every field required.
 */
package com.zendevia.common.video

import com.zendevia.json.SerializedName
import java.io.Serializable

data class VideoSubtitle(

	@SerializedName("key", order = 0)
	val key: String,

	@SerializedName("locale", order = 1)
	val locale: String,

	@SerializedName("url", order = 2)
	val url: String

) : Serializable {

	companion object {
		const val serialVersionUID: Long = 1L
	}
}
