/*
 * Singleton two-argument function that writes a tag and message pair to the Android info log.
 * invoke casts both arguments to String before the call.
 */
package unnamed;

import android.util.Log;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class InfoLogAction extends Lambda implements Function2 {
    public static final InfoLogAction INSTANCE = new InfoLogAction();

    public InfoLogAction() {
        super(2);
    }

    public final void log(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        log((String) p1, (String) p2);
        return Unit.INSTANCE;
    }
}
