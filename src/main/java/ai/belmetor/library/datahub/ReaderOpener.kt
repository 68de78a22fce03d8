/*
 * Opens a file as a buffered UTF-8 text reader. The caller must close it, as BatchedLogReader does
 * with use.
 */
package ai.belmetor.library.datahub

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

internal object ReaderOpener {

    fun openReader(file: File) =
        BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
}
