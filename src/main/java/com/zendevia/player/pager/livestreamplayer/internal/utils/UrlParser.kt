/*
 * Finds URL-like substrings with an http, https, ftp or file scheme in a fixed text and reports
 * each one with its position.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import java.util.regex.Matcher
import java.util.regex.Pattern

internal class UrlParser(
    val text: String
) {

    fun getAllUrlsTextPositions(): List<UrlTextPositionResult> {
        val result = mutableListOf<UrlTextPositionResult>()

        val pattern = Pattern.compile(URL_REGEX)

        val matcher: Matcher = pattern.matcher(text)
        while (matcher.find()) {
            val url = matcher.group()
            val startPosition = matcher.start()
            val endPosition = matcher.end()
            result += UrlTextPositionResult(
                url = url,
                startIndex = startPosition,
                endIndex = endPosition
            )
        }
        return result
    }

    internal data class UrlTextPositionResult(
        val url: String,
        val startIndex: Int,
        val endIndex: Int,
    )

    private companion object {
        private const val URL_REGEX = "\\b(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]"
    }
}
