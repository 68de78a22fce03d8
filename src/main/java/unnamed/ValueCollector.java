package unnamed;

public interface ValueCollector {
    /**
     * Delivers values to receiver; the continuation is passed along with the call.
     */
    Object collect(ValueReceiver receiver, xv0 continuation);
}
