package unnamed;

import android.util.Log;

/**
 * Sends tag and message to Log.v. Both arguments are cast to String.
 */
public final class VerboseLogAction extends LambdaBase implements BinaryInvokable {
    public static final VerboseLogAction INSTANCE = new VerboseLogAction();

    public VerboseLogAction() {
        super(2);
    }

    public final void log(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        log((String) p1, (String) p2);
        return UnitValue.INSTANCE;
    }
}
