package com.pelnora.selfcare.controls;

import android.content.Context;
import android.os.SystemClock;

import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

/**
 * A timed app session (freemium or not) with the data it was started with. The application
 * pauses and resumes it as its screens stop and start; the time it ran is kept across pauses.
 */
public class SessionManager {
    private final boolean freemium;
    private final JSONObject data;
    private boolean running = false;
    private boolean paused = false;
    private long resumedAt = 0;
    private long elapsed = 0;

    public SessionManager(Context context, boolean freemium, JSONObject data) {
        this.freemium = freemium;
        this.data = data == null ? new JSONObject() : data;
    }

    /** Starts the session; with alsoResume false it waits for the next resume to count time. */
    public void start(boolean alsoResume) {
        running = true;
        elapsed = 0;
        paused = !alsoResume;
        resumedAt = SystemClock.elapsedRealtime();
        AppLogger.logInfo("SessionManager", "session start, freemium: " + freemium + ", data: " + data);
    }

    public void pause() {
        if (running && !paused) {
            elapsed += SystemClock.elapsedRealtime() - resumedAt;
            paused = true;
        }
    }

    public void resume() {
        if (running && paused) {
            resumedAt = SystemClock.elapsedRealtime();
            paused = false;
        }
    }

    public void stop() {
        pause();
        running = false;
        AppLogger.logInfo("SessionManager", "session stop after " + elapsed + " ms");
    }

    public boolean isRunning() {
        return running;
    }
}
