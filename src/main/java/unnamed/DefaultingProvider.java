/*
 * Builds a load strategy whose fallback supplier never returns normally, with a delegate made from
 * the given function as its helper and with requests that wrap each key.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class DefaultingProvider extends LoadStrategy {
    public final ProviderDelegate helper;

    public DefaultingProvider(Function1 create) {
        super(DefaultingProvider::defaultProvider);
        helper = new ProviderDelegate(create);
    }

    @Override
    public ProvidedValue createRequest(Object key) {
        // The third argument is true only when the key is null.
        return new ProvidedValue(this, key, key == null, null, null, null, true);
    }

    @Override
    public ProviderDelegate getHelper() {
        return helper;
    }

    public static Object defaultProvider() {
        // Reports the error, then throws so no value is ever returned.
        Diagnostics2.runtimeError("Unexpected call to default provider");
        throw new UnexpectedCallException();
    }
}
