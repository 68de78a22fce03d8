/*
 * Schedules a Runnable after a delay in a coroutine context, returning a handle, or runs a
 * playback callback after a delay.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import kotlin.coroutines.CoroutineContext;

public interface DelayedScheduler {
    @NotNull
    public ScheduledHandle scheduleDelayed(long delayMillis, @NotNull Runnable block, @NotNull CoroutineContext context);

    public void scheduleWithCallback(long delayMillis, @NotNull PlaybackController3 callback);

    abstract class DefaultImpls {
        /**
         * Ignores the receiving scheduler and delegates the delayed block to the shared
         * DefaultScheduler instance.
         */
        public static ScheduledHandle scheduleDelayedDefault(DelayedScheduler delayedScheduler, long delayMillis, Runnable block, CoroutineContext context) {
            return DefaultScheduler.getInstance().scheduleDelayed(delayMillis, block, context);
        }
    }
}
