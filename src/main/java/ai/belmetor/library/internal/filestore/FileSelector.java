package ai.belmetor.library.internal.filestore;

import java.io.File;

/** Picks one file in a directory, or null. */
public interface FileSelector<T extends Directory> extends FileOperation<T, File> {
}
