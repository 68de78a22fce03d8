/*
 * Holds CoreListener objects in one shared synchronized hash set, where a duplicate is stored only
 * once, plus an executor that ExecutorProvider creates on first access.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import kotlin.LazyKt;

public final class ListenerRegistry3 {
    public static final ListenerRegistry3 INSTANCE = new ListenerRegistry3();
    public static final Set listeners = Collections.synchronizedSet(new HashSet());
    public static final LazyValue executor = LazyKt.lazy(ExecutorProvider.INSTANCE);

    /**
     * getClass rejects a null listener with a NullPointerException.
     */
    public final void addListener(CoreListener coreListener) {
        coreListener.getClass();
        listeners.add(coreListener);
    }

    public final void removeListener(CoreListener coreListener) {
        coreListener.getClass();
        listeners.remove(coreListener);
    }
}
