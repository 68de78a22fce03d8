package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

import java.io.File
import java.io.FileOutputStream

/**
 * A file operation implementation that overwrites the contents of a target file with JSON data
 * provided by a [JsonSerializable] source.
 *
 * This operation selects a file within a given directory using the provided file selector,
 * and replaces its content with the JSON serialization of the given source.
 * If no existing file is selected, nothing is written; errors while writing are logged and reported.
 *
 * @property fileSelector A strategy to determine the file to overwrite within a directory.
 * @property jsonSource A serializable object that provides the JSON content to be written to the file.
 */
internal class FileOverwriteOperation<C : Directory>(
    private val fileSelector: FileSelector<C>,
    private val jsonSource: JsonSerializable
) : FileOperation<C, Unit> {

    /**
     * Nothing is thrown to the caller; an IOException from writeJson is logged and reported here.
     */
    override operator fun invoke(parent: C) {
        runCatching {
        "[File Op] Overwriting file in parent directory $parent".logDWithThreadName()

        val selectedFile = fileSelector(parent)
        // False when no file is selected, the selected file does not exist, or the source yields
        // no JSON.
        val isOverwritten = selectedFile?.let {
            "[File Op] Selected $it for operations".logVWithThreadName()

            // Overwrite the selected file only if it exists
            it.takeIfExists()?.let { file -> writeJson(file) } ?: false
        } ?: false

        // This message is also logged when the source returned null, not only when the file is
        // missing.
        if (!isOverwritten) "[File Op] Selected file doesn't exist".logDWithThreadName()
    }.runOrLogAndReport(message = "[File Op] Error while overwriting file.".prefixedWithT())
    }

    /**
     * Writes the JSON data from the [jsonSource] into the provided [File].
     *
     * The content is produced before the file is opened; if the source returns null, the file is
     * left as it is and `false` is returned.
     *
     * @param file The file to overwrite with JSON content.
     * @return `true` if the file was successfully written to, `false` otherwise.
     * @throws IOException if the file cannot be opened or written to.
     */
    private fun writeJson(file: File): Boolean {
        // Get the new content of the file
        val newContent = jsonSource.toJson()?.toString()?.toByteArray() ?: return false
        // A FileOutputStream that does not append truncates the file when it opens, so it is
        // opened only once the content exists. use closes the stream on every path.
        FileOutputStream(file).use { outputStream ->
            // Write json to the new content of the file
            outputStream.write(newContent)
        }
        // Reached only after the bytes are written and the stream is closed.
        return true
    }
}
