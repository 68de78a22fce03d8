/*
 * Persists session replay metadata rows in the session_replay_metadata table through the nullable
 * database manager, converting rows to SRSessionMetadata and back. Reads map every cursor row with
 * cursorToSession, and writes turn a metadata object or a status into content values. Each public
 * operation runs inside runCatching and passes any failure to the log-and-report helpers, so reads
 * fall back to an empty list and writes just return. When the database manager is null, nothing is
 * touched and reads return an empty list.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.internal.storage.cache.dbv2.asArgs
import ai.belmetor.library.internal.storage.cache.dbv2.joinToArgs
import ai.belmetor.library.internal.storage.cache.dbv2.kDelete
import ai.belmetor.library.internal.storage.cache.dbv2.kQuery
import ai.belmetor.library.util.extenstions.getLong
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.getString
import ai.belmetor.library.util.extenstions.runOrLogAndReport

internal class SessionMetadataStore(private val dbManager: IBGDbManager?) : SessionCache {

    /** Reads all cursor rows as a session list and closes the cursor. */
    private fun readSessions(cursor: IBGCursor): List<SRSessionMetadata> =
        cursor.use { cur ->
            mutableListOf<SRSessionMetadata>().apply {
                while (cur.moveToNext()) {
                    add(cur.cursorToSession())
                }
            }
        }

    /**
     * The clause and its argument list come from the same status list, so the placeholders and the
     * bound values stay in the same order.
     */
    private fun buildStatusWhere(vararg statuses: String): Pair<String, List<IBGWhereArg>> {
        val statusList = statuses.toList()
        return "status IN ${statusList.joinToArgs()}" to statusList.asArgs()
    }

    override fun getAllSessions(): List<SRSessionMetadata> =
        runCatching {
            // A null manager turns the whole chain into null and orEmpty makes that an empty list,
            // while a thrown query error is reported and replaced by the emptyList default.
            dbManager
                ?.kQuery("session_replay_metadata")
                ?.let(::readSessions)
                .orEmpty()
        }.getOrLogAndReport(
            defaultValue = emptyList(),
            message = "Failed to query SR sessions",
        )

    override fun getSessionsByStatus(vararg statuses: String): List<SRSessionMetadata> =
        runCatching {
            dbManager
                ?.kQuery(
                    "session_replay_metadata",
                    whereClause = buildStatusWhere(*statuses),
                )
                ?.let(::readSessions)
                .orEmpty()
        }.getOrLogAndReport(
            defaultValue = emptyList(),
            message = "Failed to query SR sessions metadata by status",
        )

    override fun updateStatus(suuid: String, status: String) {
        runCatching {
            val values = IBGContentValues().apply {
                put("status", status, true)
            }

            // Every row whose suuid matches gets the new status whatever its current status is,
            // unlike updateStatusForSuuids.
            dbManager?.update(
                "session_replay_metadata",
                values,
                "suuid = ?",
                listOf(IBGWhereArg(suuid, true)),
            )
        }.runOrLogAndReport("Failed to update SR session metadata status")
    }

    override fun insertSession(metadata: SRSessionMetadata) {
        runCatching {
            dbManager?.insert(
                "session_replay_metadata",
                null,
                metadata.toContentValues(),
            )
        }.runOrLogAndReport("Failed to insert SR session metadata")
    }

    override fun deleteSession(suuid: String) {
        runCatching {
            dbManager?.kDelete(
                table = "session_replay_metadata",
                where = "suuid = ?",
                whereArgs = listOf(IBGWhereArg(suuid, true)),
            )
        }.runOrLogAndReport("Failed to delete SR session metadata")
    }

    /**
     * partial_id is read as a long and narrowed with toInt, which undoes the unsigned widening in
     * toContentValues, so a stored 4294967295 comes back as -1; the fifth constructor argument is
     * always null here.
     */
    private fun IBGCursor.cursorToSession() = SRSessionMetadata(
        getString("suuid"),
        getLong("start_time"),
        getLong("partial_id").toInt(),
        getString("status"),
        null,
    )

    private fun SRSessionMetadata.toContentValues() = IBGContentValues().apply {
        put("suuid", uuid, true)
        put("start_time", startTime, true)
        // Widens the Int through its unsigned value so a negative id is stored as a non-negative
        // long, for example -1 becomes 4294967295 and 5 stays 5.
        put("partial_id", partialId.toUInt().toLong(), true)
        put("status", status, true)
    }

    override fun updateStatusForSuuids(suuids: List<String>, currentStatus: String, newStatus: String) {
        runCatching {
            val values = IBGContentValues().apply {
                put("status", newStatus, true)
            }
            // Only rows in the given suuid set that still hold currentStatus move to newStatus, so
            // a row whose status already changed is left alone.
            val where = "suuid in ${suuids.joinToArgs()} and " +
                "status = ?"
            dbManager?.let {
                // Arguments must follow placeholder order: every suuid first, then currentStatus
                // for the trailing status = ?.
                val args = suuids.map { s -> IBGWhereArg(s, true) }.toMutableList()
                args.add(IBGWhereArg(currentStatus, true))
                it.update(
                    "session_replay_metadata",
                    values,
                    where,
                    args,
                )
            }
        }.runOrLogAndReport("Something went wrong when updating v3 sync status")
    }
}
