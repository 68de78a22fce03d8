/*
 * Creates a single ServiceLocator during class initialization, from an ApplicationServiceKey and a
 * DefaultServiceFactory, and returns that same instance from every getLocator call.
 */
package ai.belmetor.library.internal.servicelocator.application;

import ai.belmetor.library.internal.servicelocator.DefaultServiceFactory;
import ai.belmetor.library.internal.servicelocator.ServiceLocator;

public abstract class ApplicationServiceLocator {

    private static final ServiceLocator locator;

    static {
        locator = ServiceLocator.create(new ApplicationServiceKey(), new DefaultServiceFactory());
    }

    public static ServiceLocator getLocator() {
        return locator;
    }

}
