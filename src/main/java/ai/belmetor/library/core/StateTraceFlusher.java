/*
 * Keeps one subscription to the state event bus and reacts to state changes. When a published
 * state is ENABLED, it asks the pending trace handler to flush its traces, and it ignores every
 * other state. subscribe and unsubscribe share the static subscription field, so subscribe does
 * nothing while a subscription is held.
 */
package ai.belmetor.library.core;

import ai.belmetor.library.BelmetorState;
import ai.belmetor.library.core.eventbus.InstabugStateEventBus;
import ai.belmetor.library.diagnostics.customtraces.IBGPendingTraceHandler;

import unnamed.Disposable2;
import kotlin.jvm.functions.Function1;

/**
 * Subscribes to the state event bus and flushes pending traces when the state becomes enabled.
 */
public final class StateTraceFlusher {
    public static final StateTraceFlusher INSTANCE = new StateTraceFlusher();

    private static Disposable2 subscription;

    private static final void invokeCallback(Function1 callback, Object event) {
        callback.invoke(event);
    }

    public static final void subscribe() {
        if (subscription == null) {
            Function1 callback = StateCallback.INSTANCE;
            // The bus receives a lambda that forwards each event to StateCallback, which casts it
            // and routes it back to onStateChanged.
            subscription = InstabugStateEventBus.getInstance().subscribe(event -> invokeCallback(callback, event));
        }
    }

    public static final void unsubscribe() {
        Disposable2 disposable2 = subscription;
        if (disposable2 != null) {
            disposable2.dispose();
        }
        // Cleared even when nothing was held, so a later subscribe registers afresh.
        subscription = null;
    }

    private StateTraceFlusher() {
    }

    public final void onStateChanged(BelmetorState state) {
        switch (state) {
            case ENABLED:
                IBGPendingTraceHandler.INSTANCE.flushTraces();
                return;
            default:
                return;
        }
    }
}
