/*
 * Supplies the DatabaseManager held by ServiceLocator, fetching it again on each invoke.
 */
package unnamed;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;

public final class DatabaseManagerProvider implements DisplayProvider {
    @Override
    public DatabaseManager invoke() {
        return ServiceLocator.getDatabaseManager();
    }
}
