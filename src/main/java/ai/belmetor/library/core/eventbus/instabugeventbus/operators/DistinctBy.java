/*
 * An operator bus that forwards a source event only when the key computed from it differs from the
 * key of the last forwarded event.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus.operators;

import ai.belmetor.library.core.eventbus.instabugeventbus.AbstractOperatorEventBus;
import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class DistinctBy<T, Y> extends AbstractOperatorEventBus<T, T> {
    private final Function1 key;
    private Y lastItem;

    public DistinctBy(InstabugEventBus<T> instabugEventBus, Function1 function1) {
        super(instabugEventBus);
        instabugEventBus.getClass();
        function1.getClass();
        this.key = function1;
    }

    @Override
    public void handleEvent(T event) {
        // Drop events whose key equals the key of the previously posted one
        Object invoke = key.invoke(event);
        // lastItem starts as null, so a first event whose key is null is dropped; with the key set
        // to string length, source events "ab", "cd", "e" post "ab", "e".
        boolean it = Intrinsics.areEqual(lastItem, invoke);
        if (it) {
            event = null;
        }
        if (event != null) {
            lastItem = (Y) invoke;
            post(event);
        }
    }
}
