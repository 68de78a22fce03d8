package ai.belmetor.library.internal.storage.operation;

/**
 * A file operation that DiskUtils runs for a context.
 */
public interface DiskOperation<T, P> {
    T execute(P param);
}
