/*
 * Zero-argument Kotlin function reference bound to a `SessionSurface`, armed on foreground
 * promotion. `invoke` routes through `runScheduleTick` to post a heartbeat on the task runner and
 * returns `Unit`.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Bound reference to {@code SessionSurface.scheduleTick()}, used on foreground promotion.
 */
public final class ScheduleTickRefB extends FunctionReferenceImpl implements Action {
    public ScheduleTickRefB(Object bridge) {
        super(0, bridge, SessionSurface.class, "scheduleTick", "scheduleTick()V", 0);
    }

    public final void callScheduleTick() {
        SessionSurface.runScheduleTick((SessionSurface) this.receiver);
    }

    @Override
    public Object invoke() { callScheduleTick(); return Unit.INSTANCE; }
}
