package ai.belmetor.library;

public final class BelmetorStateProvider {
    private static final BelmetorStateProvider INSTANCE = new BelmetorStateProvider();
    private volatile BelmetorState state = BelmetorState.DISABLED;

    private BelmetorStateProvider() {
    }

    public static BelmetorStateProvider getInstance() {
        return INSTANCE;
    }

    public BelmetorState getState() {
        return state;
    }

    public void setState(BelmetorState state) {
        this.state = state;
    }
}
