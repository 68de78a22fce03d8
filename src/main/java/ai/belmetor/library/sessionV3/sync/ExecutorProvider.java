package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Function0 for the executor that runs every submitted filter, taken from the service locator.
 */
final class ExecutorProvider extends Lambda implements Function0 {

    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public ExecutorProvider() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return SessionServiceLocator.INSTANCE.getSessionExecutor();
    }
}
