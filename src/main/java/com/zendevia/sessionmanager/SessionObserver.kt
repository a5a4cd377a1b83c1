/*
 * Callback for session state changes; being a fun interface, it can be given as a lambda.
 */
package com.zendevia.sessionmanager

fun interface SessionObserver {
    fun onSessionStateChanged(sessionState: SessionState)
}
