/*
 * Builds the SessionMetadataStore that getDbStorage returns as the SessionCache, backed by the
 * shared database manager.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager;
import ai.belmetor.library.sessionreplay.SessionMetadataStore;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class DbStorageFactory extends Lambda implements Function0 {
    public static final DbStorageFactory instance = new DbStorageFactory();

    public DbStorageFactory() {
        super(0);
    }

    @Override
    public final SessionMetadataStore invoke() {
        IBGDbManager dbManager = null;
        try {
            // If getting the manager throws, the exception is swallowed and the store is still
            // constructed, with a null manager.
            dbManager = IBGDbManager.getInstance();
        } catch (Exception e) {
        }
        return new SessionMetadataStore(dbManager);
    }
}
