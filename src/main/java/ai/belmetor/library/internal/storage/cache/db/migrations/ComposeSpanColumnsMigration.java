/*
 * Holds three ALTER TABLE statements that add show_as_screen, duration_micros and
 * start_timestamp_micros to apm_compose_spans. They are built once in the constructor and run in
 * list order by migrate. No existence check is made, so migrate assumes the table exists and lacks
 * these columns, since SQLite rejects adding a column that is already there.
 */
package ai.belmetor.library.internal.storage.cache.db.migrations;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;


public final class ComposeSpanColumnsMigration implements Migration {
    public static final Companion Companion = new Companion();
    private final List<String> statements;

    public ComposeSpanColumnsMigration() {
        // %S upper-cases its argument, so the first entry becomes "ALTER TABLE apm_compose_spans
        // ADD COLUMN show_as_screen  BOOLEAN  DEFAULT  0". The other two use DEFAULT NULL, which
        // leaves existing rows without a value.
        this.statements = CollectionsKt.listOf(
            new String[]{
                String.format(
                    "ALTER TABLE apm_compose_spans ADD COLUMN %s %S  DEFAULT  %s",
                    "show_as_screen",
                    " BOOLEAN",
                    "0"
                ),
                String.format(
                    "ALTER TABLE apm_compose_spans ADD COLUMN %s %S  DEFAULT  %s",
                    "duration_micros",
                    " INTEGER",
                    " NULL "
                ),
                String.format(
                    "ALTER TABLE apm_compose_spans ADD COLUMN %s %S  DEFAULT  %s",
                    "start_timestamp_micros",
                    " INTEGER",
                    " NULL "
                )
            }
        );
    }

    @Override
    public void migrate(@Nullable SQLiteDatabase db) {
        // A null database makes this a no-op.
        if (db == null) return;
        Iterator<String> iterator = this.statements.iterator();
        while (iterator.hasNext()) {
            db.execSQL(iterator.next());
        }
    }


    public static final class Companion {
        private Companion() {
        }
    }
}
