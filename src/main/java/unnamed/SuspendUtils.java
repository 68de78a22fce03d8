/*
 * Waits through the awaiter until the value under a key is a RowCursor positioned after its last
 * row. A result identical to sj3.e() is returned unchanged; any other result becomes Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class SuspendUtils {
    public static boolean isActive(RowCursor cursor) {
        return cursor.isAfterLast();
    }

    public static final Object awaitValue(ValueAwaiter awaiter, String key, Continuation continuation) {

        Object result = awaiter.awaitUntil(key, value -> isActive((RowCursor) value), continuation);
        if (result == sj3.e()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }
}
