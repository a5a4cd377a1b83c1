/*
 * Turns VAST text into a VastModel or null; newInstance returns the internal implementation.
 */
package com.zendevia.core.vastparser.internal

import com.zendevia.core.vastparser.vast.VastModel

interface FwVastParser {

    fun parseVast(vastContent: String): VastModel?

    companion object {
        fun newInstance(): FwVastParser = FwVastParserImpl()
    }
}
