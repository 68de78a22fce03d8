/*
 * Per-delegate step used by start once crashes are enabled. Each invocation starts the delegate
 * with the snapshot and the handle captured at construction, and returns Unit so
 * cascadeToDelegates can call it as Function1.
 */
package ai.belmetor.crashv2;

import unnamed.ConfigSnapshot;
import unnamed.CrashHandle;
import unnamed.PluginDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class StartAction extends Lambda implements Function1 {
    private final ConfigSnapshot snapshot;
    private final CrashHandle handle;

    StartAction(ConfigSnapshot snapshot, CrashHandle handle) {
        super(1);
        this.snapshot = snapshot;
        this.handle = handle;
    }

    public final void applyStart(PluginDelegate $this$forEach) {
        $this$forEach.start(this.snapshot, this.handle);
    }

    @Override
    public Object invoke(Object obj) {
        applyStart((PluginDelegate) obj);
        return Unit.INSTANCE;
    }
}
