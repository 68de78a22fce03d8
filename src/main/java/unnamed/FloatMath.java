package unnamed;

public abstract class FloatMath {
   // Approximate cube root: a guess built from the float's bits, refined by two Newton steps.
   public static final float cubeRoot(float value) {
      float guess = Float.intBitsToFloat((int)((Float.floatToRawIntBits(value) & 0x1ffffffffL) / 3L) + 709952852);
      // Each step is Newton's update for a cube root: g minus (g - v/g²)/3.
      float refined = guess - (guess - value / (guess * guess)) * 0.33333334F;
      return refined - (refined - value / (refined * refined)) * 0.33333334F;
   }
}
