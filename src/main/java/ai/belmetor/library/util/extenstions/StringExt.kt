package ai.belmetor.library.util.extenstions

import ai.belmetor.library.util.BelmetorSDKLogger
import android.net.Uri
import org.json.JSONObject

fun String.logError(throwable: Throwable? = null, tag: String = "BELMETOR-Core") {
    if (throwable != null) BelmetorSDKLogger.e(tag, this, throwable) else BelmetorSDKLogger.e(tag, this)
}

@JvmName("logErrorMessage")
internal fun logError(message: String, throwable: Throwable?, tag: String) = message.logError(throwable, tag)

fun String.logDebug(tag: String = "BELMETOR-Core") = BelmetorSDKLogger.d(tag, this)

fun String.logVerbose(tag: String = "BELMETOR-Core") = BelmetorSDKLogger.v(tag, this)

fun String.logDWithThreadName(tag: String = "BELMETOR-Core") =
    BelmetorSDKLogger.d(tag, "$this [thread: ${Thread.currentThread().name}]")

fun String.logVWithThreadName(tag: String = "BELMETOR-Core") =
    BelmetorSDKLogger.v(tag, "$this [thread: ${Thread.currentThread().name}]")

fun String.prefixedWithT(): String = "[${Thread.currentThread().name}] $this"

/** The JSON object this string holds, or null when it is null or not a JSON object. */
fun String?.toJsonObject(): JSONObject? = this?.let { runCatching { JSONObject(it) }.getOrNull() }

/**
 * The query parameters of this URL in their order, names and values as written (still encoded);
 * a name without "=" gets an empty value. Null when the URL has no query.
 */
fun String.extractQueryParams(): Map<String, String>? =
    Uri.parse(this).encodedQuery?.split("&")?.filter { it.isNotEmpty() }?.associate { param ->
        param.substringBefore("=") to param.substringAfter("=", "")
    }
