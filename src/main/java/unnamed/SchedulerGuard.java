/*
 * Calls MessageErrors.fail with the thread name when blocking checks are enabled and either the
 * current thread is a NonBlockingMarker or blocking is forbidden.
 */
package unnamed;

public abstract class SchedulerGuard {
    public static void assertNotBlocking() {
        if (RxJavaPlugins.isBlockingCheckEnabled()
                && (Thread.currentThread() instanceof NonBlockingMarker || RxJavaPlugins.isBlockingForbidden())) {
            MessageErrors.fail("Attempt to block on a Scheduler ", Thread.currentThread().getName(),
                    " that doesn't support blocking operators as they may lead to deadlock");
        }
    }
}
