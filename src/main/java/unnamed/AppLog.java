package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.net.UnknownHostException;

/**
 * A convenience class for handling logging in the app. The log level can be set by setting the
 * static field {@link #level} to 0 (debug), 1 (info), 2 (warn) or 3 (error); messages below that
 * level are dropped. The default is to use the {@link Log} methods directly, but {@link Logger2}
 * implementations can provide alternative functionality.
 */
public abstract class AppLog {
    /**
     * Defaults to 0, so everything is logged. Above 3, even errors are dropped.
     */
    public static int level;
    /**
     * This controls whether or not to output stack traces. By default it is true; when false only
     * the throwable's message is logged.
     */
    public static boolean stackTraces = true;
    public static final Object lock = new Object();
    public static Logger2 logger = Logger2.DEFAULT;

    /**
     * Set the actual Logger implementation to use. By default, the {@link Log} class is used.
     *
     * @param logger2 The {@link Logger2} to use.
     */
    public static void setLogger(Logger2 logger2) {
        // Guarded by the same lock as the log calls, so no call runs against a half-switched
        // logger.
        synchronized (lock) {
            logger = logger2;
        }
    }

    public static void debug(String tag, String message) {
        synchronized (lock) {
            // Debug is emitted only at exactly level 0.
            if (level == 0) {
                logger.debug(tag, message, null);
            }
        }
    }

    public static void info(String tag, String message) {
        synchronized (lock) {
            if (level <= 1) {
                logger.info(tag, message, null);
            }
        }
    }

    public static void warn(String tag, String message) {
        synchronized (lock) {
            if (level <= 2) {
                logger.warn(tag, message, null);
            }
        }
    }

    public static void warnWithThrowable(String tag, String message, Throwable e) {
        synchronized (lock) {
            if (level <= 2) {
                logger.warn(tag, message, e);
            }
        }
    }


    public static void error(String tag, String message) {
        synchronized (lock) {
            if (level <= 3) {
                logger.error(tag, message, null);
            }
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable e) {
        synchronized (lock) {
            if (level <= 3) {
                logger.error(tag, message, e);
            }
        }
    }

    /**
     * Get the {@link Log#getStackTraceString(Throwable)} for a Throwable, except that it recognizes
     * network errors and returns a simple message for those. Also tab characters are replaced with
     * 4 spaces to make the output more readable.
     */
    public static String getThrowableText(Throwable e) {
        // Null gives null, which formatMessage treats as nothing to append.
        if (e == null) {
            return null;
        }
        synchronized (lock) {
            // If this is a network error just use a simple message.
            if (isNoNetwork(e)) {
                return "UnknownHostException (no network)";
            }
            if (!stackTraces) {
                return e.getMessage();
            }
            return Log.getStackTraceString(e).trim().replace("\t", "    ");
        }
    }

    /**
     * Walks the whole cause chain, so an UnknownHostException wrapped in another exception still
     * counts.
     */
    public static boolean isNoNetwork(Throwable e) {
        while (e != null) {
            if (e instanceof UnknownHostException) {
                return true;
            }
            e = e.getCause();
        }
        return false;
    }

    /**
     * Helper to include the stack trace with an error message.
     */
    public static String formatMessage(String message, Throwable e) {
        String throwableText = getThrowableText(e);

        if (!TextUtils.isEmpty(throwableText)) {
            // Indents every line of the throwable text by two spaces: "a\nb" becomes message + "\n
            // a\n  b\n".
            message += "\n  " + throwableText.replace("\n", "\n  ") + "\n";
        }
        return message;
    }

    public interface Logger2 {

        void error(String tag, String message, Throwable e);

        void debug(String tag, String message, Throwable e);

        void warn(String tag, String message, Throwable e);

        void info(String tag, String message, Throwable e);

        /**
         * This is the default implementation which just passes the log messages along to the
         * {@link Log} class passing along the stack trace with the error.
         */
        Logger2 DEFAULT = new Logger2() {
            @Override
            public void error(String tag, String message, Throwable e) {
                Log.e(tag, formatMessage(message, e));
            }

            @Override
            public void debug(String tag, String message, Throwable e) {
                Log.d(tag, formatMessage(message, e));
            }

            @Override
            public void warn(String tag, String message, Throwable e) {
                Log.w(tag, formatMessage(message, e));
            }

            @Override
            public void info(String tag, String message, Throwable e) {
                Log.i(tag, formatMessage(message, e));
            }
        };
    }
}
