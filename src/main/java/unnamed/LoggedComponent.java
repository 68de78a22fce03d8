/*
 * Abstract Logger base exposing one SharedDefaults instance shared by every subclass.
 */
package unnamed;

public abstract class LoggedComponent implements Logger {
    public static final SharedDefaults DEFAULTS = SharedDefaults.getDefault();
}
