package ai.belmetor.library.internal.storage.cache.dbv2

/**
 * Queries every column of [table]; [whereClause] pairs the selection with its arguments, and
 * null selects all rows.
 */
fun IBGDbManager.kQuery(
    table: String,
    whereClause: Pair<String, List<IBGWhereArg>>? = null,
): IBGCursor = query(table, null, whereClause?.first, whereClause?.second, null, null, null, null)

/**
 * Deletes the rows matching [where] and returns how many were deleted.
 */
fun IBGDbManager.kDelete(
    table: String,
    where: String? = null,
    whereArgs: List<IBGWhereArg>? = null,
): Int = delete(table, where, whereArgs)

/**
 * One placeholder per element, e.g. "(?, ?, ?)" for three values, for an IN clause.
 */
fun List<*>.joinToArgs(): String = joinToString(separator = ", ", prefix = "(", postfix = ")") { "?" }

/**
 * The values as where arguments, in the same order.
 */
fun List<String>.asArgs(): List<IBGWhereArg> = map { IBGWhereArg(it, true) }
