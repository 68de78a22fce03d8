/*
 * Adds a nullable rating_dialog_detection text column to session_table as schema step 10, the
 * lowest step shown, whose next step is PreviousVersionMigration. Unlike the other steps, it calls
 * execSQL directly instead of going through runMigration. A failure therefore propagates without
 * the version log entry.
 */
package ai.belmetor.library.internal.storage.cache.dbv2.migration;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;


/**
 * The migration that adds a new column `rating_dialog_detection` to the session table.
 */
public final class AddRatingDialogDetectionMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy next$delegate;

    public AddRatingDialogDetectionMigration(SQLiteDatabase database) {
        super(database);
        this.database = database;
        next$delegate = LazyKt.lazy(new Function0() {
           @Override
            public PreviousVersionMigration invoke() {
                // Receives the same database and continues the chain below version 10 when the
                // stored version is lower still.
                return new PreviousVersionMigration(getDatabase());
            }
         });
    }

    private void addRatingDialogDetectionColumn() {
        getDatabase().execSQL("ALTER TABLE session_table ADD COLUMN rating_dialog_detection  TEXT DEFAULT NULL");
    }

    @Override
    public void applyMigration() {
        addRatingDialogDetectionColumn();
    }

    @Override
    public Migration nextMigration() {
       return (Migration) next$delegate.getValue();
    }

    @Override
    public int getVersion() {
        return 10;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
