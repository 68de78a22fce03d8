/*
 * Wraps java.io.File calls that return false on failure into Result values. Inside runCatching,
 * require turns each false into an IllegalArgumentException, and runOrLogAndReport reports and
 * logs any failure before the Result is returned. Note that mkdirs also returns false when the
 * directory already exists. The file also offers filters by existence and a conversion to a
 * Directory built from the parent and the name.
 */
package ai.belmetor.library.util.extenstions

import ai.belmetor.library.internal.filestore.Directory
import java.io.File

internal fun File.createNewFileDefensive(): Result<Unit> = runCatching {
    require(createNewFile()) {
        "Couldn't create new file"
    }
}.runOrLogAndReport("Failure while creating new file")

internal fun File.deleteDefensive(): Result<Unit> = runCatching {
    require(delete()) {
        "Couldn't delete file/directory"
    }
}.runOrLogAndReport("Failure while deleting file/directory")

internal fun File.deleteRecursivelyDefensive(): Result<Unit> = runCatching {
    require(deleteRecursively()) {
        "Couldn't delete file/directory recursively"
    }
}.runOrLogAndReport("Failure while deleting file/directory recursively")

/**
 * Runs block only when the file is absent, and returns the receiver either way so calls can be
 * chained.
 */
internal fun <T : File> T.ifNotExists(block: (file: T) -> Unit): T = also {
    if (!exists()) {
        block(it)
    }
}

internal fun File.mkdirDefensive(): Result<Unit> = runCatching {
    require(mkdir()) {
        "Couldn't create directory"
    }
}.runOrLogAndReport("Failure while creating directory (mkdir)")

internal fun File.mkdirsDefensive(): Result<Unit> = runCatching {
    require(mkdirs()) {
        "Couldn't create directory"
    }
}.runOrLogAndReport("Failure while creating directory (mkdirs)")

internal fun <T : File> T.takeIfExists(): T? = takeIf { it.exists() }

internal fun <T : File> T.takeUnlessExists(): T? = takeUnless { it.exists() }

/**
 * Null when the path has no parent.
 */
internal fun File.toDirectory(): Directory? = parentFile?.let { parentDir ->
    Directory(parentDir, name)
}
