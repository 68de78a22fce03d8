package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import ai.belmetor.library.util.BelmetorSDKLogger;
import kotlin.Result;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

/**
 * Belmetor database migration classes. Every single migration has multiple responsibilities:
 * - Maintain a reference to the next possible migration
 * - Apply the required changes to the database.
 */
public abstract class DatabaseMigration implements Migration {

    private final SQLiteDatabase database;

    /**
     * Migration version identifier. The migration is applied only when this version is
     * higher than the current database version passed to {@link #migrate(int)}.
     */
    public abstract int getVersion();

    @SuppressWarnings("WeakerAccess")
    public DatabaseMigration(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public final void migrate(int currentVersion) {
        // Lower versions apply first, because the next migration recurses before this one applies.
        // With current version 15 and the chain starting at 18, versions 16, 17 and 18 apply in
        // that order, and 15 ends the recursion. If this version is not above the current one,
        // nothing further down the chain is visited.
        if (needsMigration(currentVersion)) {
            Migration next = nextMigration();
            if (next != null) {
                next.migrate(currentVersion);
            }
            applyMigration();
        }
    }

    private boolean needsMigration(int currentVersion) {
        return getVersion() > currentVersion;
    }

    public abstract Migration nextMigration();

    public abstract void applyMigration();

    /**
     * Runs the given block, logging and rethrowing any failure it raises.
     */
    @SuppressWarnings("WeakerAccess")
    public final void runMigration(Function0 migrationBlock) {
        String format = "Error while migrating to DB version: %d}";
        Object[] args = {getVersion()};
        Object result;
        try {
            // A block that throws becomes a failure result, so every error reaches the log below.
            result = migrationBlock.invoke();
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            BelmetorSDKLogger.e("BELMETOR-Core", String.format(format, Arrays.copyOf(args, args.length)), error);
            // Rethrows the original throwable unchanged, checked or not, so callers see the same
            // failure after it is logged.
            throw DatabaseMigration.<RuntimeException>sneakyThrow(error);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any Throwable passes as T. The return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
