package com.zendevia.sessionmanager

import com.zendevia.sessionmanager.internal.DefaultSessionManager
import com.zendevia.sessionmanager.internal.UUIDGenerator

object SessionManagerFactory {
    /**
     * Must be called on the main thread: the manager observes the process lifecycle.
     */
    fun create(): SessionManager = DefaultSessionManager(UUIDGenerator())
}
