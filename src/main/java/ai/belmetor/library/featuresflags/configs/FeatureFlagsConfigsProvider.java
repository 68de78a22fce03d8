/*
 * Reads and writes the feature flags mode, store limit and character limit settings.
 */
package ai.belmetor.library.featuresflags.configs;

public interface FeatureFlagsConfigsProvider {
    int getMode();

    void setMode(int mode);

    int getStoreLimit();

    void setStoreLimit(int storeLimit);

    int getCharLimit();

    void setCharLimit(int charLimit);
}
