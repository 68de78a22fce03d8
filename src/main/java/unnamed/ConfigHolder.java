/*
 * Holds one shared instance, a fixed size limit of 8, and a mutable enabled flag that starts
 * false.
 */
package unnamed;

public final class ConfigHolder {

    public static final ConfigHolder INSTANCE;
    public static final int MAX_SIZE;
    public static boolean enabled;

    static {
        ConfigHolder configHolder = new ConfigHolder();
        INSTANCE = configHolder;
        MAX_SIZE = 8;
    }
}
