/*
 * Wraps a factory so that listeners are built only while the supplied config reports enabled, and
 * adds each built listener to a supplied registry. create unboxes its Number argument to a long
 * and passes it to createGated. Both suppliers are invoked again on every call, so the current
 * config and registry are read each time instead of being cached.
 */
package unnamed;

import ai.belmetor.library.factory.ParameterizedFactory;

public final class GatedFactory implements ParameterizedFactory {
    public final ParameterizedFactory delegate;
    public final DisplayProvider enabledSupplier;
    public final DisplayProvider listenerSupplier;

    /**
     * The checks run delegate first, then enabledSupplier, then listenerSupplier, so the exception
     * names the first null argument.
     */
    public GatedFactory(ParameterizedFactory parameterizedFactory, DisplayProvider displayProvider, DisplayProvider displayProvider2) {
        if (parameterizedFactory != null) {
            if (displayProvider != null) {
                if (displayProvider2 != null) {
                    this.delegate = parameterizedFactory;
                    this.enabledSupplier = displayProvider;
                    this.listenerSupplier = displayProvider2;
                    return;
                }
                throw new NullPointerException("listenerSupplier");
            }
            throw new NullPointerException("enabledSupplier");
        }
        throw new NullPointerException("delegate");
    }

    @Override
    public Object create(Object obj) {
        // An argument that is not a Number throws ClassCastException.
        return createGated(((Number) obj).longValue());
    }

    /**
     * Returns null unless the enabled state exists and isEnabled is true.
     */
    public WebViewListener createGated(long j) {
        ParameterizedFactory parameterizedFactory = this.delegate;
        WebViewTraceConfigProvider enabledState = (WebViewTraceConfigProvider) this.enabledSupplier.invoke();
        if (enabledState == null || !enabledState.isEnabled()) {
            // Clearing only the local reference is what skips the delegate. The field itself keeps
            // its value.
            parameterizedFactory = null;
        }
        WebViewListener webViewListener = parameterizedFactory != null ? (WebViewListener) parameterizedFactory.create(Long.valueOf(j)) : null;
        if (webViewListener != null) {
            ListenerRegistry listenerRegistry = (ListenerRegistry) this.listenerSupplier.invoke();
            // A null registry leaves the listener unregistered, but the listener is still
            // returned.
            if (listenerRegistry != null) {
                listenerRegistry.add(webViewListener);
            }
        }
        return webViewListener;
    }
}
