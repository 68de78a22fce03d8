/*
 * Holds one lazily created, static event bus for fragment lifecycle events; getInstance is
 * synchronized so racing first callers still share a single instance.
 */
package ai.belmetor.library.core;

import ai.belmetor.library.core.eventbus.EventBus;
import ai.belmetor.library.tracking.FragmentLifeCycleEvent;

public class CurrentFragmentLifeCycleEventBus extends EventBus<FragmentLifeCycleEvent> {

    private static CurrentFragmentLifeCycleEventBus instance = null;

    public synchronized static CurrentFragmentLifeCycleEventBus getInstance() {
        if (instance == null) {
            instance = new CurrentFragmentLifeCycleEventBus();
        }
        return instance;
    }
}
