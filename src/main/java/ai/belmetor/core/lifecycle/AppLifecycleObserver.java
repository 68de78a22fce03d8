/*
 * Tracks whether the app is in the foreground using three inputs: activity start and stop counts,
 * memory-trim callbacks and screen-off broadcasts. Each transition is sent as an action that the
 * event bus applies to every registered listener. register must be called with the Application
 * before any of these inputs arrive. Starting an activity moves the app to the foreground at once.
 * Stopping the last activity arms a short idle timer, and the app goes to the background only if
 * that timer fires with no activity started. A UI-hidden trim moves the app to the background
 * immediately. Errors thrown inside the lifecycle and broadcast callbacks are logged, not
 * propagated.
 */
package ai.belmetor.core.lifecycle;

import android.app.Activity;
import kotlin.Result;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppStateListener;
import unnamed.Clock;
import unnamed.DefaultDispatcher;
import unnamed.DefaultScheduler;
import unnamed.EventBus;
import unnamed.EventBusImpl;
import unnamed.Log;
import unnamed.LogSink;
import unnamed.AppLifecycleListener;
import unnamed.Scheduler;
import unnamed.ScheduledTask;
import unnamed.SystemClock;
import unnamed.TaggedLogger;
import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The counter of started activities is atomic, and the pending idle timer is volatile.
 */
public final class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2, AppStateListener {

    public static final Companion Companion = new Companion();

    public final EventBus eventBus;
    public final Clock clock;
    public final Scheduler scheduler;
    public final LogSink logger;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. It can touch zero briefly while
     * one activity hands off to another, and the idle timer absorbs that gap.
     */
    public final AtomicInteger startedActivities = new AtomicInteger (0);

    /**
     * Set true only in onActivityStarted and false only in onIdleTimeout or onTrimMemory, so
     * several activities starting in a row dispatch one foreground event.
     */
    public boolean inForeground = false;

    /**
     * The single outstanding idle timer, or null. It is cancelled when an activity starts or a
     * UI-hidden trim arrives.
     */
    public volatile ScheduledTask pendingTimer = null;

    public BroadcastReceiver screenOffReceiver = null;


    /**
     * Delay in milliseconds from the last activity stopping to the background event. Example: A
     * stops, then B starts 300 ms later; the timer is cancelled and inForeground is still true, so
     * no event is sent.
     */
    private static final long IDLE_TIMEOUT_MS = 700;

    /**
     * Tag and subsystem passed to every log call in this class.
     */
    static final String TAG = "LCQ-Core";
    static final String SUB = "lifecycle";



    public AppLifecycleObserver(
            EventBus eventBus, Clock clock, Scheduler scheduler, LogSink logger
    ) {
        this.eventBus = eventBus;
        this.clock = clock;
        this.scheduler = scheduler;
        this.logger = logger;
    }

    // each set bit in defaults replaces the matching argument with its default
    public AppLifecycleObserver(EventBus eventBus, Clock clock, Scheduler scheduler, LogSink logger, int defaults, DefaultConstructorMarker marker) {
        // Example: defaults = 6 (bits 2 and 4) builds a SystemClock and a DefaultScheduler, and
        // keeps the given event bus and logger.
        this((defaults & 1) != 0 ? new EventBusImpl(new TaggedLogger(2), DefaultDispatcher.INSTANCE, "GroundState") : eventBus,
                (defaults & 2) != 0 ? new SystemClock(null, 1, null) : clock,
                (defaults & 4) != 0 ? new DefaultScheduler() : scheduler,
                (defaults & 8) != 0 ? new TaggedLogger(2) : logger);
    }


    /**
     * Nothing is observed until this runs. Activity callbacks, component callbacks and the
     * screen-off receiver are all hooked here.
     */
    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(this);
        app.registerComponentCallbacks(this);
        registerScreenOffReceiver(app);
    }


    @Override
    public void addListener(AppLifecycleListener listener) {
        eventBus.register(listener);
    }

    @Override
    public void removeListener(AppLifecycleListener listener) {
        eventBus.unregister(listener);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}


    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // The counter is incremented before the timer is cancelled. A timeout already running
            // therefore sees a count above zero and returns without going to the background.
            startedActivities.incrementAndGet();

            if (pendingTimer != null) {
                pendingTimer.cancel();
            }
            pendingTimer = null;

            // Uses the same monitor as onIdleTimeout, so this check-and-set of inForeground cannot
            // interleave with the timeout's.
            synchronized (this) {
                if (!inForeground) {
                    inForeground = true;
                    long timestamp = clock.now();
                    eventBus.dispatch(new ForegroundStartAction(timestamp));
                }
            }
        } catch (Throwable error) {
            Log.error(logger, AppLifecycleObserver.TAG, AppLifecycleObserver.SUB, "lifecycle callback threw", error);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {}


    @Override
    public void onActivityPaused(Activity activity) {}


    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Only the stop that brings the count to zero or below arms the timer. Example: with A
            // and B started, stopping A leaves 1 and nothing is scheduled.
            if (startedActivities.decrementAndGet() <= 0) {
                scheduleIdleTimer();
            }
        } catch (Throwable error) {
            Log.error(logger, AppLifecycleObserver.TAG, AppLifecycleObserver.SUB, "lifecycle callback threw", error);
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {}


    public void scheduleIdleTimer() {
        // The old timer is cancelled before being replaced, so at most one timer is pending.
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }
        pendingTimer = scheduler.schedule(IDLE_TIMEOUT_MS, this::onIdleTimeout);
    }


    /**
     * Runs on the scheduler after IDLE_TIMEOUT_MS. State is checked again here because it may have
     * changed during the delay.
     */
    private synchronized void onIdleTimeout() {
        try {
            if (startedActivities.get() > 0) {
                // a new activity has started after the timer was scheduled
                return;
            }
            // Already in the background, for example after a UI-hidden trim, so no second
            // background event is sent.
            if (!inForeground) {
                return;
            }
            inForeground = false;
            long timestamp = clock.now();
            eventBus.dispatch(new IdleTimeoutAction(timestamp));
        } catch (Throwable error) {
            Log.error(logger, AppLifecycleObserver.TAG, AppLifecycleObserver.SUB, "lifecycle callback threw", error);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onLowMemory() {}


    /**
     * UI_HIDDEN while in the foreground moves the app to background at once,
     * dropping any pending idle timer.
     */
    @Override
    public void onTrimMemory(int level) {
        try {
            // Every other trim level is ignored.
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                if (!inForeground) {
                    return;
                }
                inForeground = false;

                if (pendingTimer != null) {
                    pendingTimer.cancel();
                }
                pendingTimer = null;

                long timestamp = clock.now();
                eventBus.dispatch(new BackgroundTrimAction(timestamp));
            }
        } catch (Throwable error) {
            Log.error(logger, AppLifecycleObserver.TAG, AppLifecycleObserver.SUB, "lifecycle callback threw", error);
        }
    }


    public void registerScreenOffReceiver(Application app) {
        // Reads and changes no foreground state; each broadcast simply dispatches a screen-off
        // action.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    long timestamp = clock.now();
                    eventBus.dispatch(new ScreenOffAction(timestamp));
                } catch (Throwable error) {
                    Log.error(logger, AppLifecycleObserver.TAG, AppLifecycleObserver.SUB, "lifecycle callback threw", error);
                }
            }
        };

        Object result;
        try {
            // From Android 13 (TIRAMISU) the receiver is registered with the not-exported flag;
            // earlier versions use the two-argument form.
            result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? app.registerReceiver(screenOffReceiver, new IntentFilter (Intent.ACTION_SCREEN_OFF), Context.RECEIVER_NOT_EXPORTED
            ) : app.registerReceiver(
                    screenOffReceiver, new IntentFilter (Intent.ACTION_SCREEN_OFF)
            );
        } catch (Throwable error) {
            // A registration error is wrapped as a Kotlin Result failure instead of propagating,
            // so register still returns normally.
            result = ResultKt.createFailure(error);
        }

        // On success, result holds the value registerReceiver returned, which is never a Failure,
        // so only the caught case logs.
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            Log.warn(logger, AppLifecycleObserver.TAG, AppLifecycleObserver.SUB, "screen-off receiver registration failed; other signals operate normally");
        }
    }

    public static final class Companion {
        public Companion() {}
    }
}
