/*
 * Immutable value holding two character counts, one for before the cursor and one for after it.
 * The constructor passes any negative count to Preconditions.fail. equals, hashCode and toString
 * all use both counts.
 */
package unnamed;

/**
 * Command that deletes {@code lengthBeforeCursor} characters before the cursor and
 * {@code lengthAfterCursor} characters after it. Both lengths must be non-negative.
 */
public final class DeleteSurroundingTextCommand implements iq1 {
    public final int lengthBeforeCursor;
    public final int lengthAfterCursor;

    public DeleteSurroundingTextCommand(int lengthBeforeCursor, int lengthAfterCursor) {
        this.lengthBeforeCursor = lengthBeforeCursor;
        this.lengthAfterCursor = lengthAfterCursor;
        // Either count below zero triggers the failure. The message reports both arguments. Zero
        // is allowed, so (0, 0) passes.
        if (!(lengthBeforeCursor >= 0 && lengthAfterCursor >= 0)) {
            Preconditions.fail("Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, were " +
                    lengthBeforeCursor +
                    " and " +
                    lengthAfterCursor +
                    " respectively.");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DeleteSurroundingTextCommand)) return false;
        if (lengthBeforeCursor != ((DeleteSurroundingTextCommand) other).lengthBeforeCursor) return false;
        return lengthAfterCursor == ((DeleteSurroundingTextCommand) other).lengthAfterCursor;
    }

    @Override
    public int hashCode() {
        // Both counts feed the hash, so swapped pairs usually differ: (1, 2) hashes to 33 and (2,
        // 1) hashes to 63.
        return lengthBeforeCursor * 31 + lengthAfterCursor;
    }

    @Override
    public String toString() {
        return "DeleteSurroundingTextCommand(lengthBeforeCursor=" +
                lengthBeforeCursor +
                ", lengthAfterCursor=" +
                lengthAfterCursor +
                ')';
    }
}
