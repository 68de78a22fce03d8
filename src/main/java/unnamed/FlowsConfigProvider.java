package unnamed;

/**
 * Accessors for the app flows settings; value ranges are left to implementations.
 */
public interface FlowsConfigProvider {

    void setRequestLimit(int value);

    int getRequestLimit();

    void setFeatureEnabled(boolean value);

    void setStoreLimit(int value);

    void setAttributesEnabled(boolean value);

    boolean isFeatureEnabled();

    void setAttributesStoreLimit(int value);

    int getStoreLimit();

    void setIdlingTimeThresholdMs(int value);

    int getAttributesStoreLimit();

    boolean isAttributesEnabled();

    int getIdlingTimeThresholdMs();

    boolean isEnabled();

    void reset();

}
