/*
 * Static accessors for a State.StateItem. keyOf and valueOf only call getKey and getValue, which
 * in turn call the item's own getters.
 */
package unnamed;

import ai.belmetor.library.model.State;

public abstract class StateItemUtils {

    public static final String keyOf(State.StateItem item) {
        return getKey(item);
    }

    public static final Object valueOf(State.StateItem item) {
        return getValue(item);
    }

    public static final String getKey(State.StateItem $this$key) {
        return $this$key.getKey();
    }

    public static final Object getValue(State.StateItem $this$value) {
        return $this$value.getValue();
    }
}
