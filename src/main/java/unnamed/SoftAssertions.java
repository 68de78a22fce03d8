package unnamed;

import android.os.Looper;
import android.util.Log;

/**
 * Reports broken contracts. Callers go on after a report, so nothing here throws.
 */
public abstract class SoftAssertions {
    private static final String TAG = "Assertion";

    public static void fail(String message) {
        Log.e(TAG, message, new IllegalStateException(message));
    }

    public static void check(String message) {
        fail(message);
    }

    public static void assertMainThread(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fail(message);
        }
    }
}
