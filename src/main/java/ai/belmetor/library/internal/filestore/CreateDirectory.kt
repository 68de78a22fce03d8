/*
 * Creates one directory when invoked with it and skips it with a debug log if it already exists;
 * errors thrown here are caught rather than propagated.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.mkdirDefensive
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeUnlessExists

internal class CreateDirectory : FileOperation<Directory, Unit> {
    override operator fun invoke(directory: Directory) {
        runCatching {
            "[File Op] Making directory $directory.".logDWithThreadName()
            // The elvis log runs whenever the chain yields null, so it fires for any null result,
            // not only for an existing directory.
            directory
                .takeUnlessExists()
                ?.mkdirDefensive()
                ?: "[File Op] Directory already exists.".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while making directory.".prefixedWithT())
    }
}
