/*
 * Appends one log entry to a named file inside a directory. The stream is opened in append mode,
 * and only when takeIfExists yields the file. It returns null when the file is missing or the
 * write fails, which lets a caller tell a completed write from a skipped one.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.takeIfExists
import java.io.File
import java.io.FileOutputStream

internal class LogFileWriter(
    private val logSink: LogEntry,
    private val fileName: String
) : FileOperation<Directory, Unit?> {

    override operator fun invoke(directory: Directory): Unit? = runCatching {
        val file = File(directory, fileName)
        "[File Op] Writing hub log on file $file".logDWithThreadName()
        val out = file
            .takeIfExists()
            ?.let { FileOutputStream(it, true) }
            ?: run {
                "[File Op] File to write on does not exist".logDWithThreadName()
                return@runCatching null
            }
        out.use { HubFileOps.writeLogLine(it, logSink) }
    }.getOrLogAndReport(
        null,
        message = "[File Op] Failed to write log on file (Hub Op)."
    )
}
