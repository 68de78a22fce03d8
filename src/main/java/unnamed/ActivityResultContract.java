package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent for an activity result request and parses the result it returns.
 */
public abstract class ActivityResultContract {
    /**
     * Creates the intent to launch for the given input.
     *
     * @param context A {@link Context} that can be used to build the {@link Intent}
     * @param input Input required to execute the contract
     * @return the intent to launch
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Returns a result that is available without launching, or null. This default always
     * returns null.
     *
     * @param context A {@link Context}
     * @param input Input required to execute the contract
     * @return a {@link SynchronousResult}, or null
     */
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        // Null tells the caller no result is ready without launching. Subclasses override this to
        // return one.
        return null;
    }

    /**
     * Parses the result code and intent returned by the launched activity.
     *
     * @param resultCode the result code
     * @param intent the returned {@link Intent}
     * @return the parsed result
     */
    public abstract Object parseResult(int resultCode, Intent intent);

    /**
     * Holds a result that is available without launching.
     */
    public static final class SynchronousResult {
        /**
         * May be null. Wrapping it lets a null result be told apart from the null that
         * getSynchronousResult returns for no result.
         */
        public final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return value;
        }
    }
}
