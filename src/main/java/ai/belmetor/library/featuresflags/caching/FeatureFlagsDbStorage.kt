/*
 * Keeps feature flags as key/value rows in the features_flags table through a nullable
 * IBGDbManager; when the manager is null, reads return an empty list and writes do nothing. Reads
 * cap the row count at a share of the configured store limit. insert reads every stored flag,
 * deletes the rows whose keys come in again through insertAll (which deletes by key), then writes
 * the batch in one multi-row INSERT. trimToLimit keeps the newest rows by id and removes the rest.
 */
package ai.belmetor.library.featuresflags.caching

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.util.extenstions.runOrLogAndReport

import kotlin.math.roundToInt

class FeatureFlagsDbStorage(private val dbManager: IBGDbManager?) : FeatureFlagDao {

    override fun getFlags(percentage: Float): List<BelmetorFeatureFlag> {
        val belmetorFlags = ArrayList<BelmetorFeatureFlag>()
        // The row cap is the store limit scaled and rounded: a store limit of 200 at percentage
        // 0.25 reads at most 50 rows, and 1f reads up to the whole limit.
        val limit = (FeaturesFlagServiceLocator
            .getFeaturesFlagsConfigsProvider()
            .storeLimit * percentage).roundToInt()
        var cursor: IBGCursor? = null

        try {
            dbManager?.run {
                cursor = query(
                    "features_flags",
                    null,
                    null,
                    null, null, null, null, limit.toString()
                )
            }

            cursor?.run {
                if (moveToFirst()) {
                    do {
                        // A null key makes the !! throw; the catch ends the loop, and flags read
                        // before that row are still returned.
                        belmetorFlags.add(
                            BelmetorFeatureFlag(
                                getString(getColumnIndexOrThrow("features_flags_key"))!!,
                                getString(getColumnIndexOrThrow("features_flags_value"))
                            )
                        )
                    } while (moveToNext())
                }
            }

        } catch (e: Exception) {
            IBGDiagnostics.reportNonFatalAndLog(
                e,
                "Error while getting Features flags from DB:  ${e.message}",
                "BELMETOR-Core"
            )
        } finally {
            // Runs on both success and failure, so the cursor is released even when reading a row
            // throws.
            cursor?.close()
        }
        return belmetorFlags
    }

    override fun insert(vararg flags: BelmetorFeatureFlag) {
        dbManager?.let { manager ->
            runCatching {
                // check if the flag key already exists and delete it if exists
                val existingFlags = getFlags(percentage = 1f)
                // associateBy keeps the last flag for each key, so insert(A=1, A=2) stores only
                // A=2.
                val uniqueFlags = flags.associateBy { it.key }.values.toTypedArray()
                // Removing stored rows with the same keys first makes insert replace a flag
                // instead of adding a second row for its key.
                deleteMatchingFlags(existingFlags, uniqueFlags.toList())
                // The statement holds one "(?, ?)" group per flag and the bind array holds two
                // values per flag, both built from the same array in the same order.
                manager.execSQL(
                    buildInsertQuery(uniqueFlags),
                    buildBindArgs(uniqueFlags)
                )
            }.runOrLogAndReport("Inserting features flags to DataBase failed. ", tag = "BELMETOR-Core")
        }
    }

    override fun insertAll(keys: List<String>) {
        // Runs one delete per distinct key; duplicate keys in the list cause only one delete.
        keys.toSet().forEach { key ->
            val args = listOf(IBGWhereArg(key, false))
            dbManager?.delete(
                "features_flags",
                "features_flags_key = ?",
                args
            )
        }
    }

    override fun deleteAll() {
        dbManager?.delete(
            "features_flags",
            null,
            null
        )
    }

    override fun trimToLimit(limit: Int): Int {
        var deletedCount = 0
        runCatching {
            // LIMIT is -1, which SQLite treats as no limit, and OFFSET is the limit, so every id
            // after the newest limit ids is deleted: limit 100 with 130 rows removes the 30 lowest
            // ids.
            val whereArgs =
                listOf(
                    IBGWhereArg("-1", true),
                    IBGWhereArg(limit.toString(), true)
                )

            dbManager?.let {
                deletedCount = it.delete(
                    "features_flags", "features_flags_id IN " +
                            "(SELECT features_flags_id \n" +
                            "FROM features_flags\n" +
                            "ORDER BY features_flags_id DESC LIMIT ? OFFSET ?)",
                    whereArgs
                )
            }
        }.runOrLogAndReport("Delete features flags from DataBase when reached limit failed", tag = "BELMETOR-Core")
        // Stays 0 when the manager is null or the delete fails.
        return deletedCount
    }

    private fun buildBindArgs(flags: Array<out BelmetorFeatureFlag>): Array<String?> {
        val ffList = ArrayList<String?>()
        // Key then value for each flag, with a null value bound as null.
        flags.forEach { belmetorFlag ->
            ffList.addAll(
                listOf(
                    belmetorFlag.key,
                    belmetorFlag.value
                )
            )
        }
        return ffList.toTypedArray()
    }

    private fun buildInsertQuery(flags: Array<out BelmetorFeatureFlag>): String {
        return """
        INSERT INTO features_flags
        (features_flags_key,features_flags_value)
        Values ${
            flags.joinToString(
                separator = ", ",
                prefix = "",
                postfix = "",
                transform = { "(?, ?)" }
            )
        }
        """.trimIndent()
    }

    private fun deleteMatchingFlags(
        existingFlags: List<BelmetorFeatureFlag>,
        newFlags: List<BelmetorFeatureFlag>
    ) {
        if (existingFlags.isNotEmpty()) {
            val deletedFlags = mutableListOf<BelmetorFeatureFlag>()
            // Only flags whose key is already stored are deleted.
            newFlags.toSet().forEach { newFlag ->
                if (existingFlags.any { existingFlag -> newFlag.key == existingFlag.key }) {
                    deletedFlags.add(newFlag)
                }
            }

            if (deletedFlags.isNotEmpty()) {
                val flagsToBeDeleted = deletedFlags.map { it.key }
                insertAll(flagsToBeDeleted)
            }
        }
    }
}
