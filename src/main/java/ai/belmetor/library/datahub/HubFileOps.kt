/*
 * Holds shared file helpers for hub stores. One is an operation that removes the oldest batch file
 * in a directory; the other writes a log's data hub representation to a stream as one line.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import java.io.File
import java.io.FileOutputStream

abstract class HubFileOps {
    private class FileAgeComparator : Comparator<File> {
        override fun compare(first: File, second: File): Int {
            // The reversed arguments sort newest first; files modified at 100 and 200 sort as 200,
            // 100.
            return second.lastModified().compareTo(first.lastModified())
        }
    }

    companion object {

        private val deleteOldestBatchOp =
            FileOperation<Directory, Unit> {
                runCatching {
                    // lastOrNull takes the oldest file, and an empty or null listing deletes
                    // nothing.
                    it.listFiles()?.sortedWith(FileAgeComparator())?.lastOrNull()
                        ?.deleteDefensive()
                }.runOrLogAndReport("[File Op] Failed to deleted oldest batch file (Hub Op).")
            }

        fun getDeleteOldestBatchOp() = deleteOldestBatchOp

        fun writeLogLine(stream: FileOutputStream, log: LogEntry) {
            writeDataHubRep(stream, log)
        }

        private fun writeDataHubRep(stream: FileOutputStream, log: LogEntry) {
            // A null representation writes nothing, not even the newline.
            log.dataHubRep?.toString()?.toByteArray()?.let {
                stream.write(it)
                stream.write('\n'.code)
            }
        }
    }
}
