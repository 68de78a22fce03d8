/*
 * A builder for file operation pipelines. Each continueWith or inDirectory call returns a new
 * builder around a wrapped operation and leaves the current one unchanged. build, onSpan and
 * onMultiSpans end the chain: build returns the operation itself, and the other two return a scope
 * that applies it to selected spans.
 */
package ai.belmetor.library.internal.filestore;

public final class OperationScopeBuilder<OpIn extends Directory, OpOut> {
    private final FileOperation<OpIn, OpOut> operation;

    public OperationScopeBuilder(FileOperation<OpIn, OpOut> operation) {
        this.operation = operation;
    }

    public final FileOperation<OpIn, OpOut> build() {
        return this.operation;
    }

    /**
     * The current operation runs first and the new one second on the same input; only the new
     * result is kept.
     */
    public final <NOpOut> OperationScopeBuilder<OpIn, NOpOut> continueWith(FileOperation<OpIn, NOpOut> operation) {
        operation.getClass();
        return new OperationScopeBuilder<>(
                (FileOperation<OpIn, NOpOut>) new ChainedFileOperation<>(this.operation, operation)
        );
    }

    /**
     * Wraps subSelector and the current operation in a DirectoryFileOperation, which changes the
     * builder's input type to SIn.
     */
    public final <SIn extends Directory> OperationScopeBuilder<SIn, OpOut> inDirectory(DirectoryOperation subSelector) {
        subSelector.getClass();

        return new OperationScopeBuilder<>(
                (FileOperation<SIn, OpOut>) new DirectoryFileOperation(subSelector, this.operation)
        );
    }

    public final <SpansDir extends SpanDirectory> SpanScope onSpan(SpanSelector<SpansDir, OpIn> spanSelector) {
        spanSelector.getClass();

        return new SpanScope(spanSelector, this.operation);
    }

    public final <SpansDir extends SpanDirectory> MultiSpanScope onMultiSpans(MultiSpanSelector fileSelector) {
        fileSelector.getClass();

        return new MultiSpanScope(fileSelector, this.operation);
    }

    /**
     * A null folder returns null instead of invoking the operation.
     */
    public final OpOut buildAndExecute(OpIn folder) {
        return folder == null ? null : this.build().invoke(folder);
    }
}
