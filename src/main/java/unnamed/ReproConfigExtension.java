/*
 * Extends the repro configuration provider with an enabled flag.
 */
package unnamed;

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

public interface ReproConfigExtension extends ReproConfigurationsProvider {
    boolean isEnabled();
}
