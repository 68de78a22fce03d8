/*
 * Always throws an InvalidObjectException whose message is prefix followed by value.
 */
package unnamed;

import java.io.InvalidObjectException;

public final class InvalidObjects {
    public static void throwInvalidObject(String prefix, int value) throws InvalidObjectException {
        throw new InvalidObjectException(prefix + value);
    }
}
