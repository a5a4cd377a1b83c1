package com.zendevia.sessionmanager

/**
 * State of the session
 */
interface SessionState {
    /**
     * Identifier the state refers to; Created, Resumed and Paused all carry the same value until a
     * new session is generated.
     */
    val sessionId: String

    /**
     * Represents an instance of newly created session
     */
    data class Created(override val sessionId: String) : SessionState

    /**
     * Represents an instance of resumed session
     */
    data class Resumed(override val sessionId: String) : SessionState

    /**
     * Represents an instance of paused session
     */
    data class Paused(override val sessionId: String) : SessionState
}
