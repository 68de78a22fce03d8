/*
 * Throws a NullPointerException whose message names both arguments as "obj(obj2)".
 */
package unnamed;

public final class MappedValueUtils {
    public static void throwNoMappedValue(Object obj, Object obj2) {
        throw new NullPointerException("No mapped value for '" + obj + "(" + obj2 + ")'");
    }
}
