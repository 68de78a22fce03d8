/*
 * Joins map entries into an unencoded "k=v&k=v" query string, and removes duplicate strings,
 * keeping the last of each duplicate (compared case-folded if asked).
 */
package ai.belmetor.library.util.collections

import java.util.Locale

internal fun Map<String, String>.toQueryString(): String {
    val builder = StringBuilder("")
    entries.forEach { entry -> builder.append(entry.key + "=" + entry.value + "&") }
    return builder.removeSuffix("&").toString()
}

internal fun Collection<String>.unique(ignoreCase: Boolean = false): Collection<String> =
    associateBy { if (ignoreCase) it.lowercase(Locale.ROOT) else it }.values
