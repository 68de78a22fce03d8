/*
 * Declares canvas operations: save and restore, rectangle drawing, rectangle and path clipping,
 * and moveTo. The two static helpers replace the clip op with the default from Defaults2 when bit
 * 2 of the mask is set, then forward to the instance clip methods. When their last argument is
 * non-null they only report an unsupported call and do not clip. The default clipRect(Rect2, int)
 * unpacks the rectangle's four edges into the float overload.
 */
package unnamed;

public interface PathCanvas {
    void save();

    void restore();

    void finish();

    void dispose();

    void drawRect(float left, float top, float right, float bottom, Paint2 paint2);

    void clipRect(float left, float top, float right, float bottom, int clipOp);

    void clipPath(Path2 path2, int clipOp);

    // Applies the default clip op when bit 2 of the mask is set
    static void clipRectDefaults(PathCanvas self, Rect2 rect, int clipOp, int mask, Object placeholder) {
        if (placeholder != null) {
            Diagnostics.reportUnsupported("Super calls with default arguments not supported in this target, function: clipRect-mtrdD-E");
        } else {
            // Example: a mask of 2 or 3 replaces the caller's clipOp, while 0 or 1 keeps it.
            if ((2 & mask) != 0) {
                clipOp = Defaults2.companion.defaultClipOp();
            }
            // This resolves to the default Rect2 overload unless an implementation overrides it,
            // and that overload reaches the abstract float version.
            self.clipRect(rect, clipOp);
        }
    }

    // Applies the default clip op when bit 2 of the mask is set
    static void clipPathDefaults(PathCanvas self, Path2 path, int clipOp, int mask, Object placeholder) {
        if (placeholder != null) {
            Diagnostics.reportUnsupported("Super calls with default arguments not supported in this target, function: clipPath-mtrdD-E");
        } else {
            // Uses the same mask rule as clipRectDefaults, so a mask of 2 or 3 discards the passed
            // clipOp.
            if ((2 & mask) != 0) {
                clipOp = Defaults2.companion.defaultClipOp();
            }
            self.clipPath(path, clipOp);
        }
    }

    default void clipRect(Rect2 bounds, int clipOp) {
        this.clipRect(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom(), clipOp);
    }

    void moveTo(float x, float y);
}
