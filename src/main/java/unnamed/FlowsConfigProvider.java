package unnamed;

/**
 * Accessors for the app flows settings; value ranges are left to implementations.
 */
public interface FlowsConfigProvider {

    void setMode(int value);

    int getMode();

    void setEnabled(boolean value);

    void setOffset(int value);

    void setAnimated(boolean value);

    boolean isAnimated();

    void setCount(int value);

    int getCount();

    void setLimit(int value);

    int getLimit();

    boolean isActive();

    int getIndex();

    boolean isReady();

    void reset();

}
