/*
 * Factory for the registry's session scheduler, built around the shared pool's scheduled executor.
 */
package unnamed;

import ai.belmetor.library.util.threading.PoolProvider;

import java.util.Objects;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionSchedulerProvider extends Lambda implements Function0 {
    public static final SessionSchedulerProvider INSTANCE = new SessionSchedulerProvider();

    public SessionSchedulerProvider() {
        super(0);
    }

    @Override
    public final SessionScheduler invoke() {
        // requireNonNull makes a missing executor fail here with NullPointerException instead of
        // later inside the scheduler.
        return new SessionScheduler(Objects.requireNonNull(PoolProvider.getInstance().getScheduledExecutor()));
    }
}
