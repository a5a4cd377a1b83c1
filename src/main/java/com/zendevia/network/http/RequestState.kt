package com.zendevia.network.http

sealed interface RequestState {
    /**
     * A 2xx answer with its body.
     */
    data class Success(val value: String) : RequestState

    /**
     * No answer (code null) or an answer outside 2xx.
     */
    data class Error(val e: Throwable, val code: Int? = null) : RequestState
}
