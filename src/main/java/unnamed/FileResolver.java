package unnamed;

import java.io.File;

/** Converts a {@link File} into a [FileSource] built from its canonical absolute path. */
public abstract class FileResolver {
    public static final FileSource toFileSource(File file) {
        try {
            // The canonical form resolves symbolic links and . or .. segments, so different
            // spellings of one file give the same path.
            return PathSources.fromPath(file.getCanonicalFile().getAbsolutePath());
        } catch (Throwable thrown) {
            // IOException and other checked exceptions leave without wrapping.
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable unchanged without declaring checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
