/*
 * Enqueued by onActivityPostCreated, this Runnable checks trackability when it runs and, if it
 * passes, reports the activity's name with the clock and the constant 2. Failures from the check
 * or from report are caught as Throwable, wrapped in a Result and logged through the dispatcher's
 * logger with the callback name in the message.
 */
package unnamed;

import kotlin.ResultKt;
import android.app.Activity;
import kotlin.Unit;

public final class PostCreatedTask implements Runnable {
   public final String name;
   public final ActivityLifecycleDispatcher dispatcher;
   public final Activity activity;
   public final ActivityLifecycleDispatcher owner;
   public final Activity target;
   /**
    * The clock given to onActivityPostCreated, passed unchanged to report.
    */
   public final ClockSource2 clock;

   @Override
   public final void run() {
      // The message embeds the name the dispatcher supplied, which is the callback name.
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
            // The only tracker call this task makes; unlike CreatedTask it records no time.
            tracker.report(ActivityNames.getName(this.target), this.clock, 2);
         }
         result = Result.create(Unit.INSTANCE);
      } catch (Throwable e) {
         Result.Companion companion = Result.Companion;
         result = Result.create(ResultKt.createFailure(e));
      }

      // A successful run leaves no exception, so nothing is logged.
      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         TraceLog.log(logger, message, error);
      }

   }

   public PostCreatedTask(String name, ActivityLifecycleDispatcher dispatcher, Activity activity, ActivityLifecycleDispatcher owner, Activity target, ClockSource2 clock) {
      this.name = name;
      this.dispatcher = dispatcher;
      this.activity = activity;
      this.owner = owner;
      this.target = target;
      this.clock = clock;
   }
}
