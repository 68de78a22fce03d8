package unnamed;

import android.util.Log;

/**
 * Sends tag and message to Log.d. Both arguments are cast to String.
 */
public final class DebugLogAction extends LambdaBase implements BinaryInvokable {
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
        return UnitValue.INSTANCE;
    }
}
