/*
 * Makes sure an OkHttp event listener factory carries the APM listener without adding it twice. A
 * factory that already is the APM factory is returned as is, a composite is searched along its
 * child chain for one, and anything else is wrapped in a new APM factory that takes the given
 * factory as its argument.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.apm_okhttp_event_listener.BelmetorApmOkHttpEventListener;
import ai.belmetor.library.common.composition.Composite;
import ai.belmetor.library.common.composition.CompositeKtxKt;

import okhttp3.EventListener;

public final class EventListenerKtxKt {
    /**
     * Wraps an OkHttp EventListener.Factory with the APM OkHttp listener when it is absent
     * from the current listener chain.
     */
    public static final EventListener.Factory wrapInInstabugListenerFactory(
            EventListener.Factory factory
    ) {
        EventListener.Factory result;

        if (factory instanceof BelmetorApmOkHttpEventListener.Factory) {
            result = factory;
        } else if (factory instanceof Composite) {
            Composite composite = (Composite) factory;
            Object compositeChild = composite;
            boolean hasApmListener = false;

            // The walk starts at the composite itself and follows CompositeKtxKt.nextChild until
            // that yields null or an APM factory turns up.
            while (compositeChild != null && !hasApmListener) {

                if (compositeChild instanceof BelmetorApmOkHttpEventListener.Factory) {
                    hasApmListener = true;
                }

                compositeChild = CompositeKtxKt.nextChild(compositeChild);
            }

            // Returning the chain unchanged when an APM factory was found keeps a second APM
            // listener from being layered on top.
            if (hasApmListener) {
                result = factory;
            } else {
                result = new BelmetorApmOkHttpEventListener.Factory(factory);
            }
        } else {
            // Only composites are searched, so any other factory here is wrapped directly.
            result = new BelmetorApmOkHttpEventListener.Factory(factory);
        }

        return result;
    }
}
