/*
 * Static predicates over a Selection2. Start and end checks compare wasActive with isActive. The
 * range check unpacks float coordinates from a packed long. The effective offset subtracts the
 * previous position unless the selection is consumed and that is not ignored.
 */
package unnamed;

public abstract class SelectionUtils {
    public static final boolean isStartOnly(Selection2 $this$isStartOnly) {
        return !$this$isStartOnly.wasActive() && $this$isStartOnly.isActive();
    }

    public static final boolean isEndOnly(Selection2 $this$isEndOnly) {
        return $this$isEndOnly.wasActive() && !$this$isEndOnly.isActive();
    }

    public static final boolean isOutOfRange(Selection2 $this$isOutOfRange, long length) {
        // The position packs the float bits of x (high) and y (low) into one long.
        long position = $this$isOutOfRange.getPosition();
        float x = Float.intBitsToFloat((int) (position >> 32));
        float y = Float.intBitsToFloat((int) (position & 4294967295L));
        // length packs width and height as plain ints, unlike position's float bits. With width
        // 100, an x of 120 or -0.5 gives true. The non-short-circuit | evaluates all four
        // comparisons.
        return x > (float) ((int) (length >> 32))
                | x < 0.0F | y < 0.0F
                | y > (float) ((int) (length & 4294967295L));
    }

    /**
     * Returns the change from the previous position, or zero when consumed and not ignored.
     */
    public static final long getEffectiveOffset(Selection2 $this$getEffectiveOffset, boolean ignoreConsumed) {
        long end = $this$getEffectiveOffset.getPreviousPosition();
        long offset = Offset2.minus($this$getEffectiveOffset.getPosition(), end);
        // Although the subtraction has already run, a consumed selection that is not ignored
        // yields zero regardless of movement.
        if (!ignoreConsumed && $this$getEffectiveOffset.isConsumed()) {
            return Offset2.Companion.getZero();
        }
        return offset;
    }

    public static final boolean isCollapsed(Selection2 $this$isCollapsed) {
        // True when the offset, counting consumed changes too, differs in bits from the zero
        // offset.
        return !Offset2.sameBits(getEffectiveOffset($this$isCollapsed, true), Offset2.Companion.getZero());
    }

}
