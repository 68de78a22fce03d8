package ai.belmetor.library;

import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

/**
 * Base of the SDK's network jobs. start() kicks the job off; subclasses run their work through
 * enqueueJob so jobs sharing a queue key never run at the same time.
 */
public abstract class InstabugNetworkJob {

    public abstract void start();

    /**
     * Runs the job on the ordered IO queue named by key. A failure is logged, never rethrown.
     */
    protected void enqueueJob(String key, final Runnable job) {
        PoolProvider.postOrderedIOTask(key, () -> {
            try {
                job.run();
            } catch (Throwable throwable) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while running " + getClass().getSimpleName() + " job", throwable);
            }
        });
    }
}
