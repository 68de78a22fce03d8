package unnamed;

import android.util.Log;

/**
 * Sends tag and message to Log.i. Both arguments are cast to String.
 */
public final class InfoLogAction extends LambdaBase implements BinaryInvokable {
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
        return UnitValue.INSTANCE;
    }
}
