/*
 * Singleton two-argument function that writes a tag and message pair to the Android warning log.
 * invoke casts both arguments to String before the call.
 */
package unnamed;

import android.util.Log;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class WarnLogAction extends Lambda implements Function2 {
    public static final WarnLogAction INSTANCE = new WarnLogAction();

    public WarnLogAction() {
        super(2);
    }

    public final void log(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        log((String) p1, (String) p2);
        return Unit.INSTANCE;
    }
}
