/*
 * Extends SpansDirectoryProvider with submitOperation, which hands a FileOperation to an executor
 * and returns its Future. DirectoryExecutorDefaults lets implementers forward deleteFilesDirectory
 * to SpansDirectoryProvider.DefaultImpls.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.SpansDirectoryProvider;
import ai.belmetor.library.internal.filestore.FileOperation;

import java.util.concurrent.Future;

public interface DirectoryExecutor extends SpansDirectoryProvider {
    Future submitOperation(FileOperation fileOperation);

    abstract class DirectoryExecutorDefaults {
        public static void deleteFilesDirectoryDefault(DirectoryExecutor directoryExecutor) {
            SpansDirectoryProvider.DefaultImpls.deleteFilesDirectory(directoryExecutor);
        }
    }
}
