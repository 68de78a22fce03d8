/*
 * Static helpers that forward equality, hashing and null checks to java.util.Objects, plus a null
 * check that goes through NullCheck.throwNpe with an id.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectUtils2 {

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashOf(Object... fields) {
        // The varargs array is hashed element by element, so hashOf(a, b) gives the same result as
        // Arrays.hashCode(new Object[]{a, b}).
        return Objects.hash(fields);
    }

    public static Object requireNonNull(Object value) {
        return Objects.requireNonNull(value);
    }

    public static Object requireNonNullOrLog(Object value, String id) {
        if (value != null) {
            return value;
        } else {
            // The id is passed along to NullCheck.throwNpe, so the failure can name which value
            // was null.
            NullCheck.throwNpe(id);
            return null;
        }
    }
}
