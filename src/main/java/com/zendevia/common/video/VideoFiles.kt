/*
 * Describes one encoded file of a video, with its URL and format plus optional watermark flag,
 * dimensions and type, usable with both Java serialization and the annotated JSON mapping.
 */
package com.zendevia.common.video

import com.zendevia.json.SerializedName
import java.io.Serializable

data class VideoFiles(

	@SerializedName("id", order = 0)
	val id: String,

	@SerializedName("fileUrl", order = 1)
	val fileUrl: String,

	@SerializedName("format", order = 2)
	val format: String,

	@SerializedName("hasWatermark", order = 3)
	val hasWatermark: Boolean?,

	@SerializedName("height", order = 4)
	val height: Int?,

	@SerializedName("width", order = 5)
	val width: Int?,

	@SerializedName("type", order = 6)
	val type: String?

) : Serializable {

	companion object {
		const val serialVersionUID: Long = 1L
	}
}
