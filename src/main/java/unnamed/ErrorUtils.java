/*
 * Two static helpers that never return normally; each builds a message from its arguments and
 * throws.
 */
package unnamed;

public final class ErrorUtils
{
    public static void fail(String prefix, int startPos, Object startPosCallCount, Object tokenLength, Object expectedLength) {
        // Parts are appended with no separators, so startPos 3 and count 2 appear as "32".
        StringBuilder msg = new StringBuilder(prefix).append(startPos).append(startPosCallCount).append(tokenLength).append(expectedLength);
        throw new IllegalArgumentException(msg.toString());
    }

    /**
     * Always throws NoSuchElementException naming the missing item.
     */
    public static void notFound(String prefix, String id, String suffix) {
        throw new java.util.NoSuchElementException(prefix + id + suffix);
    }
}
