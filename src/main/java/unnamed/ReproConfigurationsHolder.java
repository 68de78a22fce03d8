/*
 * Adds no members to ReproConfigurationsProvider; implementers take on only its contract.
 */
package unnamed;

import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

public interface ReproConfigurationsHolder extends ReproConfigurationsProvider {
}
