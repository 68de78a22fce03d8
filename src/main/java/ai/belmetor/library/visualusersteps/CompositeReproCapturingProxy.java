/*
 * Passes one settings update on to a fixed set of repro proxies.
 */
package ai.belmetor.library.visualusersteps;

import java.util.ArrayList;
import java.util.List;

/** Hands the repro settings to each of its proxies, in order. */
public final class CompositeReproCapturingProxy implements ReproCapturingProxy {
    private final List<ReproCapturingProxy> proxies;

    public CompositeReproCapturingProxy(List<? extends ReproCapturingProxy> proxies) {
        // The list is copied, so later changes to the caller's list neither add nor drop proxies;
        // the proxies are evaluated in list order.
        this.proxies = new ArrayList<>(proxies);
    }

    @Override
    public void evaluate(ReproConfigurationsProvider configurations) {
        for (ReproCapturingProxy proxy : proxies) {
            proxy.evaluate(configurations);
        }
    }
}
