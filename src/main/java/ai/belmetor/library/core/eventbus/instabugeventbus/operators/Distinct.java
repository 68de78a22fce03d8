/*
 * An operator bus that forwards a source event only when it differs from the last one forwarded,
 * comparing with equals and handling null.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus.operators;

import ai.belmetor.library.core.eventbus.instabugeventbus.AbstractOperatorEventBus;
import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;

import kotlin.jvm.internal.Intrinsics;

public final class Distinct<T> extends AbstractOperatorEventBus<T, T> {
    private T lastEvent;

    public Distinct(InstabugEventBus<T> instabugEventBus) {
        super(instabugEventBus);
        instabugEventBus.getClass();
    }

    @Override
    public void handleEvent(T event) {
        // Drop events equal to the previously posted one
        boolean it = Intrinsics.areEqual(event, this.lastEvent);
        if (it) {
            event = null;
        }
        // Null events are never forwarded and leave lastEvent unchanged; for source events A, A,
        // B, A it posts A, B, A.
        if (event != null) {
            lastEvent = event;
            post(event);
        }
    }
}
