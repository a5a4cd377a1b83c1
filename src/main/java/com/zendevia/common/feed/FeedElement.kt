/*
 * Defines the common read-only view of a feed item, plus a derived orientation flag. Because it is
 * sealed, its implementations are limited to this module and package, which lets a when over it be
 * exhaustive.
 */
package com.zendevia.common.feed

import com.zendevia.common.Interaction
import java.io.Serializable

sealed interface FeedElement : Serializable {

    companion object {
        const val serialVersionUID = 1L
    }

    val elementId: String?

    var elementFeedResource: FeedResource?

    val elementVariant: String?

    val elementShareUrl: String?

    val elementCaption: String?

    val elementIsFrameless: Boolean

    val elementVideoPosterUrl: String?

    val elementVideoPosterId: String?

    val elementLogo: String?

    val elementHeight: Int?

    val elementInteractions: List<Interaction>?

    val elementUrl: String?

    val elementWidth: Int?

    val elementIsAd: Boolean

    /**
     * A missing dimension counts as 0. For example, 1920 by 1080 gives true, while a square or two
     * nulls give false.
     */
    val elementIsHorizontal: Boolean
        get() {
            val width = elementWidth ?: 0
            val height = elementHeight ?: 0
            return width > height
        }
}
