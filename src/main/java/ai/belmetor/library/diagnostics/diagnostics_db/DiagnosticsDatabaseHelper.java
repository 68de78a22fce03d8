/*
 * Opens the diagnostics SQLite database file "ibg_diagnostics.db" at schema version 3. Foreign
 * keys are switched on in onConfigure. Creating the tables, upgrading and downgrading are all
 * handed to DiagnosticsMigrations.
 */
package ai.belmetor.library.diagnostics.diagnostics_db;

import ai.belmetor.library.diagnostics.diagnostics_db.migration.DiagnosticsMigrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class DiagnosticsDatabaseHelper extends SQLiteOpenHelper {
    public static final Companion companion = new Companion(null);

    public DiagnosticsDatabaseHelper(Context context) {
        // An existing file at a lower version triggers onUpgrade, and one at a higher version
        // triggers onDowngrade.
        super(context, "ibg_diagnostics.db", null, 3);
    }

    @Override
    public void onConfigure(SQLiteDatabase database) {
        super.onConfigure(database);
        if (database != null) {
            // onConfigure runs before onCreate, onUpgrade and onOpen, so foreign-key constraints
            // are already enforced while the migrations run.
            database.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        DiagnosticsMigrations.createTables(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The downgrade receives neither version number.
        DiagnosticsMigrations.downgrade(database);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        // A null database throws NullPointerException here, before the superclass sees it.
        database.getClass();
        super.onOpen(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only the old version is passed, so the migration decides the steps from oldVersion
        // alone.
        DiagnosticsMigrations.upgrade(database, oldVersion);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
