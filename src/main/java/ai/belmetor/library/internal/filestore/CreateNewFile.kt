/*
 * Creates a file inside the given directory, and the injected FileSelector decides which file that
 * is. When the selector returns null, the safe-call chain stops and falls through to the
 * existing-file log, and any thrown error is handed to runOrLogAndReport.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists

internal class CreateNewFile<C : Directory>(
    private val fileSelector: FileSelector<C>,
) : FileOperation<C, Unit> {
    override operator fun invoke(directory: C) {
        runCatching {
            "[File Op] Creating new file in parent directory $directory".logDWithThreadName()
            // The order of steps is: select, log at verbose level, check existence, create; the
            // "already exists" message also appears when the selector returns null.
            fileSelector(directory)
                ?.also { "[File Op] Selected file $it for operations".logVWithThreadName() }
                ?.takeUnlessExists()
                ?.createNewFileDefensive()
                ?: "[File Op] Selected file already exists".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while creating new file.".prefixedWithT())
    }
}
