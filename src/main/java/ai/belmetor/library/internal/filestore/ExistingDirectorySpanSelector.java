package ai.belmetor.library.internal.filestore;

/**
 * This span selector ensures that the file it selects exists on disk.
 */
public final class ExistingDirectorySpanSelector
        implements SpanSelector<SpanDirectory, Directory> {

    @Override
    public Directory invoke(SpanDirectory spanDir) {
        spanDir.getClass();

        Directory directory = spanDir.getCurrent();
        // Yields null when there is no current span or its directory is not on disk.
        return (directory == null || !directory.exists()) ? null : directory;
    }
}
