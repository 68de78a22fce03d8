/*
 * Provides a TaskScheduler that runs work through a Handler on the main Looper. The stored
 * instance comes from SchedulerHooks.initMainThread given a Callable, and getScheduler passes it
 * through SchedulerHooks.onMainThread on every call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public abstract class SchedulerProvider
{
    public static final TaskScheduler scheduler = SchedulerHooks.initMainThread(new Callable<TaskScheduler>()
    {
        public TaskScheduler call()
        {
            return MainThreadHolder.mainThreadScheduler;
        }
    });

    public static TaskScheduler getScheduler()
    {
        return SchedulerHooks.onMainThread(scheduler);
    }

    // Holder so the main-thread scheduler is only created on first use.
    public abstract static class MainThreadHolder
    {
        public static final TaskScheduler mainThreadScheduler = new HandlerBackedScheduler(((new Handler(Looper.getMainLooper()))));
    }
}
