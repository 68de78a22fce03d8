/*
 * Factory whose create returns the Config built by ServiceLocator.createStorageFactory.
 */
package unnamed;

import ai.belmetor.library.factory.Factory;

public final class ConfigFactory2 implements Factory {
    @Override
    public Config create() {
        final Config storageFactory = ServiceLocator.createStorageFactory();
        return storageFactory;
    }
}
