/*
 * Enqueued only through onResumedDeferred, after the front-of-queue runnable posted below API 29
 * fires. It checks trackability when it runs and, if it passes, calls reportResumedPostRun with
 * the activity's name and the fresh clock. Throwables are wrapped in a failed Result and logged
 * with the name "onActivityResumedPostRun".
 */
package unnamed;

import kotlin.ResultKt;
import android.app.Activity;
import kotlin.Unit;

public final class ResumedPostRunTask implements Runnable {
   public final String name;
   public final ActivityLifecycleDispatcher dispatcher;
   public final Activity activity;
   public final ActivityLifecycleDispatcher owner;
   public final Activity target;
   /**
    * A ClockSource2 created by onResumedDeferred when the posted runnable ran, not the clock from
    * the resume callback.
    */
   public final ClockSource2 clock;

   @Override
   public final void run() {
      // The dispatcher sets this name itself in dispatchResumedPostRun.
      String message = "error while handling native screen loading callback: " + this.name;
      ErrorLogger2 logger = ActivityLifecycleDispatcher.getLogger(this.dispatcher);
      ActivityLifecycleDispatcher owner = this.dispatcher;
      Activity activity = this.activity;
      Object result;
      // Failures are captured and logged instead of propagating.
      try {
         Result.Companion companion = Result.Companion;
         if (ActivityLifecycleDispatcher.checkTrackable(owner, activity)) {
            Request2 tracker = ActivityLifecycleDispatcher.getTracker(this.owner);
            // Uses a dedicated tracker method instead of report with a constant.
            tracker.reportResumedPostRun(ActivityNames.getName(this.target), this.clock);
         }
         result = Result.create(Unit.INSTANCE);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         result = Result.create(ResultKt.createFailure(e));
      }

      // Only a caught Throwable leads to a log call.
      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         TraceLog.log(logger, message, error);
      }

   }

   public ResumedPostRunTask(String name, ActivityLifecycleDispatcher dispatcher, Activity activity, ActivityLifecycleDispatcher owner, Activity target, ClockSource2 clock) {
      this.name = name;
      this.dispatcher = dispatcher;
      this.activity = activity;
      this.owner = owner;
      this.target = target;
      this.clock = clock;
   }
}
