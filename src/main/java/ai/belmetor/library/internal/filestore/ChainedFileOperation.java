/*
 * Runs two operations on the same directory in order, discards the first result and returns the
 * second; OperationScopeBuilder.continueWith links steps this way.
 */
package ai.belmetor.library.internal.filestore;

public final class ChainedFileOperation<F extends Directory>
        implements FileOperation<F, Object> {
    private final FileOperation first;
    private final FileOperation second;

    public ChainedFileOperation(FileOperation first, FileOperation second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(F file) {
        file.getClass();
        this.first.invoke(file);
        return this.second.invoke(file);
    }
}
