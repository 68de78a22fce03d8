/*
 * Error-handling helpers that run a block under runCatching, so any Throwable is caught and handed
 * to the SDK logger. Depending on the helper, the failure may also go to the core error reporter.
 * alsoSafely drops the failure and returns the receiver. runOrLogError always reports, then logs,
 * and returns the Result. runOrLogVerbose only logs its fixed text at verbose level.
 * constructErrorMessage builds the shared message text.
 */
package ai.belmetor.library.util.extenstions

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger

@Suppress("TooGenericExceptionCaught")
internal inline fun <RET> RET.alsoSafely(
    tag: String = "BELMETOR-Core",
    errorMessage: String? = null,
    reportError: Boolean = false,
    block: (RET) -> Unit
): RET = apply {
    val throwable = runCatching {
        block.invoke(this)
    }.exceptionOrNull()
    // Logging always happens on failure, but reporting happens only when reportError is set.
    throwable?.let {
        val constructedMessage = constructErrorMessage(errorMessage, it)
        BelmetorSDKLogger.e(tag, constructedMessage, it)
        if (reportError) {
            InstabugCore.reportError(it, constructedMessage)
        }
    }
}

/**
 * The prefix is joined without a separator, so ("Load failed: ", IOException("disk")) gives "Load
 * failed: disk". A null prefix with a null exception message gives an empty string.
 */
internal fun constructErrorMessage(
    errorMessage: String?,
    it: Throwable
) = if (errorMessage != null) {
    errorMessage + (it.message ?: "")
} else it.message.orEmpty()

/**
 * The receiver is the message prefix: "Failed: ".constructErrorMessage(e) is
 * constructErrorMessage("Failed: ", e).
 */
@JvmName("constructErrorMessageWithPrefix")
internal fun String?.constructErrorMessage(it: Throwable) = constructErrorMessage(this, it)

@Suppress("TooGenericExceptionCaught")
internal fun logWarning(message: String, tag: String = "BELMETOR-Core") {
    BelmetorSDKLogger.w(tag, message)
}

@Suppress("TooGenericExceptionCaught")
internal inline fun <T1, T2> T1.runOrLogError(
    tag: String = "BELMETOR-Core",
    errorMessage: String? = null,
    block: (T1) -> T2
): Result<T2> = runCatching { block(this) }.also { result: Result<T2> ->
    result.exceptionOrNull()?.let { throwable: Throwable ->
        val constructedMessage = constructErrorMessage(errorMessage, throwable)
        InstabugCore.reportError(throwable, constructedMessage)
        BelmetorSDKLogger.e(tag, constructedMessage, throwable)
    }
}

@Suppress("TooGenericExceptionCaught")
internal inline fun <V1, V2> V1.runOrLogVerbose(
    exception: String,
    block: (V1) -> V2
): Result<V2> = runCatching {
    block(this)
}.also { result ->
    result.exceptionOrNull()?.let {
        BelmetorSDKLogger.v("BELMETOR-Core", exception)
    }
}
