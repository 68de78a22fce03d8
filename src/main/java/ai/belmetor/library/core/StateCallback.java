/*
 * A Kotlin one-argument function that StateTraceFlusher registers on the state event bus. Each
 * event it receives is handed to StateTraceFlusher.onStateChanged, and it returns Unit.
 */
package ai.belmetor.library.core;

import ai.belmetor.library.BelmetorState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;


final class StateCallback extends Lambda implements Function1 {
    public static final StateCallback INSTANCE = new StateCallback();

    public StateCallback() {
        // Arity 1 tells the Kotlin Lambda base class that invoke takes exactly one argument.
        super(1);
    }

    public final void handleState(BelmetorState it) {
        StateTraceFlusher.INSTANCE.onStateChanged(it);
    }

    @Override
    public Object invoke(Object obj) {
        // Events must be BelmetorState; any other type throws ClassCastException here.
        handleState((BelmetorState) obj);
        return Unit.INSTANCE;
    }
}
