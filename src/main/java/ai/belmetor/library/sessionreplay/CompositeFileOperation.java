/*
 * Runs two file operations over a list of SessionReplayFilesDirectory objects in two passes and
 * returns their directory names. The first operation is applied to every directory before the
 * second touches any. Results of both operations are discarded, and the returned names keep the
 * input order.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

public final class CompositeFileOperation implements FileOperation {
    private final FileOperation firstOperation;
    private final FileOperation secondOperation;

    public CompositeFileOperation(FileOperation a, FileOperation b) {
        a.getClass();
        b.getClass();
        this.firstOperation = a;
        this.secondOperation = b;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((List) o);
    }

    /**
     * Default-argument form: bit 1 of i replaces the first operation with
     * CompressionOperations.getCompressOperation(), and bit 2 replaces the second with a new
     * ScreenshotsZipper. With i = 3, both passed operations are ignored.
     */
    public CompositeFileOperation(FileOperation fileOperation, FileOperation fileOperation2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? CompressionOperations.getCompressOperation() : fileOperation, (i & 2) != 0 ? new ScreenshotsZipper() : fileOperation2);
    }

    public List invoke(List list) {
        list.getClass();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            firstOperation.invoke((SessionReplayFilesDirectory) it.next());
        }
        // A throw from either pass ends the call before any names are collected, and an empty list
        // runs neither operation and returns an empty list.
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            secondOperation.invoke((SessionReplayFilesDirectory) it2.next());
        }
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it3 = list.iterator();
        while (it3.hasNext()) {
            arrayList.add(((SessionReplayFilesDirectory) it3.next()).getDirectoryName());
        }

        return arrayList;
    }
}
