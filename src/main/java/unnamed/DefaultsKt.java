/*
 * Holds one DefaultSerializer and one DefaultLogger, created when the class loads; the getters
 * return these same instances on every call.
 */
package unnamed;

public abstract class DefaultsKt {
    public static final DefaultSerializer defaultSerializer = new DefaultSerializer();
    public static final DefaultLogger defaultLogger = new DefaultLogger();

    public static final DefaultLogger getDefaultLogger() {
        return defaultLogger;
    }

    public static final DefaultSerializer getDefaultSerializer() {
        return defaultSerializer;
    }
}
