/*
 * Enqueued by onActivityPaused, this Runnable checks at run time whether the activity is trackable
 * and, if so, calls reportPaused with the activity's name. It is the only task that takes no
 * clock. A Throwable from the check or the tracker is kept in a failed Result and logged with the
 * callback's name instead of reaching the executor.
 */
package unnamed;

import kotlin.ResultKt;
import android.app.Activity;
import kotlin.Unit;

public final class PausedTask implements Runnable {
   public final String name;
   public final ActivityLifecycleDispatcher dispatcher;
   public final Activity activity;
   /**
    * Always the same object as dispatcher when built by ActivityLifecycleDispatcher, so the
    * tracker comes from the dispatcher that did the check.
    */
   public final ActivityLifecycleDispatcher owner;
   public final Activity target;

   @Override
   public final void run() {
      // Prepared before the try block so it can be logged whatever fails inside it.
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
            // One call with only the name; no time or clock is passed.
            tracker.reportPaused(ActivityNames.getName(this.target));
         }
         result = Result.create(Unit.INSTANCE);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         result = Result.create(ResultKt.createFailure(e));
      }

      // Non-null only when the catch branch stored a failure.
      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         TraceLog.log(logger, message, error);
      }

   }

   public PausedTask(String name, ActivityLifecycleDispatcher dispatcher, Activity activity, ActivityLifecycleDispatcher owner, Activity target) {
      this.name = name;
      this.dispatcher = dispatcher;
      this.activity = activity;
      this.owner = owner;
      this.target = target;
   }
}
