package ai.belmetor.library.internal.filestore;

import java.util.List;

import unnamed.CollectionUtils2;

public final class AllSpanDirectoriesSelector
implements MultiSpanSelector {
    @Override
    public Object invoke(Object o) {
        return invoke((SpanDirectory) o);
    }

    /**
     * The result is a new mutable list containing the span directories from getAll, followed by
     * the current span last.
     */
    public List<Directory> invoke(SpanDirectory spanDirectory) {
        spanDirectory.getClass();
        List<Directory> mutableList = CollectionUtils2.toMutableList(spanDirectory.getAll());

        Directory directory = spanDirectory.getCurrent();
        if (directory != null)
            mutableList.add(directory);

        return mutableList;
    }
}
