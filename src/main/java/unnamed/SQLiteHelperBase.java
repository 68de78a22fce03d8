package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Open helper whose schema and migrations are SQL files in the assets: a new database runs
 * "&lt;name&gt;.sql", and subclasses run their migration files through executeSqlFile.
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {
    public final Context context;
    private final String name;

    public SQLiteHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!executeSqlFile(name + ".sql", db)) {
            throw new android.database.SQLException("Can't execute " + name + ".sql");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the statements of an asset file, separated by lines that end with ";", in one
     * transaction. Lines starting with "--" are comments. Returns false if the file is missing or a
     * statement fails; nothing of the file is then kept.
     */
    public boolean executeSqlFile(String fileName, SQLiteDatabase db) {
        db.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Can't execute " + fileName, e);
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
