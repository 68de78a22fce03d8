/*
 * Tests whether a point falls inside a rectangle, a rounded rectangle or an arbitrary path.
 * containsPoint dispatches on the RegionSource variant: plain rectangles use a half-open bounds
 * check, rounded rectangles use a bounds check followed by per-corner ellipse tests, and paths are
 * tested by intersecting them with a tiny square around the point. A rounded rectangle whose
 * corner radii overflow its sides falls back to the path test. Corner radii arrive packed in a
 * long, with the x radius's float bits in the high 32 bits and the y radius's in the low 32 bits.
 * Callers may pass scratch paths to reuse, and they are reset before returning.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ShapeHitTester {
    /**
     * On each horizontal edge the two corners' x radii must fit within the width, and on each
     * vertical side the two y radii must fit within the height. Example: width 10 with top-left x
     * radius 4 and top-right 5 sums to 9 and passes; 6 and 5 sum to 11 and fail.
     */
    public static final boolean areRadiiValid(Shape $this$areRadiiValid) {
        if (!(Float.intBitsToFloat((int)($this$areRadiiValid.getTopLeftRadius() >> 32)) + Float.intBitsToFloat((int)($this$areRadiiValid.getTopRightRadius() >> 32)) <= $this$areRadiiValid.getWidth())) {
            return false;
        }
        if (!(Float.intBitsToFloat((int)($this$areRadiiValid.getBottomLeftRadius() >> 32)) + Float.intBitsToFloat((int)($this$areRadiiValid.getBottomRightRadius() >> 32)) <= $this$areRadiiValid.getWidth())) {
            return false;
        }
        if (!(Float.intBitsToFloat((int)($this$areRadiiValid.getTopLeftRadius() & 0xFFFFFFFFL)) + Float.intBitsToFloat((int)($this$areRadiiValid.getBottomLeftRadius() & 0xFFFFFFFFL)) <= $this$areRadiiValid.getHeight())) {
            return false;
        }
        if (!(Float.intBitsToFloat((int)($this$areRadiiValid.getTopRightRadius() & 0xFFFFFFFFL)) + Float.intBitsToFloat((int)($this$areRadiiValid.getBottomRightRadius() & 0xFFFFFFFFL)) <= $this$areRadiiValid.getHeight())) {
            return false;
        }
        return true;
    }
    public static final boolean containsPoint(@NotNull RegionSource $this$containsPoint, float x, float y, @Nullable Path2 temporaryShapePath, @Nullable Path2 temporaryPath) {
        if ($this$containsPoint instanceof RegionSource.RectRegion) {
            return ShapeHitTester.rectContainsPoint(((RegionSource.RectRegion)$this$containsPoint).getBoundsValue(), x, y);
        }
        if ($this$containsPoint instanceof RegionSource.PathRegion) {
            return ShapeHitTester.roundRectContainsPoint((RegionSource.PathRegion)$this$containsPoint, x, y, temporaryShapePath, temporaryPath);
        }
        if ($this$containsPoint instanceof RegionSource.BoundsProviderRegion) {
            return ShapeHitTester.pathContainsPoint(((RegionSource.BoundsProviderRegion)$this$containsPoint).getSource(), x, y, temporaryShapePath, temporaryPath);
        }
        // An unknown region variant is handed to ShapeErrors.fail(); the false below is returned
        // only if that call returns.
        ShapeErrors.fail();
        return false;
    }
    public static final boolean pathContainsPoint(Path2 $this$pathContainsPoint, float x, float y, Path2 temporaryShapePath, Path2 temporaryPath) {
        // A 0.01-wide square centred on the point gives the point an area, because an intersection
        // with a bare point would always be empty.
        Rect2 hitRect = new Rect2(x - 0.005f, y - 0.005f, x + 0.005f, y + 0.005f);
        // A supplied scratch path is reused; otherwise a new path is created.
        Path2 path = temporaryShapePath != null ? temporaryShapePath : PathFactory.create();
        Path2.addRect$default(path, hitRect, null, 2, null);
        Path2 path2 = temporaryPath != null ? temporaryPath : PathFactory.create();
        path2.intersect($this$pathContainsPoint, path, StatusCodes.Companion.getSecond());
        // A non-empty intersection means the small square overlaps the path, so the point counts
        // as inside.
        boolean isEmpty = path2.isEmpty();
        // Both paths are reset, so scratch paths from the caller come back empty and ready for the
        // next call.
        path2.reset();
        path.reset();
        return !isEmpty;
    }
    public static final boolean rectContainsPoint(Rect2 $this$rectContainsPoint, float x, float y) {
        // Half-open bounds: the left and top edges count as inside and the right and bottom edges
        // do not, so a rect spanning 0 to 10 contains x = 0 but not x = 10.
        return $this$rectContainsPoint.getLeft() <= x && x < $this$rectContainsPoint.getRight() && $this$rectContainsPoint.getTop() <= y && y < $this$rectContainsPoint.getBottom();
    }
    public static final boolean roundRectContainsPoint(RegionSource.PathRegion $this$roundRectContainsPoint, float x, float y, Path2 temporaryShapePath, Path2 temporaryPath) {
        Shape roundRect = $this$roundRectContainsPoint.getSource();
        // Points outside the bounding rectangle are rejected before any corner math, using the
        // same half-open edges as rectContainsPoint.
        if (x < roundRect.getLeft() || x >= roundRect.getRight() || y < roundRect.getTop() || y >= roundRect.getBottom()) return false;
        // When the radii overflow a side the corner zones would overlap, so the ellipse tests
        // can't be applied and the shape is hit-tested as a path.
        if (!ShapeHitTester.areRadiiValid(roundRect)) {
            Path2 path = temporaryPath == null ? PathFactory.create() : temporaryPath;
            Path2.addShape$default(path, roundRect, null, 2, null);
            return ShapeHitTester.pathContainsPoint(path, x, y, temporaryShapePath, temporaryPath);
        }
        // Each corner's ellipse centre is inset from its two edges by that corner's x and y radii,
        // and these centres also bound the corner zones tested below.
        float topStartCornerX = roundRect.getLeft() + Float.intBitsToFloat((int)(roundRect.getTopLeftRadius() >> 32));
        float topStartCornerY = roundRect.getTop() + Float.intBitsToFloat((int)(roundRect.getTopLeftRadius() & 0xFFFFFFFFL));
        float topEndCornerX = roundRect.getRight() - Float.intBitsToFloat((int)(roundRect.getTopRightRadius() >> 32));
        float topEndCornerY = roundRect.getTop() + Float.intBitsToFloat((int)(roundRect.getTopRightRadius() & 0xFFFFFFFFL));
        float endBottomCornerX = roundRect.getRight() - Float.intBitsToFloat((int)(roundRect.getBottomRightRadius() >> 32));
        float endBottomCornerY = roundRect.getBottom() - Float.intBitsToFloat((int)(roundRect.getBottomRightRadius() & 0xFFFFFFFFL));
        float startBottomCornerY = roundRect.getBottom() - Float.intBitsToFloat((int)(roundRect.getBottomLeftRadius() & 0xFFFFFFFFL));
        float startBottomCornerX = roundRect.getLeft() + Float.intBitsToFloat((int)(roundRect.getBottomLeftRadius() >> 32));
        // A point lies in a corner zone only when it is past both insets of that corner; there the
        // corner ellipse alone decides. Example: a rect at 0,0 with top-left radii 4 and 4 has
        // centre (4, 4); point (1, 1) gives (9 + 9) / 16 = 1.125, which is above 1, so it is
        // outside.
        if (x < topStartCornerX && y < topStartCornerY) {
            return ShapeHitTester.isInsideEllipse(x, y, roundRect.getTopLeftRadius(), topStartCornerX, topStartCornerY);
        }
        if (x < startBottomCornerX && y > startBottomCornerY) {
            return ShapeHitTester.isInsideEllipse(x, y, roundRect.getBottomLeftRadius(), startBottomCornerX, startBottomCornerY);
        }
        if (x > topEndCornerX && y < topEndCornerY) {
            return ShapeHitTester.isInsideEllipse(x, y, roundRect.getTopRightRadius(), topEndCornerX, topEndCornerY);
        }
        if (x > endBottomCornerX && y > endBottomCornerY) {
            return ShapeHitTester.isInsideEllipse(x, y, roundRect.getBottomRightRadius(), endBottomCornerX, endBottomCornerY);
        }
        // Points outside every corner zone lie in the straight-edged body, which the bounds check
        // already confirmed is inside.
        return true;
    }
    /**
     * Unpacks the x radius from the high bits and the y radius from the low bits, then applies
     * dx²/rx² + dy²/ry² ≤ 1. Example: radii 4 and 2 with offsets 2 and 1 give 4/16 + 1/4 = 0.5,
     * inside.
     */
    public static final boolean isInsideEllipse(float x, float y, long cornerRadius, float centerX, float centerY) {
        float dx = x - centerX;
        float dy = y - centerY;
        int radiusX = (int)(cornerRadius >> 32);
        int radiusY = (int)(cornerRadius & 0xFFFFFFFFL);
        return dx * dx / (Float.intBitsToFloat(radiusX) * Float.intBitsToFloat(radiusX)) + dy * dy / (Float.intBitsToFloat(radiusY) * Float.intBitsToFloat(radiusY)) <= 1.0f;
    }
    /**
     * Default-argument bridge: mask bit 8 replaces the first scratch path with null and bit 16 the
     * second, before delegating to the five-argument containsPoint.
     */
    public static boolean containsPoint(RegionSource regionSource, float f, float f2, Path2 path2, Path2 path3, int i, Object obj) {
        if ((i & 8) != 0) {
            path2 = null;
        }
        if ((i & 16) != 0) {
            path3 = null;
        }
        return ShapeHitTester.containsPoint(regionSource, f, f2, path2, path3);
    }
}
