/*
 * Turns a possibly null list into a string via uj0.i0, returning an empty string when the list is
 * null or that call yields null.
 */
package ai.belmetor.library.util.extenstions;

import java.util.List;

import unnamed.uj0;

public abstract class ListExtKt {
    public static final String joinOrEmpty(List strings) {
        String result = strings != null ? uj0.i0(strings, ", ", null, null, 0, null, null, 62, null) : null;
        if (result == null) {
            return "";
        }
        return result;
    }
}
