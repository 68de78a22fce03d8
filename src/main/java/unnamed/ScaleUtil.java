package unnamed;

/**
 * Helper for scaling sizes down to fit within bounds.
 */
public final class ScaleUtil {

  public static final ScaleUtil INSTANCE = new ScaleUtil();

  /**
   * Scales width and height to fit within bounds according to the maximum values for each side of
   * the bounded space.
   *
   * @param width width to be scaled
   * @param height height to be scaled
   * @param maxWidth maximum width to which the scaled width must be fitted
   * @param maxHeight maximum height to which the scaled height must be fitted
   * @return a two-element array in which the width and height are positioned at indices zero and
   * one, respectively
   */
  public static final double[] scaleToBounds(double width, double height, double maxWidth,
      double maxHeight) {

    double scaleFactor;

    if (width > height) {
      // The step is the rounded aspect ratio, e.g. 1920x1080 gives 1.78, rounded to 2.
      scaleFactor = Math.round(width / height);
    } else {
      scaleFactor = Math.round(height / width);
    }

    // A factor of 1 would never shrink the size
    if (scaleFactor < 2) {
      scaleFactor = 2;
    }

    // Both sides shrink by the same factor, keeping the ratio: 4000x1000 into 1000x1000 uses
    // factor 4 and gives 1000x250.
    while (maxWidth < width || maxHeight < height) {
      width /= scaleFactor;
      height /= scaleFactor;
    }

    return new double[]{width, height};
  }
}
