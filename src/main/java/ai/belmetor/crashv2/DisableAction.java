/*
 * Per-delegate step that reconfigure passes to cascadeToDelegates when crash reporting turns off;
 * each invocation calls shutdown on the delegate and returns Unit.
 */
package ai.belmetor.crashv2;

import unnamed.PluginDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DisableAction extends Lambda implements Function1 {
    public static final DisableAction INSTANCE = new DisableAction();

    public DisableAction() {
        super(1);
    }

    public final void applyDisable(PluginDelegate $this$forEach) {
        $this$forEach.shutdown();
    }

    @Override
    public Object invoke(Object obj) {
        applyDisable((PluginDelegate) obj);
        return Unit.INSTANCE;
    }
}
