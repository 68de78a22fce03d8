package ai.belmetor.library.internal.servicelocator;

/**
 * Base type for service locators, created from a {@link ServiceKey} and a {@link ServiceFactory}.
 */
public abstract class ServiceLocator {

    /**
     * Always returns a ServiceLocatorImpl holding the given key and factory.
     */
    public static ServiceLocator create(ServiceKey key, ServiceFactory serviceFactory) {
        return new ServiceLocatorImpl(key, serviceFactory);
    }
}
