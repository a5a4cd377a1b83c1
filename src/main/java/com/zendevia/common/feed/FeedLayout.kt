/*
 * Layouts for showing the feed, each paired with a string value. HORIZONTAL's value is carousel.
 */
package com.zendevia.common.feed

import java.io.Serializable

enum class FeedLayout(val value: String?) : Serializable {
    GRID("grid"),
    HORIZONTAL("carousel"),
    VERTICAL("vertical");

    companion object{
        const val serialVersionUID: Long = 1
    }
}
