/*
 * Holds a span selector and a file operation; each execute call builds a new SpanFileOperation
 * that runs them against the given span directory.
 */
package ai.belmetor.library.internal.filestore;

public final class SpanScope {

    private final SpanSelector spanSelector;
    private final FileOperation operation;

    public final SpanFileOperation createExecutor() {
        return new SpanFileOperation(this.spanSelector, this.operation);
    }

    public SpanScope(SpanSelector spanSelector, FileOperation operation) {
        spanSelector.getClass();
        operation.getClass();

        this.spanSelector = spanSelector;
        this.operation = operation;
    }

    public final Object execute(SpanDirectory folderManager) {
        // A null directory returns null without building the executor.
        return folderManager == null ? null : this.createExecutor().invoke(folderManager);
    }
}
