/*
 * Runs a subclass's doWork repeatedly on a scheduled executor, waiting getPeriod() seconds between
 * the end of one run and the start of the next. start schedules the first run at once, and each
 * run schedules its successor. reschedule forces an immediate run and restarts the timer, while
 * shutdown cancels the pending run and blocks any further scheduling. stopped is volatile so
 * isShutdown can read it without the lock.
 */
package unnamed

import ai.belmetor.library.util.threading.defensiveLog
import ai.belmetor.library.util.threading.reportOOM
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs doWork every getPeriod() seconds on executor. start, shutdown and reschedule lock on this;
 * the periodic runs take the lock only to schedule their next run.
 */
internal abstract class RepeatingTask(
    protected val executor: ScheduledExecutorService
) : CacheStore {
    /**
     * Future of the pending run; null before start, after a cancel, or when scheduling was skipped
     * on an interrupted thread.
     */
    private var scheduledTask: ScheduledFuture<*>? = null

    @Volatile
    private var stopped = false

    private fun cancelScheduled(): Boolean {
        if (isScheduled && !stopped) {
            scheduledTask?.cancel(true)
            scheduledTask = null
            return true
        } else {
            return false
        }
    }

    private fun scheduleAfter(delayS: Long): Boolean {
        if (!isScheduled && !stopped) {
            scheduledTask = executor.scheduleTask({ runPeriodically() }, delayS)
            return true
        } else {
            return false
        }
    }

    protected abstract fun onStart()
    protected abstract fun onShutdown()

    final override fun start() {
        synchronized(this) {
            // onStart runs only when this call actually scheduled the first run, so a second start
            // while a run is pending does nothing.
            if (scheduleAfter(0)) {
                onStart()
            }
        }
    }

    final override fun shutdown() {
        synchronized(this) {
            if (!stopped) {
                // Failures in onShutdown are swallowed so the pending run is still cancelled.
                runCatching { onShutdown() }
                runCatching {
                    // cancelScheduled checks stopped, so it has to run before stopped is set or
                    // the pending run would stay scheduled.
                    cancelScheduled()
                    stopped = true
                }
            }
        }
    }

    protected abstract fun getPeriod(): Long

    protected abstract fun doWork()

    private val isScheduled: Boolean
        get() = !(scheduledTask?.isCancelled ?: true)

    final override val isShutdown: Boolean
        get() = stopped

    final override fun reschedule() {
        synchronized(this) {
            if (!stopped) {
                runCatching {
                    cancelScheduled()
                    executor.execute {
                        try {
                            doWork()
                        } finally {
                            // The next run starts getPeriod() seconds after this doWork ends, so a
                            // period of 30 gives a run 30 s later; scheduleAfter skips it if a run
                            // is already pending or the task was stopped meanwhile.
                            synchronized(this) { scheduleAfter(getPeriod()) }
                        }
                    }
                }
            }
        }
    }

    private fun runPeriodically() {
        runCatching {
            doWork()
        }.exceptionOrNull()?.let {
            // An interrupt is rethrown, so no next run is scheduled; any other failure is logged
            // and the loop continues.
            if (it is InterruptedException) throw it
            defensiveLog(it)
            if (it is OutOfMemoryError) reportOOM(it)
        }
        synchronized(this) {
            if (!stopped) {
                // Schedules directly instead of via scheduleAfter, because scheduledTask still
                // holds this run's own uncancelled future and scheduleAfter would refuse.
                scheduledTask = executor.scheduleTask({ runPeriodically() }, getPeriod())
            }
        }
    }

    private fun ScheduledExecutorService.scheduleTask(task: Runnable, delayS: Long): ScheduledFuture<*>? {
        // On an interrupted thread nothing is scheduled and null is returned, which leaves the
        // task not scheduled.
        if (Thread.currentThread().isInterrupted) return null
        return schedule(task, delayS, TimeUnit.SECONDS)
    }
}
