/*
 * Tracks one app-wide session id across the process's foreground and background cycle and reports
 * each change to registered SessionObservers. The manager subscribes itself to the process
 * lifecycle as it is built. Each onStart sends Created on the first start, or after the session
 * has expired, with a new id in that case; otherwise it sends Resumed. Each onStop moves the
 * expiry 30 minutes past the stop time and sends Paused. Lifecycle callbacks and observer
 * registration all read and change the same id, observer set and expiry.
 */
package com.zendevia.sessionmanager.internal

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.sessionmanager.SessionObserver
import com.zendevia.sessionmanager.SessionState
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

internal class DefaultSessionManager(
    private val uuidGenerator: UUIDGenerator
) : SessionManager, DefaultLifecycleObserver {

    /**
     * The id exists from construction, so session can be read before the first onStart, which
     * reports this same id as Created.
     */
    private var currentSession: String = uuidGenerator.generate()
    private val sessionObservers: MutableSet<SessionObserver> = mutableSetOf()
    private var expirationTime: Long = getNewExpirationTime()
    private val firstLaunch: AtomicBoolean = AtomicBoolean(true)

    override val session: String
        get() = currentSession

    init {
        // If the process is already started, the lifecycle can call onStart during this call,
        // before any observer is registered, so that first Created reaches no one.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun registerSessionObserver(sessionObserver: SessionObserver) {
        sessionObservers.add(sessionObserver)
    }

    override fun deregisterSessionObserver(sessionObserver: SessionObserver) {
        sessionObservers.remove(sessionObserver)
    }

    /**
     * Start a new session if:
     * - this is the first app launch
     * - an existing session has expired
     * For all other cases resume existing session
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (firstLaunch.get()) {
            sessionObservers.forEach { it.onSessionStateChanged(SessionState.Created(currentSession)) }
            firstLaunch.set(false)
        } else {
            // Example: stop at time T sets expiry to T+1,800,000 ms; a start at T+29 min resumes,
            // while a start at exactly T+30 min creates a new id.
            if (getNow() >= expirationTime) {
                currentSession = uuidGenerator.generate()
                sessionObservers.forEach { it.onSessionStateChanged(SessionState.Created(currentSession)) }
            } else {
                sessionObservers.forEach { it.onSessionStateChanged(SessionState.Resumed(currentSession)) }
            }
        }
    }

    /**
     * Update session expiration date and pause session
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        expirationTime = getNewExpirationTime()
        sessionObservers.forEach { it.onSessionStateChanged(SessionState.Paused(currentSession)) }
    }

    companion object {
        /**
         * 1,800,000 ms fits in Int and widens to Long when added to the current time.
         */
        private const val SESSION_EXPIRATION_DURATION_IN_MILLIS = 1000 * 60 * 30 // 30 minutes

        private fun getNewExpirationTime(): Long {
            return getNow() + SESSION_EXPIRATION_DURATION_IN_MILLIS
        }

        private fun getNow(): Long {
            // Milliseconds since the epoch from the wall clock, so changing the device clock moves
            // expiry.
            return Calendar.getInstance().time.time
        }
    }
}
