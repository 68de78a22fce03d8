package ai.belmetor.crashv2;

import unnamed.Function1;
import unnamed.LambdaBase;
import unnamed.PluginDelegate;
import unnamed.Unit;

/**
 * Stateless shared instance. Calls shutdown on each delegate when reconfigure turns crashes off.
 */
final class DisableAction extends LambdaBase implements Function1 {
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
