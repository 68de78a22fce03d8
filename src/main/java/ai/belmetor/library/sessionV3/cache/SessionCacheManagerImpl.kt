/*
 * Maps IBGSession objects to and from rows of session_table, using the database manager that
 * SessionServiceLocator hands out. Writes turn a session into column values and either insert it
 * or update the row with its serial. Reads go through query, which runs a filtered kQuery and
 * rebuilds each cursor row with toSession. Status changes and the two screen recording flags are
 * written as narrow column updates. Each operation runs inside runCatching, and a missing database
 * manager makes reads empty and writes do nothing.
 */
package ai.belmetor.library.sessionV3.cache

import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.internal.storage.cache.dbv2.asArgs
import ai.belmetor.library.internal.storage.cache.dbv2.joinToArgs
import ai.belmetor.library.internal.storage.cache.dbv2.kQuery
import ai.belmetor.library.model.v3Session.IBGSession
import ai.belmetor.library.model.v3Session.SessionAppData
import ai.belmetor.library.model.v3Session.SessionProductionUsage
import ai.belmetor.library.model.v3Session.SessionUserData
import ai.belmetor.library.model.v3Session.StartTime
import ai.belmetor.library.model.v3Session.StitchingState
import ai.belmetor.library.model.v3Session.SyncStatus
import ai.belmetor.library.sessionV3.di.SessionServiceLocator
import ai.belmetor.library.util.extenstions.getLong
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.getString
import ai.belmetor.library.util.extenstions.runOrLogAndReport

/**
 * Stores v3 sessions in session_table, one row a session keyed by session_serial. Failures are
 * logged and reported; reads then return an empty list and writes do nothing.
 */
object SessionCacheManagerImpl : SessionCacheManager {

    private const val TABLE = "session_table"

    /**
     * This is a getter, not a stored value, so the locator is asked on every access and may return
     * null.
     */
    private val dbManager: IBGDbManager?
        get() = SessionServiceLocator.INSTANCE.dbManager

    override fun insertOrUpdate(session: IBGSession): Long =
        runCatching {
            // Without a database nothing is stored and -1 is returned, the same value as on a
            // failure.
            val db = dbManager ?: return@runCatching -1L
            val values = session.toContentValues()
            // A serial of -1 marks a session that was never stored, so it is inserted and the
            // serial that db.insert gives is returned. Any other serial updates that row. For
            // example, serial 7 updates the row where session_serial = 7 and returns 7, whatever
            // the update reports.
            if (session.serial == -1L) {
                db.insert(TABLE, null, values)
            } else {
                db.update(
                    TABLE,
                    values,
                    "session_serial = ?",
                    listOf(IBGWhereArg(session.serial.toString(), true)),
                )
                session.serial
            }
        }.getOrLogAndReport(
            defaultValue = -1L,
            message = "Something went wrong while storing v3 session",
        )

    /**
     * Sorting and the limit are applied in memory after every matching row has been loaded, so the
     * limit does not shorten the database read. For example, limit 2 over serials 5, 3 and 9 gives
     * serials 3 and 5. A null status passes no filter.
     */
    override fun querySessions(status: SyncStatus?, limit: Int?): List<IBGSession> =
        query(status?.let { "sync_status = ?" to listOf(it.name).asArgs() })
            .sortedBy { it.serial }
            .let { sessions -> if (limit != null) sessions.take(limit) else sessions }

    override fun querySessionsIdsBySyncStatus(statuses: Array<SyncStatus>): List<Pair<String, SyncStatus>> {
        val names = statuses.map { it.name }
        // The status names, stored as enum names, are bound as the arguments of the placeholders
        // that joinToArgs lays out.
        return query("sync_status IN ${names.joinToArgs()}" to names.asArgs())
            .map { it.id to it.syncStatus }
    }

    /**
     * Only rows still in the from status change, so a session that has meanwhile moved to another
     * status keeps it.
     */
    override fun changeSyncStatus(from: SyncStatus, to: SyncStatus, sessionIds: List<String>) {
        runCatching {
            val values = IBGContentValues().apply { put("sync_status", to.name, true) }
            // All ids first, then the current status, in placeholder order.
            val args = sessionIds.map { IBGWhereArg(it, true) }.toMutableList()
            args.add(IBGWhereArg(from.name, true))
            // When dbManager is null the update is skipped, and nothing is logged or reported.
            dbManager?.update(
                TABLE,
                values,
                "session_id IN ${sessionIds.joinToArgs()} AND sync_status = ?",
                args,
            )
        }.runOrLogAndReport("Something went wrong while changing v3 sessions sync status")
    }

    /**
     * The SQL filter removes rows with no value, and mapNotNull also drops any row whose value
     * still reads back as null.
     */
    override fun querySessionsStoreRatingData(): List<String> =
        query("rating_dialog_detection IS NOT NULL" to emptyList())
            .mapNotNull { it.ratingDialogDetection }

    override fun disableSessionsSR(sessionId: String) {
        updateColumn(sessionId, "sr_enabled", 0L)
    }

    /**
     * Booleans are stored as 1 and 0, so the argument is the text "1" or "0".
     */
    override fun querySessionsBySrEvaluated(evaluated: Boolean): List<IBGSession> =
        query("sr_evaluated = ?" to listOf((if (evaluated) 1 else 0).toString()).asArgs())

    override fun updateSrEvaluated(sessionId: String, evaluated: Boolean) {
        updateColumn(sessionId, "sr_evaluated", if (evaluated) 1L else 0L)
    }

    /**
     * This serves both screen recording flag setters. It matches rows by session_id rather than
     * serial, so every row carrying that id is changed.
     */
    private fun updateColumn(sessionId: String, column: String, value: Long) {
        runCatching {
            val values = IBGContentValues().apply { put(column, value, true) }
            dbManager?.update(TABLE, values, "session_id = ?", listOf(IBGWhereArg(sessionId, true)))
        }.runOrLogAndReport("Something went wrong while updating v3 session $column")
    }

    private fun query(where: Pair<String, List<IBGWhereArg>>?): List<IBGSession> =
        runCatching {
            // Any exception while reading, including one row that fails to convert, discards the
            // whole result and yields the empty default.
            dbManager?.kQuery(TABLE, where)?.let(::readSessions).orEmpty()
        }.getOrLogAndReport(
            defaultValue = emptyList(),
            message = "Something went wrong while querying v3 sessions",
        )

    /**
     * use closes the cursor once the loop ends, including when a row throws.
     */
    private fun readSessions(cursor: IBGCursor): List<IBGSession> =
        cursor.use { cur ->
            mutableListOf<IBGSession>().apply {
                while (cur.moveToNext()) {
                    add(cur.toSession())
                }
            }
        }

    /**
     * Only a stored 1 reads as true; any other number, such as 2, reads as false.
     */
    private fun IBGCursor.bool(column: String) = getLong(column) == 1L

    private fun IBGCursor.toSession(): IBGSession {
        val userData = SessionUserData(
            getString("uuid"),
            getString("user_name"),
            getString("user_email"),
            getString("custom_attributes"),
            bool("users_page_enabled"),
            getString("user_events"),
        )
        // os and device are required. A null in either throws NullPointerException at !!, which
        // query turns into an empty list.
        val appData = SessionAppData(
            getString("app_token"),
            getString("os")!!,
            getString("device")!!,
            getString("app_version"),
            getString("sdk_version"),
            getString("locale"),
            getString("screen_size"),
        )
        val startTime = StartTime(
            getLong("start_nano_time"),
            getLong("background_start_time"),
            getLong("foreground_start_time"),
        )
        // Production usage is built only when its store URL column is set. Otherwise the session
        // gets null and the five usage flag columns are not read.
        val productionUsage = getString("production_usage_store_url")?.let { storeUrl ->
            SessionProductionUsage(
                storeUrl,
                bool("production_usage_bugs"),
                bool("production_usage_surveys"),
                bool("production_usage_feature_requests"),
                bool("production_usage_apm"),
                bool("production_usage_crashes"),
            )
        }
        // stitching_state and sync_status hold enum names written by toContentValues, and a name
        // with no matching constant makes valueOf throw. session_random_id is read as a long and
        // narrowed back to Int, reversing the toLong used when it was written.
        return IBGSession.fromRow(
            getLong("session_serial"),
            getString("session_id")!!,
            getLong("session_random_id").toInt(),
            userData,
            appData,
            StitchingState.valueOf(getString("stitching_state")!!),
            bool("v2_session_sent"),
            startTime,
            productionUsage,
            getLong("duration"),
            SyncStatus.valueOf(getString("sync_status")!!),
            bool("sr_enabled"),
            bool("sr_evaluated"),
            getString("rating_dialog_detection"),
        )
    }

    /**
     * Column names here must match the ones toSession reads. session_serial is not among the
     * values, and an update locates the row by it instead.
     */
    private fun IBGSession.toContentValues() = IBGContentValues().apply {
        put("session_id", id, true)
        put("session_random_id", randomId.toLong(), true)
        put("uuid", userData.uuid, true)
        put("user_name", userData.userName, true)
        put("user_email", userData.userEmail, true)
        put("custom_attributes", userData.customAttributes, true)
        put("users_page_enabled", if (userData.isUsersPageEnabled) 1L else 0L, true)
        put("user_events", userData.userEvents, true)
        put("app_token", appData.appToken, true)
        put("os", appData.os, true)
        put("device", appData.device, true)
        put("app_version", appData.appVersion, true)
        put("sdk_version", appData.sdkVersion, true)
        put("locale", appData.locale, true)
        put("screen_size", appData.screenSize, true)
        put("stitching_state", stitchingState.name, true)
        put("v2_session_sent", if (isV2SessionSent) 1L else 0L, true)
        // The background and foreground start times come from the micro start time fields but are
        // stored under column names that do not mention the unit.
        put("start_nano_time", startTime.startNanoTime, true)
        put("background_start_time", startTime.backgroundMicroStartTime, true)
        put("foreground_start_time", startTime.foregroundMicroStartTime, true)
        // When there is no production usage, its six columns are left out of the values.
        productionUsage?.let { usage ->
            put("production_usage_store_url", usage.storeUrl, true)
            put("production_usage_bugs", if (usage.isBugs) 1L else 0L, true)
            put("production_usage_surveys", if (usage.isSurveys) 1L else 0L, true)
            put("production_usage_feature_requests", if (usage.isFeatureRequest) 1L else 0L, true)
            put("production_usage_apm", if (usage.isApm) 1L else 0L, true)
            put("production_usage_crashes", if (usage.isCrashes) 1L else 0L, true)
        }
        put("duration", durationInMicro, true)
        put("sync_status", syncStatus.name, true)
        put("sr_enabled", if (isSrEnabled) 1L else 0L, true)
        put("sr_evaluated", if (isSrEvaluated) 1L else 0L, true)
        put("rating_dialog_detection", ratingDialogDetection, true)
    }
}
