// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served by the
// registry): the members the app calls. Traces are timed in memory and reported nowhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    public static Trace startTrace(String traceName) {
        Trace trace = new Trace(traceName);
        trace.start();
        return trace;
    }
}
