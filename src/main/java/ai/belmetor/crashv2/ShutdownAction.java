/*
 * Per-delegate step that shutdown passes to cascadeToDelegates for every delegate; each invocation
 * calls shutdown on the delegate and returns Unit.
 */
package ai.belmetor.crashv2;

import unnamed.PluginDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ShutdownAction extends Lambda implements Function1 {
    public static final ShutdownAction INSTANCE = new ShutdownAction();

    public ShutdownAction() {
        super(1);
    }

    public final void applyShutdownAll(PluginDelegate $this$forEach) {
        $this$forEach.shutdown();
    }

    @Override
    public Object invoke(Object obj) {
        applyShutdownAll((PluginDelegate) obj);
        return Unit.INSTANCE;
    }
}
