package unnamed;

public interface AppLifecycleListener {

    /**
     * Default hooks. Each does nothing, so implementations that delegate here ignore lifecycle
     * events.
     */
    abstract class LifecycleListenerDefaults {
        public static void dispatchScreenOff(AppLifecycleListener listener, long timestamp) {
        }

        public static void dispatchBackground(AppLifecycleListener listener, long timestamp) {
        }

        public static void dispatchForeground(AppLifecycleListener listener, long timestamp) {
        }
    }

    void onBackground(long timestamp);

    void onForeground(long timestamp);

    void onScreenOff(long timestamp);
}
