/*
 * Parses a VAST XML string on the IO dispatcher through one FwVastParser instance held by this
 * object. Empty input returns null without reaching the parser, and any exception the parser
 * throws is also turned into null.
 */
package com.zendevia.core.vastparser

import com.zendevia.core.vastparser.internal.FwVastParser
import com.zendevia.core.vastparser.vast.VastModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XmlVastParser {

    suspend fun parse(input: String): VastModel? = withContext(Dispatchers.IO) {

        if (input.isEmpty()) {
            return@withContext null
        }

        try {
            fwVastParser.parseVast(input)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Created once per XmlVastParser and reused by every call to parse.
     */
    private val fwVastParser = FwVastParser.newInstance()

    companion object {
        fun newInstance() = XmlVastParser()
    }
}
