/*
 * Returns getAll's list as it is, without adding the current directory.
 */
package ai.belmetor.library.internal.filestore;

import java.util.List;

public final class AllSpansMultiSelector
implements MultiSpanSelector {

    public List invoke(SpanDirectory spanDirectory) {
        spanDirectory.getClass();
        return spanDirectory.getAll();
    }
}
