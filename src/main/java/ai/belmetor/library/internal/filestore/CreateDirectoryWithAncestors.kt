/*
 * Follows the same flow as CreateDirectory but calls mkdirsDefensive instead of mkdirDefensive,
 * and skips a directory that already exists with a debug log.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists

internal class CreateDirectoryWithAncestors : FileOperation<Directory, Unit> {
    override operator fun invoke(directory: Directory) {
        // runCatching keeps failures from reaching the caller; runOrLogAndReport logs and reports
        // them under the prefixed message instead.
        runCatching {
            "[File Op] Making directory $directory with ancestors.".logDWithThreadName()
            directory
                .takeUnlessExists()
                ?.mkdirsDefensive()
                ?: "[File Op] Directory already exists.".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while making directory with ancestors.".prefixedWithT())
    }
}
