/*
 * Turns lists of cubic curves into android.graphics.Path outlines. toPath and toPathInto read a
 * CurveSequence's cubics, and buildPathAt uses the curves a CurveProvider yields for a value; all
 * of them go through appendCurvesToPath. transform maps every point of a sequence through a
 * Matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

public abstract class PathKt {
    public static final void appendCurvesToPath(Path path, List list) {
        // rewind drops the path's previous contents, so the path ends up holding only these
        // curves; an empty list leaves an empty, closed path.
        path.rewind();
        boolean first = true;
        for (Object item : list) {
            CubicCurve curve = (CubicCurve) item;
            if (first) {
                // Only the first curve's start point is read; each later cubicTo continues from
                // where the previous one ended.
                path.moveTo(curve.getStartX(), curve.getStartY());
                first = false;
            }
            path.cubicTo(curve.getControl1X(), curve.getControl1Y(), curve.getControl2X(), curve.getControl2Y(), curve.getEndX(), curve.getEndY());
        }
        path.close();
    }

    public static final Path buildPathAt(CurveProvider curveProvider, float f, Path path) {
        curveProvider.getClass();
        path.getClass();
        appendCurvesToPath(path, curveProvider.curvesAt(f));
        return path;
    }

    public static final Path toPath(CurveSequence curveSequence) {
        curveSequence.getClass();
        return toPathOrNew$default(curveSequence, null, 1, null);
    }

    public static final Path toPathInto(CurveSequence curveSequence, Path path) {
        curveSequence.getClass();
        path.getClass();
        appendCurvesToPath(path, curveSequence.getCubics());
        return path;
    }

    public static Path toPathOrNew$default(CurveSequence curveSequence, Path path, int i, Object obj) {
        // Bit 0 of the mask means no path was supplied, so a new Path is made; toPath passes mask
        // 1 and always gets a fresh one.
        return toPathInto(curveSequence, (i & 1) != 0 ? new Path() : path);
    }

    public static final CurveSequence transform(CurveSequence curveSequence, final Matrix matrix) {
        curveSequence.getClass();
        matrix.getClass();
        // Every call of the mapper reuses this single buffer, overwriting it in place with
        // mapPoints before packing x and y into a long.
        final float[] point = new float[2];
        return curveSequence.transformed(new PointMapper() {
            @Override
            public final long map(float x, float y) {
                float[] coords = point;
                coords[0] = x;
                coords[1] = y;
                matrix.mapPoints(coords);
                float[] mapped = point;
                return FloatPair.pack(mapped[0], mapped[1]);
            }
        });
    }
}
