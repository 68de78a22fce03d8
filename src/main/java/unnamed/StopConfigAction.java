/*
 * Adapts ConfigStore.stop() into a zero-argument Kotlin function registered as a shutdown hook.
 * Each invoke() stops the store and returns the UnitResult marker.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StopConfigAction extends Lambda implements Function0 {
    public final ConfigStore configStore;

    public StopConfigAction(ConfigStore configStore) {
        super(0);
        this.configStore = configStore;
    }

    public final void execute() {
        configStore.stop();
    }

    @Override
    public Object invoke() {
        execute();
        return UnitResult.INSTANCE;
    }
}
