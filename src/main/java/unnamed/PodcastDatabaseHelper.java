/*
 * Upgrades the podcasts SQLite database step by step from the version it holds to the requested
 * one. onUpgrade chains version-gated steps in ascending order: inline SQL for v1 to v2, numbered
 * SQL script files run through applyMigrations, and Java migrations for v6 and v20 that rewrite
 * stored episode ids, rename downloaded files and turn genres into tags. Each step runs only when
 * the previous version is below its target, so a database on version 10 starts at the v10_v11
 * script. A script that fails to execute aborts the upgrade with SQLException.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dranerex.podcastguru.model.Episode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PodcastDatabaseHelper extends SQLiteHelperBase {
    /**
     * Checked in onUpgrade, which only knows how to upgrade the database named podcasts.
     */
    public final String databaseName;

    public PodcastDatabaseHelper(Context context, String databaseName,
                                 SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
        this.databaseName = databaseName;
    }

    /**
     * Runs scripts named podcasts_migration_v(i-1)_v(i).sql for each i from the larger of
     * firstVersion and previousVersion + 1 up to lastVersion. For example, previousVersion 4 with
     * the range 3 to 5 runs only the v4_v5 script, and previousVersion 6 with that range runs
     * nothing. A false result from executeSqlFile ends the loop with SQLException, and the later
     * scripts do not run.
     */
    public final void applyMigrations(int previousVersion, int firstVersion, int lastVersion,
                                      SQLiteDatabase db) {
        for (int i = Math.max(firstVersion, previousVersion + 1); i <= lastVersion; i++) {
            String fileName = "podcasts_migration_v" + (i - 1) + "_v" + i + ".sql";
            if (!this.executeSqlFile(fileName, db)) {
                throw new SQLException("Can't execute " + fileName);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        DebugLogger.debug("PodcastGuru", "creating database: " + this.databaseName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int previousVersion, int newVersion) {
        super.onUpgrade(db, previousVersion, newVersion);

        // Any other name stops the upgrade before any statement runs.
        if (!"podcasts".equals(this.databaseName)) {
            ExceptionHelper.throwWithMessage("Unknown database name: ", this.databaseName);
            return;
        }
        // Grouping by guid alone keeps one row per guid, which also leaves at most one row per
        // (guid, itunes_podcast_id) pair for the index.
        if (previousVersion <= 1) {
            // Remove duplicate episodes before the unique index is created.
            db.execSQL("DELETE FROM episodes WHERE rowid NOT IN"
                    + " ( SELECT MIN(rowid) FROM episodes GROUP BY guid )");
            db.execSQL("create unique index episodes_ind on episodes(guid, itunes_podcast_id)");
        }

        // Covers the v2_v3 through v4_v5 scripts; the v5 to v6 step follows in migrateTo6, which
        // rewrites ids row by row.
        applyMigrations(previousVersion, 3, 5, db);

        if (previousVersion <= 5) {
            this.migrateTo6(db);
        }

        // Scripts v6_v7 through v18_v19, then migrateTo20 for the v19 to v20 step.
        applyMigrations(previousVersion, 7, 19, db);
        if (previousVersion <= 19) {
            this.migrateTo20(db);
        }

        // Scripts v20_v21 and v21_v22; the v22 to v23 step runs its script and then deletes the
        // separate database named downloading through the context.
        applyMigrations(previousVersion, 21, 22, db);
        if (previousVersion <= 22) {
            String fileName = "podcasts_migration_v22_v23.sql";
            if (!this.executeSqlFile(fileName, db)) {
                throw new SQLException("Can't execute " + fileName);
            }
            this.context.deleteDatabase("downloading");
        }

        // Open-ended range: every script from v23_v24 up to newVersion runs, so each new version
        // needs a matching script file.
        applyMigrations(previousVersion, 24, newVersion, db);
    }

    /**
     * Migrates episodes, playlists and playlist_episodes to the new composite
     * episode IDs and renames the downloaded episode files accordingly.
     */
    public final void migrateTo6(SQLiteDatabase db) {
        // The script must leave episodes_tmp, playlists_tmp and playlist_episodes_tmp readable,
        // since the three queries below take the old integer ids from them.
        String fileName = "podcasts_migration_v5_v6.sql";
        if (!this.executeSqlFile(fileName, db)) {
            throw new SQLException("Can't execute " + fileName);
        }
        // Maps each old integer episode id to (guid, itunes_podcast_id); it drives every later
        // rewrite and the file renaming, so rows lost to a read error are not migrated.
        HashMap episodesMap = new HashMap();
        try (
                Cursor c = db.query("episodes_tmp",
                        new String[]{"id", "guid", "itunes_podcast_id"},
                        null, null, null, null, null)
        ) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String guid = c.getString(1);
                String itunesPodcastId = c.getString(2);
                episodesMap.put(id, new Pair(guid, itunesPodcastId));
            }
        } catch (Exception e) {
            // The failure is only logged; the migration goes on with whatever rows were read
            // before it.
            DebugLogger.error("PodcastGuru", "migrateTo6 - can't fetch old episodes");
        }
        for (Map.Entry<Integer, Pair<String, String>> entry
                : (Set<Map.Entry<Integer, Pair<String, String>>>) episodesMap.entrySet()) {
            String guid = entry.getValue().first;
            String itunesPodcastId = entry.getValue().second;
            // The new id is built from podcast id and guid, and the update matches on those same
            // two columns instead of on the old id.
            String newEpisodeId = Episode.computeEpisodeId(itunesPodcastId, guid);
            ContentValues cv = new ContentValues();
            cv.put("id", newEpisodeId);
            try {
                db.update("episodes", cv,
                        "guid = ? AND itunes_podcast_id = ?",
                        new String[]{guid, itunesPodcastId});
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "migrateTo6"
                        + " - can't update to newId, guid=" + guid);
            }
        }
        HashMap currentEpisodeIdsMap = new HashMap();
        try (
                Cursor c = db.query("playlists_tmp",
                        new String[]{"id", "current_episode_id"},
                        null, null, null, null, null)
        ) {
            while (c.moveToNext()) {
                String playlistId = c.getString(0);
                int currentEpisodeId = c.getInt(1);
                // Zero is taken to mean no current episode, so such playlists are left untouched.
                if (currentEpisodeId != 0) {
                    currentEpisodeIdsMap.put(playlistId, currentEpisodeId);
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "migrateTo6 - can't fetch old currentEpisodeIds");
        }
        for (Map.Entry<String, Integer> entry
                : (Set<Map.Entry<String, Integer>>) currentEpisodeIdsMap.entrySet()) {
            String playlistId = entry.getKey();
            int currentEpisodeId = entry.getValue();
            // The int is boxed to Integer, so it matches the Integer keys in episodesMap; ids with
            // no old episode row are skipped.
            Pair episodesPair = (Pair) episodesMap.get(currentEpisodeId);
            if (episodesPair == null) {
                continue;
            }
            // Pair.second is the podcast id and Pair.first the guid, the same argument order used
            // in the episodes update.
            String newEpisodeId = Episode.computeEpisodeId(
                    (String) episodesPair.second, (String) episodesPair.first);
            ContentValues cv = new ContentValues();
            cv.put("current_episode_id", newEpisodeId);
            try {
                db.update("playlists", cv,
                        "id = ?", new String[]{String.valueOf(playlistId)});
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "migrateTo6"
                        + " - can't update playlist current episode to newId, playlistId="
                        + playlistId);
            }
        }
        HashMap playlistEpisodesMap = new HashMap();
        try (
                Cursor c = db.query("playlist_episodes_tmp", new String[]{"id", "episode_id"},
                        null, null, null, null, null);
        ) {
            while (c.moveToNext()) {
                int recordIndex = c.getInt(0);
                int episodeId = c.getInt(1);
                playlistEpisodesMap.put(recordIndex, episodeId);
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "migrateTo6 - can't fetch old playlist episodes");
        }
        for (Map.Entry<Integer, Integer> entry : (Set<Map.Entry<Integer, Integer>>) playlistEpisodesMap.entrySet()) {
            int recordIndex = entry.getKey();
            int episodeId = entry.getValue();
            Pair episodesPair = (Pair) episodesMap.get(episodeId);
            if (episodesPair == null) {
                continue;
            }
            String newEpisodeId = Episode.computeEpisodeId(
                    (String) episodesPair.second, (String) episodesPair.first);
            ContentValues cv = new ContentValues();
            cv.put("episode_id", newEpisodeId);
            try {
                // Each row is addressed by its own id column as read from playlist_episodes_tmp.
                db.update("playlist_episodes",
                        cv, "id = ?", new String[]{String.valueOf(recordIndex)});
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "migrateTo6"
                        + " - can't update playlist episode recId=" + recordIndex);
            }
        }
        // This second script runs only after every id rewrite above has been attempted.
        fileName = "podcasts_migration_v5_v6_1.sql";
        if (!executeSqlFile(fileName, db)) {
            throw new SQLException("Can't execute " + fileName);
        }

        // Files are renamed after the database changes, using the same old-id map.
        renameEpisodeFiles(episodesMap);

        // The offline repository reload is queued on the main thread's looper instead of running
        // inside the upgrade.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = () -> {
            OfflineEpisodeRepository.getInstance(this.context).reload();
        };
        handler.post(r);
    }

    /**
     * Expects two directory levels under the podcast root: subdirectories holding downloaded files
     * named by their old integer episode id. For example, a file named 42 whose map entry is
     * (guid, podcastId) moves into the download directory for podcastId, named
     * computeEpisodeId(podcastId, guid). Names starting with tmp_ are skipped. A name that is not
     * an integer throws NumberFormatException, which is caught and logged. Ids missing from the
     * map are left in place.
     */
    public void renameEpisodeFiles(HashMap episodesMap) {
        String rootDirPath = DownloadPaths.getPodcastRootDir(this.context);
        File rootDirFile = new File(rootDirPath);
        // listFiles returns null when the root is missing or is not a directory, so there is
        // nothing to rename.
        if (rootDirFile.listFiles() == null) {
            return;
        }
        for (File dirFile : rootDirFile.listFiles()) {
            File[] fileList = dirFile.listFiles();
            if (fileList == null) {
                continue;
            }
            for (File file : fileList) {
                String oldFileName = file.getName();
                if (oldFileName.startsWith("tmp_")) {
                    continue;
                }
                try {
                    int episodeRowId = Integer.parseInt(oldFileName);
                    Pair episodesPair = (Pair) episodesMap.get(episodeRowId);
                    if (episodesPair == null) {
                        continue;
                    }
                    String podcastId = (String) episodesPair.second;
                    String newEpisodeId = Episode.computeEpisodeId(
                            podcastId, (String) episodesPair.first);
                    String newLocalDirName = DownloadPaths.getDownloadDirForId(context, podcastId);
                    String newPathName = newLocalDirName + "/" + newEpisodeId;
                    // renameTo signals failure by returning false rather than throwing, so that
                    // case is logged on its own.
                    boolean result = file.renameTo(new File(newPathName));
                    if (!result) {
                        DebugLogger.error("PodcastGuru", "Can't rename episode file" + oldFileName);
                    }
                } catch (Exception exception) {
                    DebugLogger.error("PodcastGuru", "Can't rename episode file" + oldFileName, exception);
                }
            }
        }
    }

    /**
     * Copies the genres of subscribed podcasts into the podcast_tags table,
     * using the localized genre name as the tag name.
     */
    public final void migrateTo20(SQLiteDatabase db) {
        String fileName = "podcasts_migration_v19_v20.sql";
        if (!executeSqlFile(fileName, db)) {
            throw new SQLException("Can't execute " + fileName);
        }
        // All rows are collected first and inserted only after the cursor has been closed.
        List<Pair<String, String>> itemsToInsert = new ArrayList();

        try (Cursor c = db.query("podcasts",
                new String[]{"itunes_podcast_id", "genre"},
                "is_subscribed = 1 AND genre IS NOT NULL AND itunes_podcast_id IS NOT NULL",
                null, null, null, null)) {
            while (c.moveToNext()) {
                String podcastId = c.getString(0);
                String genre = c.getString(1);
                // Genres that Genre.parse does not recognise give null and produce no tag.
                Genre genreEnum = Genre.parse(genre);
                if (genreEnum != null) {
                    // The tag name is the genre's string resource, resolved in the context's
                    // current locale.
                    String tagName = context.getString(genreEnum.getNameResId());
                    itemsToInsert.add(new Pair(podcastId, tagName));
                }
            }
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "migrateTo20 - can't migrate genres to tags");
        }

        for (Pair<String, String> tag : itemsToInsert) {
            ContentValues cv = new ContentValues();
            cv.put("itunes_podcast_id", tag.first);
            // Locale.ROOT keeps the lowercase key independent of the device locale.
            cv.put("tag_name_lower", tag.second.toLowerCase(Locale.ROOT));
            cv.put("tag_name", tag.second);
            cv.put("last_update_time", 0);
            db.insert("podcast_tags", null, cv);
        }
    }
}
