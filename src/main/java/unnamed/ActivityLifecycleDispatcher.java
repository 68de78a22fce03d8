/*
 * Forwards each Activity lifecycle callback to the executor as its own Runnable task, so the
 * callback thread only enqueues work and the tracking runs later. Each task receives this
 * dispatcher and the activity twice. It checks trackability through checkTrackable when it runs,
 * then reports the activity's name to the tracker. On resume, builds below API 29 also post a
 * front-of-queue runnable to the handler from handlerProvider, and that runnable later enqueues a
 * ResumedPostRunTask with a fresh ClockSource2. The static accessors at the end are how the task
 * classes reach the private isTrackable, the tracker and the logger.
 */
package unnamed;

import ai.belmetor.library.BuildFieldsProvider;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ActivityLifecycleDispatcher implements BaseMarker {
   /**
    * Runs every task built here, so the order in which tasks run follows this executor's own
    * ordering.
    */
   public final Executor executor;
   /**
    * Invoked and cast to Handler only in postToFrontOfQueue, and only below API 29.
    */
   public final DisplayProvider handlerProvider;
   /**
    * Its isEnabled result is read when a task runs, not when the callback arrives, so a change in
    * between decides whether that task reports.
    */
   public final Settings config;
   public final Request2 tracker;
   public final ErrorLogger2 logger;

    @Override
    public void onActivityPostStarted(Activity activity, ClockSource2 clock) {
      this.executor.execute(new PostStartedTask("onActivityPostStarted", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityStarted(Activity activity, ClockSource2 clock) {
      this.executor.execute(new StartedTask("onActivityStarted", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityPreResumed(Activity activity, ClockSource2 clock) {
      this.executor.execute(new PreResumedTask("onActivityPreResumed", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityPaused(Activity activity, ClockSource2 clock) {
      // Unlike the other callbacks, the clock is not passed on to PausedTask.
      this.executor.execute(new PausedTask("onActivityPaused", this, activity, this, activity));
   }

    @Override
    public void onActivityPostResumed(Activity activity, ClockSource2 clock) {
      this.executor.execute(new PostResumedTask("onActivityPostResumed", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityPreStarted(Activity activity, ClockSource2 clock) {
      this.executor.execute(new PreStartedTask("onActivityPreStarted", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityResumed(Activity activity, ClockSource2 clock, long time) {
      // The front-of-queue post happens before the ResumedTask is enqueued; on API 29 and above
      // only the ResumedTask is enqueued.
      this.postToFrontOfQueue(activity);
      this.executor.execute(new ResumedTask("onActivityResumed", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState, ClockSource2 clock) {
      this.executor.execute(new PostCreatedTask("onActivityPostCreated", this, activity, this, activity, clock));
   }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState, ClockSource2 clock, long time) {
      // Only the created and pre-created callbacks pass their time argument to the task, which
      // records it before reporting.
      this.executor.execute(new CreatedTask("onActivityCreated", this, activity, this, activity, time, clock));
   }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState, ClockSource2 clock, long time) {
      this.executor.execute(new PreCreatedTask("onActivityPreCreated", this, activity, this, activity, time, clock));
   }

   public final boolean needsFrontOfQueueWorkaround() {
      // For example, build version 28 returns true and 29 returns false.
      return BuildFieldsProvider.INSTANCE.provideBuildVersion() < 29;
   }

   private final boolean isTrackable(Activity activity) {
      // Both conditions must hold, so an activity that isSdkActivity reports is skipped even while
      // tracking is enabled.
      return !ActivityUtils.isSdkActivity(activity) && this.config.isEnabled();
   }

   // Below API 29, queues a resumed-post-run dispatch at the front of the handler's queue.
   public final void postToFrontOfQueue(Activity activity) {
      if (this.needsFrontOfQueueWorkaround()) {
         // Throws ClassCastException if the provider returns anything other than a Handler.
         Handler handler = (Handler)this.handlerProvider.invoke();
         handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
               // Goes through the static helper, which attaches a new ClockSource2 created when
               // this runnable runs rather than the clock given to onActivityResumed.
               onResumedDeferred(ActivityLifecycleDispatcher.this, activity);
            }
         });
      }
   }

   public final void dispatchResumedPostRun(Activity activity, ClockSource2 clock) {
      // Reached in the shown code only from the posted runnable through onResumedDeferred.
      this.executor.execute(new ResumedPostRunTask("onActivityResumedPostRun", this, activity, this, activity, clock));
   }

   public ActivityLifecycleDispatcher(Executor executor, DisplayProvider handlerProvider, Settings config, Request2 tracker, ErrorLogger2 logger) {
      this.executor = executor;
      this.handlerProvider = handlerProvider;
      this.config = config;
      this.tracker = tracker;
      this.logger = logger;
   }

   /**
    * Static accessors like this one let the separate task classes use the dispatcher's fields and
    * its private isTrackable.
    */
   public static final ErrorLogger2 getLogger(ActivityLifecycleDispatcher dispatcher) {
      return dispatcher.logger;
   }

   /**
    * Delegates to the private isTrackable, so the result depends on config at the moment a task
    * calls it.
    */
   public static final boolean checkTrackable(ActivityLifecycleDispatcher dispatcher, Activity activity) {
      return dispatcher.isTrackable(activity);
   }

   public static final Request2 getTracker(ActivityLifecycleDispatcher dispatcher) {
      return dispatcher.tracker;
   }

   /**
    * Supplies a new ClockSource2 for each deferred dispatch.
    */
   public static final void onResumedDeferred(ActivityLifecycleDispatcher dispatcher, Activity activity) {
      dispatcher.dispatchResumedPostRun(activity, new ClockSource2());
   }
}
