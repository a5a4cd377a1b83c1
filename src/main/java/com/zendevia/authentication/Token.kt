package com.zendevia.authentication

/**
 * An access token of the SDK's REST API and the moment (epoch millis) it stops being valid.
 */
data class Token(val accessToken: String, val expiresAtMillis: Long) {

    fun isValid(now: Long = System.currentTimeMillis()): Boolean = accessToken.isNotEmpty() && now < expiresAtMillis

    /**
     * The given headers plus the authorization header of this token.
     */
    fun buildHeaders(headers: Map<String, String>): Map<String, String> = headers + (AUTHORIZATION to "Bearer $accessToken")

    companion object {
        const val AUTHORIZATION = "Authorization"
        val INVALID = Token("", 0L)
    }
}
