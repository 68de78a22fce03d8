/*
 * Stateless ServiceKey used to create the application-wide service locator.
 */
package ai.belmetor.library.internal.servicelocator.application;

import ai.belmetor.library.internal.servicelocator.ServiceKey;

class ApplicationServiceKey implements ServiceKey {

    public ApplicationServiceKey() {
    }
}
