/*
 * Logs a parse error at error level under the ParseError tag, appending the value directly after
 * the message with no separator.
 */
package unnamed;

import android.util.Log;

public abstract class ParseErrorLogger {
    public static void log(String message, String value) {
        Log.e("ParseError", message + value);
    }
}
