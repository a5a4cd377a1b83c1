// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (firebase-perf is not served by
// the registry): hands back the connection or its content unchanged, without recording metrics.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }

    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getContent();
    }
}
