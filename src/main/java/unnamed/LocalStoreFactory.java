package unnamed;

public final class LocalStoreFactory extends iq3 implements wt2 {

    public static final LocalStoreFactory INSTANCE = new LocalStoreFactory();

    public LocalStoreFactory() {
        super(0);
    }

    /**
     * Each call creates a new LocalApiStore, which backs ServiceProvider.getApiStore.
     */
    @Override
    public final LocalApiStore invoke() {
        return new LocalApiStore();
    }
}
