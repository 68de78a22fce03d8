package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.deleteRecursivelyDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.takeIfExists

/**
 * Removes the store's directory of the span with all its batch files and resets the provider, so
 * the next log starts a new batch. Used when the store's feature is off and at shutdown.
 */
internal class ProviderOperation(private val provider: StoreProvider) : FileOperation<Directory, Unit> {
    override fun invoke(directory: Directory) {
        "[File Op] Deleting store directory $directory".logDWithThreadName()
        directory.takeIfExists()?.deleteRecursivelyDefensive()
        provider.reset()
    }
}

/**
 * Deletes the store's batch files of the span but keeps the directory, so logging goes on into a
 * new batch.
 */
internal class ClearStoreOperation(private val provider: StoreProvider) : FileOperation<Directory, Unit> {
    override fun invoke(directory: Directory) {
        "[File Op] Clearing batch files of $directory".logDWithThreadName()
        directory.takeIfExists()?.listFiles()?.forEach { it.deleteDefensive() }
        provider.reset()
    }
}
