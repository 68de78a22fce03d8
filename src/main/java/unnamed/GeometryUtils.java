/*
 * Static helpers for inclusive range tests, clamping, linear interpolation and floor division and
 * modulo, plus two builders. buildPath replays a PathShape's start point and segments into an
 * android Path, keeping the last end point in the shared static ZERO. collectMatching adds a
 * created object to a list when a registry accepts a name.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

public abstract class GeometryUtils {
    // Holds the previous end point while a path is being built
    public static final PointF ZERO = new PointF();

    /**
     * Both bounds are inclusive, so isInRange(5, 5, 10) is true.
     */
    public static boolean isInRange(float f, float f2, float f3) {
        return f >= f2 && f <= f3;
    }

    /**
     * If the lower bound exceeds the upper, the lower bound wins: clampFloat(3, 8, 2) gives 8.
     */
    public static float clampFloat(float f, float f2, float f3) {
        return Math.max(f2, Math.min(f3, f));
    }

    public static int clampInt(int i, int i2, int i3) {
        return Math.max(i2, Math.min(i3, i));
    }

    /**
     * lerp(10, 20, 0.25) gives 12.5; a fraction outside 0..1 extrapolates.
     */
    public static float lerp(float f, float f2, float f3) {
        return ((f2 - f) * f3) + f;
    }

    public static int lerpInt(int i, int i2, float f) {
        // The cast truncates toward zero: lerpInt(0, 10, 0.55) gives 5.
        return (int) (i + (f * (i2 - i)));
    }

    public static int floorMod(int i, int i2) {
        // The result takes the sign of the divisor: floorMod(-7, 2) is -7 - 2*(-4) = 1.
        return i - (i2 * floorDiv(i, i2));
    }

    public static int floorModFloat(float f, float f2) {
        // Both arguments are truncated first, so floorModFloat(-2.5, 2) works on -2 and 2 and
        // gives 0.
        return floorMod((int) f, (int) f2);
    }

    public static int floorDiv(int i, int i2) {
        int i3 = i / i2;
        // Division truncates, so when the signs differ and there is a remainder the quotient is
        // stepped down: floorDiv(-7, 2) turns -3 into -4. A zero divisor throws
        // ArithmeticException.
        return ((i ^ i2) >= 0 || i % i2 == 0) ? i3 : i3 - 1;
    }

    public static PointF add(PointF pointF, PointF pointF2) {
        return new PointF(pointF.x + pointF2.x, pointF.y + pointF2.y);
    }

    public static void buildPath(PathShape pathShape, Path path) {
        path.reset();
        PointF pointF = pathShape.getStart();
        path.moveTo(pointF.x, pointF.y);
        ZERO.set(pointF.x, pointF.y);
        for (int i = 0; i < pathShape.getSegments().size(); i++) {
            PathSegment segment = (PathSegment) pathShape.getSegments().get(i);
            PointF control1 = segment.getControl1();
            PointF control2 = segment.getControl2();
            PointF end = segment.getEnd();
            // A segment whose first control equals the previous end point and whose second control
            // equals its own end is drawn as a straight line.
            if (control1.equals(ZERO) && control2.equals(end)) {
                path.lineTo(end.x, end.y);
            } else {
                path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
            }
            // Store this end so the next segment's straight-line test compares against it.
            ZERO.set(end.x, end.y);
        }
        if (pathShape.isClosed()) {
            path.close();
        }
    }

    public static void collectMatching(Registry registry, int option, List list, Registry registry2, ContentModel contentModel) {
        // The object is created only when the first registry accepts the content's name. The
        // factory is then looked up in the second registry by that same name.
        if (registry.matches(contentModel.getName(), option)) {
            Object created = registry2.lookup(contentModel.getName()).create(contentModel);
            list.add(created);
        }
    }

}
