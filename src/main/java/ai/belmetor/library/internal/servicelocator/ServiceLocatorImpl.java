package ai.belmetor.library.internal.servicelocator;

/**
 * ServiceLocator that holds its key and service factory.
 */
class ServiceLocatorImpl extends ServiceLocator {

    private final ServiceKey key;
    private final ServiceFactory provider;

    /**
     * Keeps the key and factory it was created with; both fields are final.
     */
    public ServiceLocatorImpl(ServiceKey key, ServiceFactory provider) {
        this.key = key;
        this.provider = provider;
    }
}
