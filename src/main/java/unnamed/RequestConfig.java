/*
 * Process-wide request settings kept in static fields. The defaults are a 30 s timeout, a 3 s
 * initial delay, three retries, logging off and enabled on. Setters store whatever they receive
 * with no range checks, so zero or negative values are kept as given. Only enabled is volatile, so
 * only changes to it are guaranteed visible across threads.
 */
package unnamed;

public abstract class RequestConfig {
    public static long timeoutMillis = 30000;
    public static long initialDelayMillis = 3000;
    public static int maxRetries = 3;
    public static boolean loggingEnabled = false;
    public static volatile boolean enabled = true;

    public static int getMaxRetries() {
        return maxRetries;
    }

    public static long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public static void setTimeoutMillis(long timeoutMillis) {
        RequestConfig.timeoutMillis = timeoutMillis;
    }

    public static void setMaxRetries(int maxRetries) {
        RequestConfig.maxRetries = maxRetries;
    }

    public static void setInitialDelayMillis(long initialDelayMillis) {
        RequestConfig.initialDelayMillis = initialDelayMillis;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        RequestConfig.loggingEnabled = loggingEnabled;
    }

    public static void setEnabled(boolean enabled) {
        RequestConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

}
