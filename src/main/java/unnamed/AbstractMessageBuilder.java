/*
 * Abstract MainDispatcher that is also a DelayedScheduler; each concrete subclass must supply
 * copy(), and the marker constructor only delegates.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractMessageBuilder extends MainDispatcher implements DelayedScheduler {

    public AbstractMessageBuilder() {}

    public AbstractMessageBuilder(DefaultConstructorMarker marker) {
        this();
    }

    public abstract AbstractMessageBuilder copy();
}
