/*
 * Maps an app-state event to the class identifier of its runtime class; AppStateDispatcher uses
 * the shared INSTANCE as the key for filtering distinct events.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.AppStateEvent;
import androidx.annotation.Nullable;

public final class EventKeySelector extends ArityLambda implements SingleArgFunction {
    public EventKeySelector() {
        super(1);
    }
    public final ClassId type(@Nullable AppStateEvent event) {
        if (event != null) {
            return ClassNameHelper.classIdOf(event.getClass());
        }
        // A null event yields a null key instead of failing.
        return null;
    }
    @Override
    public Object invoke(Object value) {
        return type((AppStateEvent) value);
    }
    public static final EventKeySelector INSTANCE = new EventKeySelector();
}
