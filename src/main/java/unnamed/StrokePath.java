/*
 * Pairs an Android Path with the width to stroke it at.
 */
package unnamed;

import android.graphics.Path;

public class StrokePath {
    public Path path = new Path();
    public float strokeWidth;
}
