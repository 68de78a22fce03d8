/*
 * A stateless function that calls flush on each ConnectionWaiter it is applied to. The single
 * INSTANCE holds no state, so it is reused; the Object overload returns Unit.
 */
package ai.belmetor.core.platform;

import unnamed.ConnectionWaiter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FlushAction extends Lambda implements Function1 {
    public static final FlushAction INSTANCE = new FlushAction();

    public FlushAction() {
        super(1);
    }

    public final void invoke(ConnectionWaiter waiter) {
        waiter.flush();
    }

    @Override
    public Object invoke(Object o) {
        invoke((ConnectionWaiter) o);
        return Unit.INSTANCE;
    }
}
