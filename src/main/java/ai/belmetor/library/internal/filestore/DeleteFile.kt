/*
 * Deletes the file the FileSelector picks in the given directory, if that file exists. Unlike the
 * other operations here, a null selection or an absent file ends the chain silently with no log
 * line.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

internal class DeleteFile<C : Directory>(
    private val fileSelector: FileSelector<C>,
) : FileOperation<C, Unit> {
    override operator fun invoke(directory: C) {
        runCatching {
            "[File Op] Deleting file in parent directory $directory".logDWithThreadName()
            // Failures while selecting or deleting are caught and passed to runOrLogAndReport.
            fileSelector(directory)?.takeIfExists()?.deleteDefensive()
        }.runOrLogAndReport("[File Op] Error while deleting file.".prefixedWithT())
    }
}
