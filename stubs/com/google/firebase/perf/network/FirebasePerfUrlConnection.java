/*
 * Stands in for Firebase Performance Monitoring (com.google.firebase:firebase-perf,
 * FirebasePerfUrlConnection), an analytics service that is not served here. Plain: nothing is
 * measured; instrument hands the connection back unchanged.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
