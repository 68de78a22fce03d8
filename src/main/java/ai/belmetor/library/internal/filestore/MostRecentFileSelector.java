/*
 * Picks the entry in a directory with the latest lastModified time in a single pass over
 * listFiles. It returns null when listing fails or the directory is empty.
 */
package ai.belmetor.library.internal.filestore;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.collections.ArraysKt;
import java.io.File;

public final class MostRecentFileSelector<T extends Directory>
        implements FileSelector<T> {

    @Override
    public File invoke(T directory) {
        directory.getClass();

        // listFiles returns null when the path is not a directory or an I/O error occurs.
        File[] files = directory.listFiles();

        int length;
        if (files != null) {
            length = files.length;

            if (length == 0)
                return null;

            File file1 = files[0];
            int lastIndex = ArraysKt.getLastIndex(files);

            // A single entry is returned without reading its timestamp.
            if (lastIndex == 0) {
                return file1;
            } else {
                long lastModified = file1.lastModified();
                IntRange integerIterable = new IntRange(1, lastIndex);
                IntIterator iterator = integerIterable.iterator();

                while (iterator.hasNext()) {
                    long lastModified1;
                    File file;
                    file = files[iterator.nextInt()];
                    lastModified1 = file.lastModified();

                    // The comparison is strict, so ties keep the earliest-listed file: for times
                    // 5, 9, 9 the second file wins.
                    if (lastModified < lastModified1) {
                        file1 = file;
                        lastModified = lastModified1;
                    }
                }
                return file1;
            }
        }
        return null;
    }
}
