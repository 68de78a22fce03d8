/*
 * Keeps the directories from getAll whose names appear in the given list, in getAll order, and
 * returns them in a new ArrayList.
 */
package ai.belmetor.library.internal.filestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NameFilterMultiSpanSelector
implements MultiSpanSelector {

    private final List names;

    public NameFilterMultiSpanSelector(List names) {
        this.names = names;
    }


    public List invoke(SpanDirectory spanDirectory) {
        spanDirectory.getClass();

        Iterable allDirectories = spanDirectory.getAll();
        ArrayList filteredDirs = new ArrayList();
        Iterator iterator = allDirectories.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            Directory directory = (Directory) element;

            // The lookup uses the list's contains. Repeated names in the list do not repeat
            // results, and an empty list selects nothing.
            if (this.names.contains(directory.getName())) {
                filteredDirs.add(element);
            }
        }

        return (List) filteredDirs;
    }
}
