/*
 * Kotlin one-argument function that calls onAvailable on the ConnectionWaiter it receives. Its
 * shared instance is handed to the listener registry so that each registered waiter is notified.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AvailableNotifier extends Lambda implements Function1 {

    public static final AvailableNotifier instance = new AvailableNotifier();

    public AvailableNotifier() {
        super(1);
    }

    public final void notifyListener(ConnectionWaiter connectionWaiter) {

        // A null waiter fails here with a NullPointerException.
        connectionWaiter.getClass();
        connectionWaiter.onAvailable();
    }

    @Override
    public Object invoke(Object connectionWaiter) {

        notifyListener((ConnectionWaiter) connectionWaiter);
        return Unit.INSTANCE;
    }
}
