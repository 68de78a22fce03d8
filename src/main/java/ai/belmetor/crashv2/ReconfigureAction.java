/*
 * Per-delegate step used by reconfigure when crashes stay enabled; each invocation passes the
 * captured snapshot to the delegate's reconfigure and returns Unit.
 */
package ai.belmetor.crashv2;

import unnamed.ConfigSnapshot;
import unnamed.PluginDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ReconfigureAction extends Lambda implements Function1 {
    private final ConfigSnapshot snapshot;

    ReconfigureAction(ConfigSnapshot snapshot) {
        super(1);
        this.snapshot = snapshot;
    }

    public final void applyReconfigure(PluginDelegate $this$forEach) {
        $this$forEach.reconfigure(this.snapshot);
    }

    @Override
    public Object invoke(Object obj) {
        applyReconfigure((PluginDelegate) obj);
        return Unit.INSTANCE;
    }
}
