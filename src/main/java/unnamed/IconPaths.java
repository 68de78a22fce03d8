/*
 * Fits Android Paths into a 28 by 28 icon box. fitToIcon copies the path, measures its bounds and
 * scales them centered into ICON_BOUNDS, keeping the aspect ratio. rotateAndFit rotates a copy
 * about the box center (14, 14) and then fits it. Both methods work on copies, so the input path
 * is not changed.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class IconPaths {

    public static final RectF ICON_BOUNDS = new RectF(0.0f, 0.0f, 28.0f, 28.0f);

    public static final Path fitToIcon( Path path) {
        Path path2 = new Path(path);
        RectF rectF = new RectF();
        path2.computeBounds(rectF, true);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rectF, ICON_BOUNDS, Matrix.ScaleToFit.CENTER);
        path2.transform(matrix);
        return path2;
    }

    public static final Path rotateAndFit( Path path, int angle) {
        Path path2 = new Path(path);
        Matrix matrix = new Matrix();
        // Rotating about the center before fitting means any growth of the bounds from the
        // rotation is scaled back into the box.
        matrix.postRotate(angle, 14.0f, 14.0f);
        path2.transform(matrix);
        return fitToIcon(path2);
    }
}
