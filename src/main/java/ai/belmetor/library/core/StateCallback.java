package ai.belmetor.library.core;

import ai.belmetor.library.BelmetorState;

import unnamed.Function1;
import unnamed.LambdaBase;
import unnamed.Unit;

/**
 * Adapter that passes each state bus event to StateTraceFlusher.
 */
final class StateCallback extends LambdaBase implements Function1 {
    public static final StateCallback INSTANCE = new StateCallback();

    public StateCallback() {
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
