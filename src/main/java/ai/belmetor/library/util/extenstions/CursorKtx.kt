package ai.belmetor.library.util.extenstions

import android.database.Cursor

/**
 * Reads a column by name; a missing column throws IllegalArgumentException rather than reading
 * index -1.
 */
fun Cursor.getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

/**
 * Reads a column by name, null when the column holds NULL; a missing column throws
 * IllegalArgumentException.
 */
fun Cursor.getString(column: String): String? = getString(getColumnIndexOrThrow(column))
