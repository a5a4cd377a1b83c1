package com.zendevia.authentication

interface Authenticator {
    /**
     * The current token, fetched again from the server when it is missing or expired. An invalid
     * token (isValid false) is returned when the server cannot be reached.
     */
    suspend fun getRefreshedToken(): Token
}
