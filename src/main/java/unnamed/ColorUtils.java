package unnamed;

/**
 * Color-related utility methods.
 */
public abstract class ColorUtils {
  public static int withAlpha(int color, int alpha) {
    return (color & 0x00FFFFFF) | (alpha << 24);
  }

  /**
   * sRGB decoding: values up to 0.04045 are linear, the rest follow the 2.4 power curve. For
   * example, 0.5 becomes about 0.214.
   */
  public static float toLinear(final float s) {
    if (s <= 0.04045f) {
      return s / 12.92f;
    } else {
      return (float) Math.pow((s + 0.055f) / 1.055f, 2.4f);
    }
  }

  /**
   * Inverse of toLinear, so about 0.214 maps back to about 0.5.
   */
  public static float toSrgb(final float l) {
    if (l <= 0.0031308f) {
      return l * 12.92f;
    } else {
      return (float) (Math.pow(l, 1 / 2.4f) * 1.055f - 0.055f);
    }
  }

  /**
   * Blends two ARGB colors by the given coefficient, interpolating the RGB channels in linear
   * light.
   */
  public static int blendColors(
      final float t,
      final int color1,
      final int color2) {
    // Returns early to skip conversion. t outside [0, 1] clamps to the nearer endpoint.
    if (color1 == color2 || t <= 0f) {
      return color1;
    } else if (t >= 1f) {
      return color2;
    }

    // The shift is arithmetic, but the 0xFF mask drops the sign bits, so an opaque color (a
    // negative int) still yields alpha 255.
    final float a1 = ((color1 >> 24) & 0xFF) / 255f;
    final float r1 = ((color1 >> 16) & 0xFF) / 255f;
    final float g1 = ((color1 >> 8) & 0xFF) / 255f;
    final float b1 = (color1 & 0xFF) / 255f;

    final float a2 = ((color2 >> 24) & 0xFF) / 255f;
    final float r2 = ((color2 >> 16) & 0xFF) / 255f;
    final float g2 = ((color2 >> 8) & 0xFF) / 255f;
    final float b2 = (color2 & 0xFF) / 255f;

    // Manually convert each RGB value from the non-linear sRGB to linear RGB color space.
    final float lr1 = toLinear(r1);
    final float lg1 = toLinear(g1);
    final float lb1 = toLinear(b1);
    final float lr2 = toLinear(r2);
    final float lg2 = toLinear(g2);
    final float lb2 = toLinear(b2);

    // Linearly interpolate the RGB channels in the linear color space.
    final float lr3 = lr1 + (lr2 - lr1) * t;
    final float lg3 = lg1 + (lg2 - lg1) * t;
    final float lb3 = lb1 + (lb2 - lb1) * t;

    // Manually convert each RGB value from the linear RGB to non-linear sRGB color space. Alpha
    // is interpolated directly without conversion.
    final float r3 = toSrgb(lr3) * 255f;
    final float g3 = toSrgb(lg3) * 255f;
    final float b3 = toSrgb(lb3) * 255f;

    final float a3 = (a1 + (a2 - a1) * t) * 255;

    // An alpha of 255 shifted left by 24 sets the sign bit, so opaque results are negative ints,
    // as for any ARGB value.
    return (Math.round(a3) << 24)
        | (Math.round(r3) << 16)
        | (Math.round(g3) << 8)
        | (Math.round(b3));
  }
}
