package ai.belmetor.library.util.extenstions

import ai.belmetor.library.util.BelmetorSDKLogger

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
