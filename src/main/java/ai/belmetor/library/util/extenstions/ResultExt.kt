/*
 * Side-effect extensions on Result. A failure is sent to the core error reporter and then logged,
 * with the stack trace attached only when logStackTrace is set. The Result itself passes through
 * unchanged.
 */
package ai.belmetor.library.util.extenstions

import ai.belmetor.library.core.InstabugCore

internal fun <R> Result<R>.getOrLogAndReport(
    defaultValue: R,
    message: String,
    logStackTrace: Boolean = false,
    tag: String = "BELMETOR-Core"
): R {
    val result = runOrLogAndReport(
        message = message,
        logStackTrace = logStackTrace,
        tag = tag
    )
    // Checks the exception, not the value, so a successful null result is returned instead of
    // defaultValue.
    return if (result.exceptionOrNull() == null) {
        result.getOrThrow()
    } else {
        defaultValue
    }
}

internal fun <R> Result<R>.runOrLogAndReport(
    message: String,
    logStackTrace: Boolean = false,
    tag: String = "BELMETOR-Core"
): Result<R> = also { result: Result<R> ->
    result.exceptionOrNull()?.let { throwable: Throwable ->
        val constructedMessage = "$message ${throwable.message ?: ""}"
        InstabugCore.reportError(throwable, constructedMessage)
    }
    result.exceptionOrNull()?.let { throwable: Throwable ->
        val constructedMessage = "$message${throwable.message ?: ""}"
        val logStackTraceOrNull = throwable.takeIf { logStackTrace }
        logError(constructedMessage, logStackTraceOrNull, tag)
    }
}
