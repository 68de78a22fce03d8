/*
 * A checked exception that can be built with or without a message.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

@SuppressWarnings("WeakerAccess")
public final class MigrationInterruptedException extends Exception {
    public MigrationInterruptedException(String message) {
        super(message);
    }

    /**
     * Leaves the message null.
     */
    public MigrationInterruptedException() {
    }
}
