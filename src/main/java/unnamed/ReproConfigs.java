package unnamed;

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

/**
 *
 * Utility methods to turn a `ReproConfigurationsProvider` into repro modes
 * and a report type into its `ReproConfigurationsProvider`.
 *
 */
public abstract class ReproConfigs {

    /**
     *
     * Converts the Repro Configurations Provider to the matching repro modes.
     *
     */
    public static final int getReproModes(final ReproConfigurationsProvider provider) {
        if (provider != null) {
            if (provider.isReproScreenshotsEnabled()) {
                return 3;
            } else {
                return provider.isReproStepsEnabled() ? 1 : 0;
            }
        }

        return 0;
    }

    /**
     * Only the codes 6, 8, 16, 32 and 64 have providers. Every other value, including the 0, 1 and
     * 3 returned above, yields null.
     */
    public static final ReproConfigurationsProvider providerForMode(int reproMode) {
        switch (reproMode) {
            case 6:
                return ReproConfigsType6.provider();
            case 8:
                return ReproConfigsType8.provider();
            case 16:
                return ReproConfigsType16.provider();
            case 32:
                return ReproConfigsType32.INSTANCE.provider();
            case 64:
                return ReproConfigsType64.INSTANCE.provider();
            default:
                return null;
        }
    }
}
