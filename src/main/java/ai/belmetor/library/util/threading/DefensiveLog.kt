@file:JvmName("DefensiveLog")

package ai.belmetor.library.util.threading

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.util.BelmetorSDKLogger

// Logs a failure the SDK caught so that it never reaches the app.
fun defensiveLog(throwable: Throwable) {
    BelmetorSDKLogger.e("BELMETOR-Core", throwable.message.orEmpty(), throwable)
}

fun reportOOM(error: OutOfMemoryError) {
    IBGDiagnostics.reportNonFatal(error, "OOM in the SDK: " + error.message.orEmpty())
}
