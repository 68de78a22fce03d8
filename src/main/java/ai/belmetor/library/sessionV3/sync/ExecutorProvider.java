package ai.belmetor.library.sessionV3.sync;

import ai.belmetor.library.sessionV3.di.SessionServiceLocator;

import java.util.concurrent.Executor;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * Producer for the executor that runs every submitted filter, taken from the service locator.
 */
final class ExecutorProvider extends LambdaBase implements Producer {

    public static final ExecutorProvider INSTANCE = new ExecutorProvider();

    public ExecutorProvider() {
        super(0);
    }

    @Override
    public final Executor invoke() {
        return SessionServiceLocator.INSTANCE.getSessionExecutor();
    }
}
