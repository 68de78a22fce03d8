/*
 * Zero-argument Kotlin function reference bound to a `SessionSurface`, passed by `scheduleNext` to
 * the ticker's reschedule. `invoke` posts one heartbeat through `runScheduleTick` and returns
 * `Unit`.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Bound reference to {@code SessionSurface.scheduleTick()}, used by {@code scheduleNext}.
 */
public final class ScheduleTickRefF extends FunctionReferenceImpl implements Action {
	public ScheduleTickRefF(Object bridge) {
		super(0, bridge, SessionSurface.class, "scheduleTick", "scheduleTick()V", 0);
	}

	public final void callScheduleTick() {
		SessionSurface.runScheduleTick((SessionSurface) this.receiver);
	}

	@Override
	public Object invoke() { callScheduleTick(); return Unit.INSTANCE; }
}
