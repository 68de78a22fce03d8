/*
 * Trims a directory to at most limit entries by deleting those with the oldest last-modified times
 * first.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport

import java.io.File

internal class DeleteOldestFilesOnLimit<C : Directory>(
    private val limit: Int,
) : FileOperation<C, Unit> {
    override operator fun invoke(directory: C) {
        runCatching {
            "[File Op] Deleting oldest files on limit $limit in parent directory $directory".logDWithThreadName()
            // listFiles returns null when the directory cannot be listed; that case is treated as
            // an empty list, so nothing is deleted.
            val sortedFiles = directory
                .listFiles()
                ?.let { files -> files.sortedWith(LastModifiedComparator()) }
                ?: emptyList()
            // Example: 7 files with limit 5 gives 2, deleting the two oldest at indices 0 and 1; 4
            // files gives -1 and returns early.
            val requiredDeletedCount = sortedFiles.size - limit
            if (requiredDeletedCount < 0) return
            for (index in 0..<requiredDeletedCount) sortedFiles[index].deleteDefensive()
        }.runOrLogAndReport("[File Op] Error while deleting oldest files on limit.".prefixedWithT())
    }

    /**
     * Sorts in ascending lastModified order, so index 0 holds the oldest entry.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(f1: File, f2: File): Int = f1.lastModified().compareTo(f2.lastModified())
    }
}
