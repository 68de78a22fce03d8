/*
 * Returns a new mutable copy of the span directory's stored directories, with the current
 * directory appended last when there is one.
 */
package ai.belmetor.library.internal.filestore;

import kotlin.collections.CollectionsKt;
import java.util.List;

public final class AllSpanDirectoriesSelector
implements MultiSpanSelector {

    public List<Directory> invoke(SpanDirectory spanDirectory) {
        // getClass() serves as a null check on the argument.
        spanDirectory.getClass();
        List<Directory> mutableList = CollectionsKt.toMutableList(spanDirectory.getAll());

        Directory directory = spanDirectory.getCurrent();
        if (directory != null)
            mutableList.add(directory);

        return mutableList;
    }
}
