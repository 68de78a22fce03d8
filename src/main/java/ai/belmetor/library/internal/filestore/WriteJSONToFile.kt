/*
 * Overwrites a selected file that already exists with the string form of a JSON object fixed at
 * construction. Errors are caught and handed to runOrLogAndReport rather than thrown.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

import java.io.FileOutputStream

import org.json.JSONObject

internal class WriteJSONToFile<In : Directory>(
    private val fileSelector: FileSelector<In>,
    private val json: JSONObject,
) : FileOperation<In, Unit> {
    override operator fun invoke(directory: In) {
        runCatching {
            "[File Op] Writing JSON to file in parent directory $directory".logDWithThreadName()
            // The file is never created here: if the selector returns null or the file is absent,
            // only a debug log is written, so a create step such as CreateNewFile must run first.
            fileSelector(directory)
                ?.also { "[File Op] Selected $it for operations".logVWithThreadName() }
                ?.takeIfExists()
                ?.let {
                    // A FileOutputStream opened without append truncates the file, so earlier
                    // contents are replaced; use closes the stream even if write throws.
                    FileOutputStream(it).use { stream ->
                        json.toString().toByteArray().also { bytes ->
                            stream.write(bytes)
                            stream.flush()
                        }
                    }
                } ?: "[File Op] Selected file doesn't exist".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while overwriting file.".prefixedWithT())
    }
}
