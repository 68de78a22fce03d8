/*
 * Creates ActivityLifecycleDispatcher instances that share one executor, DisplayProvider, Settings
 * and ErrorLogger2, each paired with its own Request2 parameters.
 */
package unnamed;

import ai.belmetor.library.factory.ParameterizedFactory;

import java.util.concurrent.Executor;

public final class TaskFactory implements ParameterizedFactory {
    public final Executor executor;
    public final DisplayProvider resultHandler;
    public final Settings settings;
    public final ErrorLogger2 logger;

    public TaskFactory(Executor executor, DisplayProvider resultHandler, Settings settings, ErrorLogger2 logger) {

        // Each getClass call throws NullPointerException on a null argument, so construction fails
        // at once rather than later.
        executor.getClass();
        resultHandler.getClass();
        settings.getClass();
        logger.getClass();
        this.executor = executor;
        this.resultHandler = resultHandler;
        this.settings = settings;
        this.logger = logger;
    }

    public ActivityLifecycleDispatcher createTask(Request2 params) {

        params.getClass();
        return new ActivityLifecycleDispatcher(this.executor, this.resultHandler, this.settings, params, this.logger);
    }

    @Override
    public Object create(Object obj) {
        // An argument that is not a Request2 throws ClassCastException here.
        return this.createTask((Request2)obj);
    }
}
