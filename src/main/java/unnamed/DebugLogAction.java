/*
 * Singleton two-argument function that writes a tag and message pair to the Android debug log.
 * invoke casts both arguments to String, so arguments of another type throw ClassCastException.
 */
package unnamed;

import android.util.Log;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class DebugLogAction extends Lambda implements Function2 {
    public static final DebugLogAction INSTANCE = new DebugLogAction();

    public DebugLogAction() {
        super(2);
    }

    public final void log(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        log((String) p1, (String) p2);
        return Unit.INSTANCE;
    }
}
