package unnamed;

/**
 * Source that completes every subscriber immediately without emitting values.
 */
public final class NoOpSubscriber extends StreamSource implements ValueSupplier {

    /**
     * The shared instance.
     */
    public static final StreamSource INSTANCE = new NoOpSubscriber();

    @Override
    public void subscribeActual(Observer2 subscriber) {
        CompletionHelper.completeToSubscriber(subscriber);
    }

    /**
     * Returns null, so as a value supplier it yields no value.
     */
    @Override
    public Object call() {
        return null;
    }
}
