package ai.belmetor.library.util.extenstions;

import unnamed.nt3;
import kotlin.jvm.internal.Intrinsics;

/** Maps a nullable Boolean to 1 for true, 0 for false and -1 for null. */
public abstract class BooleanExtKt {
    public static final int toInt(Boolean value) {
        if (Intrinsics.areEqual(value, Boolean.TRUE)) {
            return 1;
        }
        if (Intrinsics.areEqual(value, Boolean.FALSE)) {
            return 0;
        }
        // -1 keeps null distinct from false (0), so a stored int can tell an unset value apart
        // from false.
        if (value == null) {
            return -1;
        }
        nt3.a();
        return 0;
    }
}
