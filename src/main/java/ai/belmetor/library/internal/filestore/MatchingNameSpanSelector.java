/*
 * Finds the first directory from getAll whose name equals the given name, using null-tolerant
 * equality.
 */
package ai.belmetor.library.internal.filestore;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class MatchingNameSpanSelector
implements SpanSelector<SpanDirectory, Directory> {
    private final String name;

    public MatchingNameSpanSelector(String name) {
        this.name = name;
    }

    @Override
    public Directory invoke(SpanDirectory spanDirectory) {
        spanDirectory.getClass();

        Iterator iterator = spanDirectory.getAll().iterator();
        Object obj;

        // The loop stops when a name matches, with obj holding that directory, or when the list
        // runs out, with obj set to null; so no match returns null.
        do {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }

            obj = iterator.next();
        } while (!Intrinsics.areEqual(((Directory) obj).getName(), name));

        return (Directory) obj;
    }
}
