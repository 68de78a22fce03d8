package unnamed;

public final class SettingsFactory extends iq3 implements wt2 {

    public static final SettingsFactory INSTANCE = new SettingsFactory();

    public SettingsFactory() {
        super(0);
    }

    /**
     * Each call creates a new DefaultShaCache, which backs ServiceProvider.getShaCache.
     */
    @Override
    public final DefaultShaCache invoke() {
        return new DefaultShaCache();
    }
}
