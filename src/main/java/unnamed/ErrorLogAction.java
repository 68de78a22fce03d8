package unnamed;

import android.util.Log;

/**
 * Sends tag and message to Log.e. Both arguments are cast to String.
 */
public final class ErrorLogAction extends LambdaBase implements BinaryInvokable {
    public static final ErrorLogAction INSTANCE = new ErrorLogAction();

    public ErrorLogAction() {
        super(2);
    }

    public final void log(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        log((String) p1, (String) p2);
        return UnitValue.INSTANCE;
    }
}
