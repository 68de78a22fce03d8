package ai.belmetor.core.platform;

import unnamed.ConnectionWaiter;
import unnamed.iq3;
import unnamed.ok8;
import unnamed.yt2;

public final class FlushAction extends iq3 implements yt2 {
    /**
     * Holds no state, so one shared instance serves all calls.
     */
    public static final FlushAction INSTANCE = new FlushAction();

    public FlushAction() {
        super(1);
    }

    public final void invoke(ConnectionWaiter waiter) {
        // Called once for each waiter.
        waiter.flush();
    }

    @Override
    public Object invoke(Object o) {
        // An argument that is not a ConnectionWaiter throws ClassCastException.
        invoke((ConnectionWaiter) o);
        return ok8.a;
    }
}
