/*
 * A single event bus for SessionItemList sync results, created eagerly when the class loads and
 * reached only through INSTANCE.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.sessionV3.model.SessionItemList;

public final class V3SessionSyncResultEventBus extends EventBus<SessionItemList> {
    public static final V3SessionSyncResultEventBus INSTANCE = new V3SessionSyncResultEventBus();

    private V3SessionSyncResultEventBus() {
    }
}
