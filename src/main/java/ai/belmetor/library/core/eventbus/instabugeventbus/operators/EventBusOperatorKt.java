/*
 * Factory functions that wrap a bus in a Distinct or DistinctBy operator; each call builds a new
 * operator, which subscribes to the source only once something subscribes to it.
 */
package ai.belmetor.library.core.eventbus.instabugeventbus.operators;

import ai.belmetor.library.core.eventbus.instabugeventbus.InstabugEventBus;

import kotlin.jvm.functions.Function1;

public final class EventBusOperatorKt {
    public static final <T> Distinct<T> distinct(InstabugEventBus<T> instabugEventBus) {
        instabugEventBus.getClass();
        return new Distinct<>(instabugEventBus);
    }

    public static final <T, Y> DistinctBy<T, Y> distinctBy(InstabugEventBus<T> instabugEventBus, Function1 function1) {
        instabugEventBus.getClass();
        function1.getClass();
        return new DistinctBy<>(instabugEventBus, function1);
    }
}
