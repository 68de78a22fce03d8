/*
 * Single shared bus for the current activity's life-cycle events. The private constructor makes
 * INSTANCE the only one, and the parent bus decides how events are delivered.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;
import ai.belmetor.library.tracking.ActivityLifeCycleEvent;

/** Carries the current activity's life-cycle steps to SDK parts. */
public final class CurrentActivityLifeCycleEventBus extends InstabugEventBus<ActivityLifeCycleEvent> {
    public static final CurrentActivityLifeCycleEventBus INSTANCE = new CurrentActivityLifeCycleEventBus();

    private CurrentActivityLifeCycleEventBus() {
    }
}
