/*
 * Reacts to a pair of app foreground and background events by updating a FlowContext session.
 * invoke passes the pair to onEvent, which drops it while the config is disabled. processEvent
 * keeps only pairs whose second element is non-null, and calculateSessionState compares the two
 * timestamps through the session. It calls update only when that comparison returns false, and the
 * session is evaluated after each processed pair.
 */
package unnamed;

import kotlin.Pair;
import ai.belmetor.library.core.eventbus.AppStateEvent;
import kotlin.Unit;

public final class AppStateEventHandler implements FlowStep {
   public final FlowContext session;
   public final FlowsConfigProvider config;

   public AppStateEventHandler(FlowContext session, FlowsConfigProvider config) {
      session.getClass();
      config.getClass();
      this.session = session;
      this.config = config;
   }

   public final Boolean isSessionActive() {
      return session.evaluate(false);
   }

   public final Boolean calculateSessionState(AppStateEvent.ForegroundAppStateEvent foregroundEvent, AppStateEvent.BackgroundAppStateEvent backgroundEvent) {
      // The background time is passed before the foreground time. The result is the update's
      // return value, or null when no update runs.
      Boolean result = this.session.compareTimestamps(backgroundEvent.getTimeStampMillis(), foregroundEvent.getTimeStampMillis(), 1);
      // Only a false comparison result triggers the update
      if (result != null && !result.booleanValue()) {
         return FlowContext.DefaultImpls.update(this.session, 0, null, 2, null);
      }

      return null;
   }

   public void onEvent(Pair events) {
      events.getClass();
      Pair pair;
      // When the config is disabled the pair becomes null, so neither processEvent nor
      // isSessionActive runs.
      if (!this.config.isEnabled()) {
         pair = null;
      } else {
         pair = events;
      }

      if (pair != null) {
         this.processEvent(events);
         // The returned Boolean is discarded; only the call matters here.
         this.isSessionActive();
      }
   }

   public final void processEvent(Pair events) {
      Pair pair = this.extractBackgroundEvent(events);
      if (pair != null) {
         this.calculateSessionState((AppStateEvent.ForegroundAppStateEvent)pair.component1(), (AppStateEvent.BackgroundAppStateEvent)pair.component2());
      }
   }

   /**
    * A null second element yields null, and processEvent then does nothing. Otherwise a new pair
    * is built from the same values, with the second cast to a background event.
    */
   public final Pair extractBackgroundEvent(Pair events) {
      AppStateEvent.BackgroundAppStateEvent backgroundEvent = (AppStateEvent.BackgroundAppStateEvent)events.getSecond();
      return backgroundEvent != null ? new Pair(events.getFirst(), backgroundEvent) : null;
   }

   @Override
   public Object invoke(Object o) {
      this.onEvent((Pair)o);
      return Unit.INSTANCE;
   }
}
