package unnamed;

public abstract class RectFactory {
    // offset and size each pack two float bit patterns: high 32 bits x/width, low 32 bits y/height
    public static final Rect2 fromOffsetAndSize(long offset, long size) {
        // The low 32 bits become top and the high 32 bits become left.
        float top = Float.intBitsToFloat((int) (4294967295L & offset));
        float left = Float.intBitsToFloat((int) (offset >> 32));
        // right = left + width and bottom = top + height; for example, left 10 with width 5 gives
        // right 15.
        return new Rect2(left, top, Float.intBitsToFloat((int) (size >> 32)) + left, Float.intBitsToFloat((int) (size & 4294967295L)) + top);
    }
}
