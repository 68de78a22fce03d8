package unnamed;

/** Event notification hooks; they do nothing. */
public abstract class EventHooks {

    /**
     * All three hooks have empty bodies; calling them has no effect.
     */
    public static void onEventStart(int id) {
    }

    public static void onEventEnd(int id) {
    }

    public static void onEventFail(int id) {
    }
}
