/*
 * Zero-argument function singleton that returns the executor held by CoreExecutors;
 * ListenerRegistry3 uses it to create its lazy executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExecutorProvider extends Lambda implements Function0 {
    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public ExecutorProvider() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return CoreExecutors.INSTANCE.getExecutor();
    }
}
