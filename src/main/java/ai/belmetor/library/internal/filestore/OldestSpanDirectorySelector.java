/*
 * Returns the least recently modified directory from getAll, but only when there are more than
 * minimumCount directories; otherwise it returns null.
 */
package ai.belmetor.library.internal.filestore;

import java.util.Iterator;
import java.util.List;

public final class OldestSpanDirectorySelector
implements SpanSelector<SpanDirectory, Directory> {
    private final int minimumCount;

    public OldestSpanDirectorySelector(int minimumCount) {
        this.minimumCount = minimumCount;
    }

    @Override
    public Directory invoke(SpanDirectory spanDirectory) {
        spanDirectory.getClass();

        Directory file = null;
        List allDirectories = spanDirectory.getAll();
        // The count check is strict: with minimumCount 2, three directories yield the oldest one
        // and two yield null. An empty list gives null even with minimumCount 0.
        List directories = allDirectories.size() > this.minimumCount ? allDirectories : null;

        if (directories != null) {
            Iterator iterator = directories.iterator();

            if (iterator.hasNext()) {
                file = (Directory) iterator.next();

                if (iterator.hasNext()) {
                    long minTimestamp = file.lastModified();

                    do {
                        Directory fileI = (Directory) iterator.next();
                        long lastModified = fileI.lastModified();

                        // The comparison is strict, so ties keep the first-listed directory. A
                        // lone directory is returned without reading its timestamp.
                        if (minTimestamp > lastModified) {
                            file = fileI;
                            minTimestamp = lastModified;
                        }
                    } while (iterator.hasNext());
                }

            }
        }
        return file;
    }
}
