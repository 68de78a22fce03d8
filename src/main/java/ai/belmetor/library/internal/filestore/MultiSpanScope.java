/*
 * Pairs a multi-span selector with a file operation; each execute call builds a new
 * MultiSpanFileOperation to apply them.
 */
package ai.belmetor.library.internal.filestore;

import java.util.List;

public final class MultiSpanScope {
    private final MultiSpanSelector spanSelector;
    private final FileOperation operation;

    public final MultiSpanFileOperation createExecutor() {
        return new MultiSpanFileOperation(this.spanSelector, this.operation);
    }

    public MultiSpanScope(MultiSpanSelector spanSelector, FileOperation operation) {
        spanSelector.getClass();
        operation.getClass();

        this.spanSelector = spanSelector;
        this.operation = operation;
    }

    public final List execute(SpanDirectory folder) {
        // A null folder returns null without building an executor; otherwise the executor's result
        // is cast to a List.
        return folder == null ? null : (List) this.createExecutor().invoke(folder);
    }
}
