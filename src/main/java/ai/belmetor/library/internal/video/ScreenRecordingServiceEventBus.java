/*
 * Routes named events to handlers through one static map that holds a single handler per event
 * name. Handlers are registered and removed by name, and postEvent calls whichever handler is
 * registered at that moment. A post for a name with no handler does nothing.
 */
package ai.belmetor.library.internal.video;

import ai.belmetor.library.util.BelmetorSDKLogger;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public final class ScreenRecordingServiceEventBus {
    public static final ScreenRecordingServiceEventBus INSTANCE = new ScreenRecordingServiceEventBus();
    @NotNull
    private static final HashMap<String, EventHandlerWithData> eventHandlers = new HashMap<>();

    private ScreenRecordingServiceEventBus() {
    }

    public static final void postEvent(@NotNull String eventName, @NotNull ScreenRecordingServiceData data) {
        EventHandlerWithData handler = (EventHandlerWithData) eventHandlers.get(eventName);
        if (handler != null) {
            try {
                // Any exception the handler throws is caught and only its message is logged, so
                // postEvent never propagates a handler failure to the caller.
                handler.handleEventWithData(data);
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Something went wrong while post event " + e.getMessage());
            }

        }
    }

    public static final void registerHandler(@NotNull String  eventName, @NotNull EventHandlerWithData handler) {
        // A second registration under the same name replaces the earlier handler.
        eventHandlers.put(eventName, handler);
    }

    public static final void unregisterHandler(@NotNull String eventName) {
        // Removing a name that was never registered has no effect.
        eventHandlers.remove(eventName);
    }
}
