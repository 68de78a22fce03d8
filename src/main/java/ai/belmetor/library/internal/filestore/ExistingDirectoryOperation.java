/*
 * Runs another directory operation and passes on its result only if that directory exists on disk;
 * otherwise it returns null.
 */
package ai.belmetor.library.internal.filestore;

import ai.belmetor.library.util.extenstions.FileExtKt;

public final class ExistingDirectoryOperation
implements DirectoryOperation {
    private final DirectoryOperation delegate;

    public ExistingDirectoryOperation(DirectoryOperation delegate) {
        this.delegate = delegate;
    }


    public Directory invoke(Directory directory) {
        directory.getClass();
        Directory result = (Directory) this.delegate.invoke(directory);
        // A null delegate result stays null without a disk check.
        return result != null ? FileExtKt.takeIfExists(result) : null;
    }
}
