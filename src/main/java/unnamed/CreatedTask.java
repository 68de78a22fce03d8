/*
 * Enqueued by onActivityCreated, this Runnable checks at run time whether the activity is
 * trackable. If it is, it records the creation time under the activity's name, then reports that
 * name with the clock and the constant 1. Any Throwable from the check or the tracker becomes a
 * failed Result, which is written to the dispatcher's logger with a message naming the callback.
 */
package unnamed;

import kotlin.ResultKt;
import android.app.Activity;
import kotlin.Unit;

public final class CreatedTask implements Runnable {
   public final String name;
   public final ActivityLifecycleDispatcher dispatcher;
   public final Activity activity;
   /**
    * The dispatcher passes itself as both dispatcher and owner, and the same activity as activity
    * and target, so the check and the report use the same objects.
    */
   public final ActivityLifecycleDispatcher owner;
   public final Activity target;
   public final long time;
   public final ClockSource2 clock;

   @Override
   public final void run() {
      // Built before the try so it is ready when the tracker fails; for example, the name
      // "onActivityCreated" is appended after the colon.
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
            // The time is stored first, then report is called, each with the name from
            // ActivityNames.getName.
            tracker.recordCreatedAt(ActivityNames.getName(this.target), this.time);
            tracker.report(ActivityNames.getName(this.target), this.clock, 1);
         }
         result = Result.create(Unit.INSTANCE);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         result = Result.create(ResultKt.createFailure(e));
      }

      // Null on the success path, so the logger is used only when the try block threw.
      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         TraceLog.log(logger, message, error);
      }

   }

   public CreatedTask(String name, ActivityLifecycleDispatcher dispatcher, Activity activity, ActivityLifecycleDispatcher owner, Activity target, long time, ClockSource2 clock) {
      this.name = name;
      this.dispatcher = dispatcher;
      this.activity = activity;
      this.owner = owner;
      this.target = target;
      this.time = time;
      this.clock = clock;
   }
}
