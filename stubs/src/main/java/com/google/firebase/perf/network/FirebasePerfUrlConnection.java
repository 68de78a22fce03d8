// Stand-in for Firebase Performance's FirebasePerfUrlConnection: returns the URLConnection it is given, unwrapped.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
