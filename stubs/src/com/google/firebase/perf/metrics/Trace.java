// Stand-in for Firebase Performance Monitoring's Trace (firebase-perf is not served by the registry):
// a named start/stop timer kept in memory.
package com.google.firebase.perf.metrics;

public class Trace {

    private final String name;
    private long startNanos;
    private long durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        durationNanos = System.nanoTime() - startNanos;
    }
}
