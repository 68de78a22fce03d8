/*
 * Turns a fixed list of directory names into SessionReplayFilesDirectory objects under one base
 * folder and passes that list to a wrapped operation.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;


public final class DirectoriesOperation implements FileOperation {
    private final List directoryNames;
    private final FileOperation operation;

    @Override
    public Object invoke(Object o) {
        return invoke((File) o);
    }

    public DirectoriesOperation(List list, FileOperation fileOperation) {
        list.getClass();
        fileOperation.getClass();
        this.directoryNames = list;
        this.operation = fileOperation;
    }

    public List invoke(File file) {
        file.getClass();
        Iterable iterable = this.directoryNames;
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(new SessionReplayFilesDirectory((String) it.next(), file));
        }
        // Names keep their order, one object per name, duplicates included. The wrapped
        // operation's result is cast to List, so it must return a List or null;
        // CompositeFileOperation, for example, returns directory names.
        return (List) operation.invoke(arrayList);
    }
}
